/*
 * Shows questionnaire titles fetched by one POST and opens a detail screen for the tapped one.
 * title(), url(), detail() and params() are hooks a subclass overrides to reuse the same flow with
 * another heading, endpoint, target screen or extra fields. The response fills the parallel ids
 * and titles lists, which the click handler reads by position.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查：园长可答的问卷，点一份去答题
 */
public class SearchInfoListActivity extends BaseActivity {

	protected CalviBexApp app;
	/**
	 * ids and titles are kept in step: entry i of each comes from the same JSON object, so the
	 * click handler indexes both with one position.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchinfo_list);
		initView();
		// app must be set before getList runs, because params() reads the company id, user id and
		// password from it.
		app = (CalviBexApp) getApplication();
		titleView.setText(title());
		ListView listView = (ListView) findViewById(R.id.searchinfo_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchInfoListActivity.this, detail());
				intent.putExtra("title", titles.get(position));
				intent.putExtra("id", ids.get(position));
				startActivity(intent);
			}
		});
		getList();
	}

	protected String title() {
		return "问卷调查";
	}

	protected String url() {
		return MyConstant.GetWjdc_Name2;
	}

	protected Class<?> detail() {
		return SearchInfoDetailActivity.class;
	}

	protected RequestParams params() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		// synnum joins company id and password with a comma here, while the other requests in
		// these screens use '|'.
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		return params;
	}

	/**
	 * 问卷列表：{"ds":[{"id":..,"title":..}]}
	 */
	private void getList() {
		showProgressDialog(R.string.loading);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url(), params(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// A reply without '[' has no list, so nothing is added and the adapter is not
				// notified.
				if (result.indexOf("[") == -1) {
					return;
				}
				try {
					// Only the text from the first '[' to the last ']' is parsed, which drops any
					// wrapper. For {"ds":[{"id":"7","title":"A"}]} that is
					// [{"id":"7","title":"A"}].
					JSONArray array = new JSONArray(result.substring(result.indexOf("["), result.lastIndexOf("]") + 1));
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						ids.add(object.getString("id"));
						titles.add(object.getString("title"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				ToastUtil.showText(SearchInfoListActivity.this, "网络异常，请检查网络");
			}
		});
	}
}
