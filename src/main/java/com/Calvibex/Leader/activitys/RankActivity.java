/*
 * Shows a ranked list of classes fetched from the server, with four period tabs that each reload
 * the list, and opens a class detail screen when a row is tapped. The "where" intent extra picks
 * both the endpoint and the detail screen, so the list and the click target always belong to the
 * same section. Each tab tap restyles the tabs through clearColor, then calls getData with a type
 * code. getData replaces the shared rankList on success, and the inner Adapter reads that list
 * directly.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.Rank;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity implements View.OnClickListener {

	private TextView all, term, month, week;
	private TextView title;
	private View allbottom, termbottom, monthbottom, weekbottom;
	private ListView rankListView;
	private Adapter adapter;
	private List<Rank> rankList;
	/**
	 * Defaults to 1 when the intent lacks the extra; values 1, 2 and 3 select the endpoint and
	 * title in onCreate and the target screen in the row click handler.
	 */
	private int where; // 此处用以进入不同的详情页

	/**
	 * Set once in onCreate and reused by every later getData call, so switching tabs changes only
	 * the type parameter, never the endpoint.
	 */
	private String url;
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);

		where = getIntent().getIntExtra("where", 1);
		// Must run before the switch below, because the switch writes to the title view that init
		// looks up.
		init();

		switch (where) {
		case 1:
			url = MyConstant.GetLeaderClassphoto;
			title.setText("班级照片");
			break;
		case 2:
			url = MyConstant.GetLeaderJiaoxue;
			title.setText("教学内容");
			break;
		case 3:
			url = MyConstant.GetLeaderNews;
			title.setText("班级新闻");
			break;

		default:
			break;
		}

		// Together with init's styling, marks the "all" tab as selected, matching the type "0"
		// request sent next.
		all.setTextColor(getResources().getColor(R.color.titlecolor));

		getData("0");
	}

	private void init() {
		app = (CalviBexApp) getApplication();
		// Created empty here and only ever cleared and refilled afterwards, because the adapter
		// reads this same list instance.
		rankList = new ArrayList<Rank>();

		all = (TextView) this.findViewById(R.id.all);
		term = (TextView) this.findViewById(R.id.term);
		month = (TextView) this.findViewById(R.id.month);
		week = (TextView) this.findViewById(R.id.week);
		title = (TextView) this.findViewById(R.id.title_rank);

		allbottom = this.findViewById(R.id.allbottom);
		termbottom = this.findViewById(R.id.termbottom);
		monthbottom = this.findViewById(R.id.monthbottom);
		weekbottom = this.findViewById(R.id.weekbottom);

		rankListView = (ListView) this.findViewById(R.id.listView1);

		// Selected tab state is a white background with its bottom line hidden; every other tab is
		// grey with the line shown, as clearColor restores.
		all.setBackgroundResource(R.drawable.photobaise);
		allbottom.setVisibility(View.INVISIBLE);
		term.setBackgroundResource(R.drawable.photohuise);
		month.setBackgroundResource(R.drawable.photohuise);
		week.setBackgroundResource(R.drawable.photohuise);

		all.setOnClickListener(this);
		term.setOnClickListener(this);
		month.setOnClickListener(this);
		week.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is kept across resumes so that rows already loaded stay shown; only the
		// binding and the click listener are redone.
		if (adapter == null) {
			adapter = new Adapter();
		}
		rankListView.setAdapter(adapter);

		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent intent = new Intent();

				switch (where) {
				case 1:// 班级风采
					intent.setClass(RankActivity.this, ClassPhotos.class);
					// Position indexes rankList directly, which is valid because the adapter
					// reports rankList.size() as its count.
					intent.putExtra("classid", rankList.get(position)
							.getClassid());
					intent.putExtra("classname", rankList.get(position)
							.getClassname());
					break;
				case 2:// 教学计划
					intent.setClass(RankActivity.this, TeachPlanActivity.class);
					intent.putExtra("classid", rankList.get(position)
							.getClassid());
					break;
				case 3:// 班级新闻
					intent.setClass(RankActivity.this, ClassNewsActivity.class);
					intent.putExtra("classid", rankList.get(position)
							.getClassid());
					break;

				default:
					break;
				}

				startActivity(intent);
			}
		});

	}

	/**
	 * Posts to the section URL with the tab's type code; the progress dialog opens in onStart and
	 * closes on both success and failure.
	 */
	private void getData(String type) {

		RequestParams params = new RequestParams();

		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", type);
		// Credential pair sent as company id and password joined by a comma.
		params.addBodyParameter("synnum", app.getComid() + ","
				+ app.getPassword());

		HttpUtils utils = new HttpUtils();

		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(R.string.loading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Takes the text from the first "[" through the last "]" inclusive, so a
						// wrapped reply like {"d":[{...}]} yields just the array for Gson. Without
						// any "[" the previous list is kept but still redrawn.
						if (responseInfo.result.indexOf("[") != -1) {

							String json = responseInfo.result.substring(
									responseInfo.result.indexOf("["),
									responseInfo.result.lastIndexOf("]") + 1);

							Type type = new TypeToken<ArrayList<Rank>>() {
							}.getType();
							Gson gson = new Gson();
							List<Rank> list = gson.fromJson(json, type);

							// Clearing before addAll replaces rather than appends, so switching
							// tabs never mixes two periods' results.
							rankList.clear();
							rankList.addAll(list);

						}

						adapter.notifyDataSetChanged();
						dismissProgressDialog();
					}

				});

	}

	@Override
	public void onClick(View v) {

		clearColor();

		// Type codes per tab: all is "0", term "1", month "2", week "3".
		switch (v.getId()) {
		case R.id.week:
			weekbottom.setVisibility(View.INVISIBLE);
			week.setBackgroundResource(R.drawable.photobaise);
			week.setTextColor(getResources().getColor(R.color.titlecolor));
			getData("3");
			break;
		case R.id.all:// 全部
			allbottom.setVisibility(View.INVISIBLE);
			all.setBackgroundResource(R.drawable.photobaise);
			all.setTextColor(getResources().getColor(R.color.titlecolor));
			getData("0");
			break;
		case R.id.term:// 学期
			termbottom.setVisibility(View.INVISIBLE);
			term.setBackgroundResource(R.drawable.photobaise);
			term.setTextColor(getResources().getColor(R.color.titlecolor));
			getData("1");
			break;
		case R.id.month:// 月份
			monthbottom.setVisibility(View.INVISIBLE);
			month.setBackgroundResource(R.drawable.photobaise);
			month.setTextColor(getResources().getColor(R.color.titlecolor));
			getData("2");

			break;

		default:
			break;
		}

	}

	/**
	 * Resets all four tabs to the unselected look before onClick highlights the tapped one.
	 */
	private void clearColor() {
		all.setBackgroundResource(R.drawable.photohuise);
		term.setBackgroundResource(R.drawable.photohuise);
		month.setBackgroundResource(R.drawable.photohuise);
		week.setBackgroundResource(R.drawable.photohuise);
		all.setTextColor(Color.parseColor("#000000"));
		term.setTextColor(Color.parseColor("#000000"));
		month.setTextColor(Color.parseColor("#000000"));
		week.setTextColor(Color.parseColor("#000000"));
		allbottom.setVisibility(View.VISIBLE);
		termbottom.setVisibility(View.VISIBLE);
		monthbottom.setVisibility(View.VISIBLE);
		weekbottom.setVisibility(View.VISIBLE);

	}

	/**
	 * List adapter backed directly by the activity's rankList.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rankList.size();
		}

		@Override
		public Object getItem(int position) {
			return rankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RankActivity.this,
						R.layout.item_rank, null);

				holder.ll_rank = (LinearLayout) convertView
						.findViewById(R.id.ll_rank);
				holder.className = (TextView) convertView
						.findViewById(R.id.className);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.rank = (TextView) convertView.findViewById(R.id.rank);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Alternates row colours: even positions use the background colour, odd positions
			// white.
			if (position % 2 == 0) {
				holder.ll_rank.setBackgroundColor(getResources().getColor(
						R.color.background));
			} else {
				holder.ll_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
			}

			holder.className.setText(rankList.get(position).getClassname());
			// The sort field is shown as the score column, while the rank column is simply the
			// 1-based position, e.g. position 0 shows "1".
			holder.number.setText(rankList.get(position).getSort());
			holder.rank.setText((position + 1) + "");

			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_rank;
			TextView className;
			TextView number;
			TextView rank;
		}

	}

}
