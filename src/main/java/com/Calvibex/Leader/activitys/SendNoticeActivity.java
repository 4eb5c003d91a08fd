/*
 * Composes and sends a notice to receivers chosen on another screen. onCreate either forwards to
 * the picker when no "idList" extra arrived or shows the names from the "C" extra. send checks the
 * two fields and posts them, and done closes the page with the result code for the page that
 * started the chain.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.Classmate;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 发通知：把标题和内容发给选好的人（extras "idList" 和 "C"）。没带人来时先到 SendNoticeTypeActivity
 * 选人，它会带着选好的人再打开本页。结果码 2 表示已发出，1 表示没发出。
 */
public class SendNoticeActivity extends BaseActivity {

	private String idList;
	private EditText titleEt;
	private EditText contentEt;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idList = getIntent().getStringExtra("idList");
		if (idList == null) {
			// 还没有接收人：去选人，结果直接交给打开本页的页面
			Intent intent = new Intent(this, SendNoticeTypeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			// finish and return skip setContentView, so no field below is set up on this path.
			finish();
			return;
		}
		setContentView(R.layout.activity_send_notice);
		initView();
		titleEt = (EditText) findViewById(R.id.sendnotice_title);
		contentEt = (EditText) findViewById(R.id.sendnotice_content);
		StringBuffer names = new StringBuffer("接收人：");
		// The "C" extra must be a List of Classmate; names are joined with spaces and the trailing
		// space is trimmed.
		for (Classmate c : (List<Classmate>) getIntent().getSerializableExtra("C")) {
			names.append(c.getBabyname()).append(" ");
		}
		((TextView) findViewById(R.id.sendnotice_receivers)).setText(names.toString().trim());
	}

	@Override
	public void send(View v) {
		String title = titleEt.getText().toString().trim();
		String content = contentEt.getText().toString().trim();
		// Both fields are checked after trimming, so input of only spaces is rejected.
		if (title.isEmpty() || content.isEmpty()) {
			Toast.makeText(this, "标题和内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", app.getUid());
		params.addBodyParameter("sendname", app.getUname());
		params.addBodyParameter("rid", idList);
		// Title and content travel in one field, joined by '|'.
		params.addBodyParameter("scontent", title + "|" + content);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		showProgressDialog(R.string.loading);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.InsertLms_Notice, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						done(1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The value is taken from after the second '>' up to the next '<'. For
						// <?xml ...?><string>1</string> that is "1", which maps to result code 2;
						// anything else maps to 1.
						String first = result.substring(result.indexOf(">",
								result.indexOf(">") + 1) + 1);
						done(first.substring(0, first.indexOf("<")).equals("1") ? 2 : 1);
					}
				});
	}

	/**
	 * Both reply paths end here, so the dialog is dismissed before the page closes.
	 */
	private void done(int resultCode) {
		dismissProgressDialog();
		setResult(resultCode);
		finish();
	}
}
