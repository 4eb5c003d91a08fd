/*
 * Lists the current company's leave records, one row per record showing class name, baby name and
 * a number. Tapping a row opens LeaveDetailActivity for that record. getData posts to a web
 * service and, on any reply, sends its mode to the Handler. Mode 1 builds the adapter after the
 * first load, and mode 2 refreshes it after a pull-down. llist is the one list shared by the
 * request callback, the adapter and the click listener, and is refilled in place so all three see
 * the new data.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.Leave;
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
import java.util.List;

public class LeaveActivity extends BaseActivity {

	private ListView listview_leave;
	private ImageView back;
	private List<Leave> llist;
	private CalviBexApp app;
	private Adapter adapter;
	/**
	 * what 1 creates the adapter over llist; what 2 only notifies it, so a pull refresh relies on
	 * case 1 having run earlier.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new Adapter();
				listview_leave.setAdapter(adapter);
				dismissProgressDialog();
				break;
			case 2:
				// 更新下拉刷新列表页面
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				// Ends the header animation that the pull started in onRefreshBegin.
				ptrFrame.refreshComplete();
				break;
			}

		};
	};
	private PtrClassicFrameLayout ptrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave);
		app = (CalviBexApp) this.getApplication();
		llist = new ArrayList<>();
		listview_leave = (ListView) findViewById(R.id.listView_leave);
		back = (ImageView) findViewById(R.id.back);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.leave_ptrlayout);
		listview_leave.setSelector(R.color.transparent);
		setFrame();
		// Mode 1 is the first load: it shows the progress dialog, and its reply creates the
		// adapter.
		getData(1);
		listview_leave
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(LeaveActivity.this,
								LeaveDetailActivity.class);
						// The record's ids go out as the babyid and classid extras that
						// LeaveDetailActivity reads.
						i.putExtra("babyid", llist.get(position).getBid());
						i.putExtra("classid", llist.get(position).getClassid());
						startActivity(i);
						LeaveActivity.this.overridePendingTransition(
								R.anim.base_slide_left_in,
								R.anim.base_slide_right_out);
					}
				});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeaveActivity.this.finish();
				LeaveActivity.this.overridePendingTransition(
						R.anim.base_slide_left_out, R.anim.base_slide_right_in);
			}
		});
	}
	public void setFrame() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout arg0) {
				// Mode 2 makes the reply update the existing adapter instead of building a new
				// one.
				getData(2);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a refresh only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Resistance 1.7 slows the drag, and a refresh needs a pull of 1.2 times the header
		// height. The frame closes in 100 ms and the header in 500 ms. With pull-to-refresh off,
		// loading starts on release, and the header stays shown while it runs.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);

	}

	private void getData(final int mode) {
		showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// Unlike the requests in the other two activities, synnum here joins comid and password
		// with a comma.
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/GetLeaveCount",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure still posts mode, so the adapter gets built or the refresh
						// header closes even without data.
						handler.sendEmptyMessage(mode);
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = "";
						// Takes from the first "[" through the last "]". A reply without "[" keeps
						// llist as it was but still posts mode.
						if (responseInfo.result.indexOf("[") != -1) {
							result = responseInfo.result.substring(
									responseInfo.result.indexOf("["),
									responseInfo.result.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<Leave>>() {
							}.getType();
							Gson gson = new Gson();
							List<Leave> list = gson.fromJson(result, type);
							// Cleared and refilled rather than replaced, since the adapter and the
							// click listener hold this same list object.
							llist.clear();
							llist.addAll(list);
						}
						handler.sendEmptyMessage(mode);
					}
				});
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {

			return llist.size();
		}

		@Override
		public Object getItem(int position) {

			return llist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(LeaveActivity.this,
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
			// Even rows use the background color and odd rows white, giving alternating stripes.
			if (position % 2 == 0) {
				holder.ll_rank.setBackgroundColor(getResources().getColor(
						R.color.background));
			} else {
				holder.ll_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
			// The rank row layout is reused here: class name, baby name and the num value fill its
			// three text views.
			holder.className.setText(llist.get(position).getClassname());
			holder.number.setText(llist.get(position).getBabyname());
			holder.rank.setText(llist.get(position).getNum());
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
