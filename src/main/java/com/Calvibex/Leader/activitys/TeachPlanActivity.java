/*
 * Lists one class's teaching items, fetched ten per request from GETJIAOXUEBYCLASSID. getData
 * appends each page to plans and sets hasMore. onScrollStateChanged raises page and calls getData
 * again when the list rests on its last row, and onItemClick passes the item's fields to
 * ClassNewsItemActivity.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.News;
import com.Calvibex.Leader.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个班级的教学内容，每页 10 条，滑到底加载下一页；点一条看详情
 */
public class TeachPlanActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private String classid;
	/**
	 * page starts at 1 and is raised just before each follow-up request.
	 */
	private int page = 1;
	/**
	 * hasMore gates further loads: it is false while a request runs and after a short or failed
	 * page.
	 */
	private boolean hasMore;
	private List<News> plans = new ArrayList<News>();
	private Adapter adapter;
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_plan);
		app = (CalviBexApp) getApplication();
		classid = getIntent().getStringExtra("classid");
		ListView listView = (ListView) findViewById(R.id.teachplan_list);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", classid);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		// Clearing hasMore before sending stops more scrolling from starting a second request
		// while this one is in flight.
		hasMore = false;
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GETJIAOXUEBYCLASSID, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(R.string.loading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result.indexOf("[") != -1) {
							String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
							List<News> list = new Gson().fromJson(json, new TypeToken<ArrayList<News>>() {
							}.getType());
							plans.addAll(list);
							// A full page of 10 means there may be more. With 23 items the pages
							// return 10, 10 and 3, and the third leaves hasMore false; with
							// exactly 20, the third request returns no rows and ends paging as
							// well.
							hasMore = list.size() == 10;
						}
						adapter.notifyDataSetChanged();
						dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only once scrolling stops with the last loaded row visible; with 10
		// rows loaded that is position 9.
		if (scrollState == SCROLL_STATE_IDLE && hasMore
				&& view.getLastVisiblePosition() == plans.size() - 1) {
			page++;
			getData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		News plan = plans.get(position);
		Intent intent = new Intent(this, ClassNewsItemActivity.class);
		intent.putExtra("id", plan.getId());
		intent.putExtra("title", plan.getTitle());
		intent.putExtra("content", plan.getCentent());
		intent.putExtra("time", plan.getLasttime());
		intent.putExtra("teaname", plan.getTeaname());
		intent.putExtra("zid", plan.getTeaid());
		// The item's fields go as extras together with "where" set to 1.
		intent.putExtra("where", 1);
		startActivity(intent);
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return plans.size();
		}

		@Override
		public Object getItem(int position) {
			return plans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TeachPlanActivity.this, R.layout.item_teach_plan, null);
			}
			News plan = plans.get(position);
			((TextView) convertView.findViewById(R.id.teach_title)).setText(plan.getTitle());
			((TextView) convertView.findViewById(R.id.teach_teaname)).setText("作者：" + plan.getTeaname());
			((TextView) convertView.findViewById(R.id.teach_time)).setText(Timeutil.parseTime(plan.getLasttime()));
			return convertView;
		}
	}
}
