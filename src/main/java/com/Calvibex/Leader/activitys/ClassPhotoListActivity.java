/*
 * Shows the photos of one class album in a grid and lets the user add more. getData fetches the
 * album's photo list and refreshes the grid and title. send opens the local picker, and
 * onActivityResult starts one upload per chosen path. The upload listener callbacks count finished
 * files in uploadFinished, which, after the last one, posts all remote addresses to the album in
 * one request and reloads the list.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.PhotoDetail;
import com.Calvibex.Leader.myinterface.OnUploadFileListener;
import com.Calvibex.Leader.uploadpic.BucketPicActivity;
import com.Calvibex.Leader.uploadpic.ImageGridActivity;
import com.Calvibex.Leader.utils.UploadFileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个班级相册的照片；点照片看大图，“上传”从本机相册选照片上传到这个相册
 */
public class ClassPhotoListActivity extends BaseActivity implements OnUploadFileListener {

	private String photoid;
	private String photoname;
	private List<PhotoDetail> photos = new ArrayList<PhotoDetail>();
	private PhotoAdapter adapter;
	private CalviBexApp app;
	/**
	 * Local paths chosen in the last pick; its size is the number of upload callbacks
	 * uploadFinished waits for.
	 */
	private ArrayList<String> paths;
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Uploads finished so far, whether they succeeded or failed; it is reset together with urls
	 * before each batch.
	 */
	private int uploaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photo_list);
		initView();
		app = (CalviBexApp) getApplication();
		photoid = getIntent().getStringExtra("photoid");
		photoname = getIntent().getStringExtra("photoname");
		// The count first comes from the caller's photosize extra and is replaced by the real
		// count once getData succeeds.
		titleView.setText(photoname + "（" + getIntent().getStringExtra("photosize") + "张）");
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes every photo's address plus the tapped index, so the viewer opens at that
				// photo and can page through the whole album.
				String[] photoUrl = new String[photos.size()];
				for (int i = 0; i < photoUrl.length; i++) {
					photoUrl[i] = photos.get(i).getPhotourl();
				}
				Intent intent = new Intent(ClassPhotoListActivity.this, ShowImageActivity.class);
				intent.putExtra("photoUrl", photoUrl);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("photoid", photoid);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GETPHOTOBYPHOTOID, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A reply without '[' leaves the old photos in place; otherwise the JSON
						// array is cut out from the first '[' to the last ']'.
						if (result.indexOf("[") != -1) {
							String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
							List<PhotoDetail> list = new Gson().fromJson(json,
									new TypeToken<ArrayList<PhotoDetail>>() {
									}.getType());
							photos.clear();
							photos.addAll(list);
							titleView.setText(photoname + "（" + photos.size() + "张）");
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ClassPhotoListActivity.this, "无法加载，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 上传：选本机照片
	 */
	@Override
	public void send(View v) {
		Intent intent = new Intent(this, BucketPicActivity.class);
		intent.putExtra("where", UPLOADPFOTO);
		intent.putExtra("title", photoname);
		intent.putExtra("photoAlubmId", photoid);
		startActivityForResult(intent, UPLOADPHOTOFROMABLUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPLOADPHOTOFROMABLUM && resultCode == UPLOADPHOTOFROMABLUM_RESULTCODE) {
			paths = data.getStringArrayListExtra(ImageGridActivity.EXTRA_PATHS);
			urls.clear();
			uploaded = 0;
			// Set before any upload starts, so every callback of this batch reaches this activity.
			UploadFileUtil.getInstance().setListener(this);
			// Each path starts its own upload, so three chosen photos give three done-or-fail
			// callbacks.
			for (String path : paths) {
				UploadFileUtil.getInstance().uploadFile(null, null, null, path,
						app.getComid() + "|" + app.getPassword(), null, new Handler());
			}
		}
	}

	@Override
	public void onStartUpload(String type) {
	}

	@Override
	public void onUploading(String progress) {
	}

	/**
	 * Keeps only the part after the last comma, which is the remote address: for "p,q" it stores
	 * q.
	 */
	@Override
	public void onUploadDone(String url) {
		// url 为 "本机路径,网上地址"
		urls.add(url.substring(url.lastIndexOf(",") + 1));
		uploadFinished();
	}

	@Override
	public void onUploadFail(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// A failed file still counts toward the batch, so the other files are saved without it.
		uploadFinished();
	}

	/**
	 * 每张照片传完（或失败）后调用；全部传完后把网上地址存入相册
	 */
	private void uploadFinished() {
		// Waits until every chosen file has reported back. With three paths and one failure, the
		// third callback goes on with two addresses; if all fail, nothing is sent.
		if (++uploaded < paths.size() || urls.isEmpty()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("photoid", photoid);
		// The addresses are joined with commas, for example a,b, into one imgurl value.
		params.addBodyParameter("imgurl", TextUtils.join(",", urls));
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.InsertClassPhoto, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The status is the text after the second '>' up to the next '<': a reply
						// <x><y>1</y> yields 1, which means success.
						String content = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
						if (content.substring(0, content.indexOf("<")).equals("1")) {
							Toast.makeText(ClassPhotoListActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
							// Fetches the album again so the new photos and the updated count
							// appear.
							getData();
						} else {
							Toast.makeText(ClassPhotoListActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ClassPhotoListActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, and ImageLoader loads the address into whichever ImageView the
				// row now holds.
				convertView = View.inflate(ClassPhotoListActivity.this, R.layout.item_class_photo, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.class_photo_image);
			ImageLoader.getInstance().displayImage(photos.get(position).getPhotourl(), image);
			return convertView;
		}
	}
}
