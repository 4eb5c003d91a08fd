/*
 * Fetches the school's news list and shows each item's title and time; pull-to-refresh reloads it,
 * and tapping a row opens the detail screen with that row's "id". getData posts the request, and
 * both callbacks send its mode to handler. The handler refreshes the adapter, attaches the empty
 * view, hides the dialog and, for a pull refresh, ends the header animation. nlist is cleared only
 * when a reply arrives, so a failed request leaves the earlier rows on screen.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 园所新闻：全园新闻列表，下拉刷新，点击查看详情
 */
public class ParkNewsActivity extends BaseActivity {

	private ListView listview_news;
	private TextView nomessage;
	private PtrClassicFrameLayout ptrFrame;
	private List<HashMap<String, String>> nlist;
	private CalviBexApp app;
	private Adapter adapter;
	/**
	 * Every request outcome ends here. msg.what is the getData mode, and only mode 2 calls
	 * refreshComplete because only a pull refresh starts the header animation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			// Attached only once a response has arrived, so before that the list is not replaced
			// by the empty view.
			listview_news.setEmptyView(nomessage);
			dismissProgressDialog();
			if (msg.what == 2) {
				ptrFrame.refreshComplete();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_news);
		app = (CalviBexApp) this.getApplication();
		nlist = new ArrayList<>();
		listview_news = (ListView) findViewById(R.id.listView_news);
		nomessage = (TextView) findViewById(R.id.nomessage);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.news_ptrlayout);
		adapter = new Adapter();
		listview_news.setAdapter(adapter);
		setFrame();
		// Mode 1 is the first load: progress dialog only, no refresh header to close.
		getData(1);
		listview_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ParkNewsActivity.this, ParkNewsDetailActivity.class);
				// Each row's map is expected to hold an "id" key, which is passed to the detail
				// screen as a string.
				i.putExtra("id", nlist.get(position).get("id"));
				startActivity(i);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopActivity();
			}
		});
	}

	/**
	 * Refresh can start only when the list is scrolled to its top. With setPullToRefresh(false),
	 * the refresh fires on release rather than when the pull distance is reached. Resistance 1.7
	 * and ratio 1.2 set how far the user must pull, and the header stays visible while data loads.
	 */
	public void setFrame() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout arg0) {
				getData(2);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	// mode：1 首次加载，2 下拉刷新
	private void getData(final int mode) {
		// The dialog also shows during pull refreshes, alongside the header.
		showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GET_PARK_LIST,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(mode);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						nlist.clear();
						// The array is cut from the first "[" to the last "]", so surrounding text
						// is ignored. For example, "<s>[{"id":"1","title":"A","time":"t"}]</s>"
						// gives one row. A reply without "[" leaves the list empty.
						if (responseInfo.result.indexOf("[") != -1) {
							String result = responseInfo.result.substring(responseInfo.result.indexOf("["),
									responseInfo.result.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
							}.getType();
							// Each object becomes a string map keyed by field name; the adapter
							// reads "title" and "time", and the click handler reads "id".
							List<HashMap<String, String>> list = new Gson().fromJson(result, type);
							nlist.addAll(list);
						}
						handler.sendEmptyMessage(mode);
					}
				});
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return nlist.size();
		}

		@Override
		public Object getItem(int position) {
			return nlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each new row looks up its two TextViews once and keeps them in the tag; recycled
			// rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ParkNewsActivity.this, R.layout.item_park_news, null);
				holder.title = (TextView) convertView.findViewById(R.id.news_title);
				holder.time = (TextView) convertView.findViewById(R.id.news_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(nlist.get(position).get("title"));
			holder.time.setText(nlist.get(position).get("time"));
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView time;
		}
	}
}
