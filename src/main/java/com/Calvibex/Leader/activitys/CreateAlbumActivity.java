/*
 * Lets the user name a new class album and posts it to the server with the class id from the
 * launching intent and the signed-in user's ids. A name that is empty after trimming is rejected
 * with a toast before any request is made. If the reply's value is "1", the activity sets
 * RESULT_OK and closes. Otherwise it shows a toast and stays open, so the user can send again.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 新建班级相册：输入相册名称，建成后 RESULT_OK
 */
public class CreateAlbumActivity extends BaseActivity {

	/**
	 * Input for the album name, bound once in onCreate and read each time send runs.
	 */
	private EditText albumTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_album);
		albumTitle = (EditText) findViewById(R.id.album_title);
	}

	@Override
	public void send(View v) {
		String title = albumTitle.getText().toString().trim();
		if (title.isEmpty()) {
			Toast.makeText(this, "相册名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("title", title);
		params.addBodyParameter("classid", getIntent().getStringExtra("classid"));
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		// synnum is the school id and the stored password joined by "|", the same form every
		// request in these screens sends.
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.InsertPhotoAlbum, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(R.string.loading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						String result = responseInfo.result;
						// The reply wraps its value in tags, so this skips past the second ">" and
						// the next line cuts at the first "<". For example, "<a><b>1</b></a>"
						// becomes "1</b></a>" here and then "1".
						String content = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
						if (content.substring(0, content.indexOf("<")).equals("1")) {
							setResult(RESULT_OK);
							stopActivity();
						} else {
							Toast.makeText(CreateAlbumActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						Toast.makeText(CreateAlbumActivity.this, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
