/*
 * Composes a post of the type chosen before this screen: the user writes a title and body, adds
 * pictures from the album picker, and publishes. On send with no pictures, publish runs at once.
 * Otherwise every picture goes to the shared upload helper with this activity as listener. Each
 * finished upload fills its slot in urls, and the last one calls publish with the addresses joined
 * by "|". Recording a video instead hands the file to RecordVideoActivity, and when that screen
 * reports its upload result this one finishes too. Apart from title, content and images, the
 * request fields come from the launch extras.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.MyGridView;
import com.Calvibex.Leader.myinterface.OnUploadFileListener;
import com.Calvibex.Leader.uploadpic.BucketPicActivity;
import com.Calvibex.Leader.uploadpic.ImageGridActivity;
import com.Calvibex.Leader.utils.ImageDownUtil;
import com.Calvibex.Leader.utils.SdcardUtil;
import com.Calvibex.Leader.utils.ToastUtil;
import com.Calvibex.Leader.utils.UploadFileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 编辑发布：AttributeActivity2 选好的类型（"types"）、新闻类型（"typeID"）或班级（"classid"）、
 * 阅读范围（"showflag"）和评论（"comment"）下，写标题和内容、配图片后发布；
 * 拍的视频交给 RecordVideoActivity 另行发布
 */
public class DetailPublishInfo extends BaseActivity implements OnUploadFileListener {

	/**
	 * Screen titles indexed by the "types" extra minus one, so types must be 1 to 4; types 2 shows
	 * the second title.
	 */
	private static final String[] TITLES = { "信息发布", "班级新闻", "教学内容", "食谱设置" };
	/**
	 * Request code for the system video capture, told apart from the picker and upload codes in
	 * onActivityResult.
	 */
	private static final int RECORDVIDEO = 6;
	private CalviBexApp app;
	private Bundle attrs;
	private EditText title, content;
	/**
	 * Local paths of the chosen pictures in display order; the grid reads this list directly, and
	 * urls keeps the same order.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * One slot per entry of paths, filled as uploads finish in any order, so the joined result
	 * follows the picture order.
	 */
	private String[] urls;
	/**
	 * Count of finished uploads, reset in send and compared with paths.size() to detect the last
	 * one.
	 */
	private int uploaded;
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_publish);
		initView();
		app = (CalviBexApp) getApplication();
		attrs = getIntent().getExtras();
		titleView.setText(TITLES[attrs.getInt("types") - 1]);
		title = (EditText) findViewById(R.id.publish_title);
		content = (EditText) findViewById(R.id.publish_content);
		adapter = new PicAdapter();
		((MyGridView) findViewById(R.id.publish_pics)).setAdapter(adapter);
		findViewById(R.id.publish_add_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailPublishInfo.this, BucketPicActivity.class);
				intent.putExtra("where", PUBLISHSPEECH);
				startActivityForResult(intent, SELECTPHOTOFROMABLUM);
			}
		});
		findViewById(R.id.publish_add_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), RECORDVIDEO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECTPHOTOFROMABLUM && resultCode == SELECTPHOTOFROMABLUM_RESULTCODE) {
			// New picks are appended to earlier ones, so each visit to the picker adds more
			// pictures.
			paths.addAll(data.getStringArrayListExtra(ImageGridActivity.EXTRA_PATHS));
			adapter.notifyDataSetChanged();
		} else if (requestCode == RECORDVIDEO && resultCode == RESULT_OK) {
			// The capture result Uri is turned into a file path so that RecordVideoActivity gets
			// both the path and a file name.
			String path = videoPath(data.getData());
			Intent intent = new Intent(this, RecordVideoActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("moviename", SdcardUtil.fileName(path));
			// Started for a result so that a finished upload there also closes this screen.
			startActivityForResult(intent, UPLOADPHOTOFROMABLUM);
		} else if (requestCode == UPLOADPHOTOFROMABLUM && resultCode == UPLOADPHOTOFROMABLUM_RESULTCODE) {
			// 视频已发布
			finish();
		}
	}

	/**
	 * 拍好的视频的文件路径
	 */
	private String videoPath(Uri uri) {
		// A file Uri already holds the path. Other Uris are looked up through the media store's
		// DATA column, and null comes back when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 发布：先传图片，全部传完再发表
	 */
	@Override
	public void send(View v) {
		// Both title and content must be non-blank before anything is uploaded.
		if (TextUtils.isEmpty(title.getText().toString().trim()) || TextUtils.isEmpty(content.getText().toString().trim())) {
			ToastUtil.showText(this, "标题和内容不能为空");
			return;
		}
		// The dialog stays up through all uploads and the final request; publish's callbacks or
		// onUploadFail dismiss it.
		showProgressDialog(R.string.sending);
		if (paths.isEmpty()) {
			publish("");
			return;
		}
		urls = new String[paths.size()];
		uploaded = 0;
		// The listener is set on the shared helper before any upload starts, so every done or fail
		// callback for these uploads arrives here.
		UploadFileUtil.getInstance().setListener(this);
		// All uploads start together, and their completion order is not fixed, which is why each
		// result is placed by index rather than appended.
		for (String path : paths) {
			UploadFileUtil.getInstance().uploadFile(null, null, null, path,
					app.getComid() + "|" + app.getPassword(), null, new Handler());
		}
	}

	@Override
	public void onStartUpload(String type) {
	}

	@Override
	public void onUploading(String progress) {
	}

	@Override
	public void onUploadDone(String url) {
		// url 为 "本机路径,网上地址"
		int comma = url.lastIndexOf(",");
		// The value is "P,U", where P is a local path from paths and U its uploaded address. It is
		// split at the last comma; if P is the second entry of paths, U is stored in urls[1].
		urls[paths.indexOf(url.substring(0, comma))] = url.substring(comma + 1);
		// The pre-increment makes this check pass once, when the final upload reports.
		if (++uploaded == paths.size()) {
			publish(TextUtils.join("|", urls));
		}
	}

	@Override
	public void onUploadFail(String msg) {
		// A failed upload ends the send. The user must press send again, which resets the count
		// and restarts every upload.
		dismissProgressDialog();
		ToastUtil.showText(this, msg);
	}

	/**
	 * 发表（图片地址以|分隔，无图时为空）
	 */
	private void publish(String imgurl) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", app.getUid());
		// type is "1" for a text-only post and "2" when image addresses are attached.
		params.addBodyParameter("type", imgurl.length() == 0 ? "1" : "2");
		params.addBodyParameter("title", title.getText().toString().trim());
		params.addBodyParameter("content", content.getText().toString().trim());
		params.addBodyParameter("imgurl", imgurl);
		// newstype repeats the "types" extra as a number string. typeid, classid, showflag and
		// comment are passed on exactly as the launch extras gave them.
		params.addBodyParameter("newstype", String.valueOf(attrs.getInt("types")));
		params.addBodyParameter("typeid", attrs.getString("typeID"));
		params.addBodyParameter("classid", attrs.getString("classid"));
		params.addBodyParameter("showflag", attrs.getString("showflag"));
		params.addBodyParameter("comment", attrs.getString("comment"));
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.InsertTeacherGrowdiary, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						String result = responseInfo.result;
						String state = "";
						try {
							// Drops everything up to the first ">", then takes the text between
							// the next ">" and the last "<". For example, "<x?><s>1</s>" gives
							// "1". Any exception here leaves state empty, which counts as a failed
							// post.
							result = result.substring(result.indexOf(">") + 1);
							state = result.substring(result.indexOf(">") + 1, result.lastIndexOf("<"));
						} catch (Exception e) {
						}
						if (state.equals("1")) {
							ToastUtil.showText(DetailPublishInfo.this, "发布成功");
							finish();
						} else {
							ToastUtil.showText(DetailPublishInfo.this, "发布失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						ToastUtil.showText(DetailPublishInfo.this, "网络异常，请稍后重试");
					}
				});
	}

	/**
	 * Shows the chosen pictures from paths. Each cell decodes its local file with
	 * ImageDownUtil.getSuitableBitmap and the value 200 every time it is bound, with no caching in
	 * the adapter.
	 */
	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The inflated root is cast straight to ImageView, so the item layout's root must
				// be an ImageView.
				convertView = getLayoutInflater().inflate(R.layout.item_publish_pic, null);
			}
			((ImageView) convertView).setImageBitmap(new ImageDownUtil().getSuitableBitmap(paths.get(position), 200));
			return convertView;
		}
	}
}
