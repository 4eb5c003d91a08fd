/*
 * Loads one news item named by the "id" extra and fills in its title, time and content. The reply
 * is cut from its first "{" to its last "}" and parsed as a flat string map. A reply without "{"
 * leaves the views unchanged, and a failed request does nothing at all.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

/**
 * 园所新闻详情：标题、时间、内容
 */
public class ParkNewsDetailActivity extends BaseActivity {

	private TextView title;
	private TextView time;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_news_detail);
		title = (TextView) findViewById(R.id.detail_title);
		time = (TextView) findViewById(R.id.detail_time);
		content = (TextView) findViewById(R.id.detail_content);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopActivity();
			}
		});
		getDetail(getIntent().getStringExtra("id"));
	}

	/**
	 * The request sends only the news id and the synnum pair of school id and password.
	 */
	private void getDetail(String id) {
		CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GET_PARK_DETAIL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 答复为一条新闻（可在数组中）
						String result = responseInfo.result;
						// Cutting from the first "{" to the last "}" also strips a surrounding
						// array; for example, "[{"title":"A","time":"t","content":"c"}]" becomes
						// the object alone.
						if (result.indexOf("{") != -1) {
							result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
							HashMap<String, String> news = new Gson().fromJson(result,
									new TypeToken<HashMap<String, String>>() {
									}.getType());
							title.setText(news.get("title"));
							time.setText(news.get("time"));
							content.setText(news.get("content"));
						}
					}
				});
	}
}
