/*
 * Shows the leave entries of one child as a list of rows that cannot be tapped. The child is
 * identified by the babyid and classid extras, and the title is built from the first entry's name.
 * getLeaveDetails posts these ids to a web service. Every outcome, whether success, empty reply or
 * failure, ends in Handler message 1, which sets the title when entries exist and attaches a fresh
 * adapter. The request callback fills leaveList and the adapter reads it, so both share that
 * single list.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.LeaveDetail;
import com.Calvibex.Leader.R;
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

public class LeaveDetailActivity extends Activity {

	private List<LeaveDetail> leaveList;
	private TextView detail;
	private ImageView back;
	private CalviBexApp app;
	private String bid;
	private String classid;
	private ListView listview_detail;
	private ListAdapter adapter;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// With no entries, the title keeps whatever text the layout gives it.
				if (!leaveList.isEmpty()) {
					detail.setText(leaveList.get(0).getBname() + "请假详情");
				}
				// A new adapter is set on each message, so the list shows what leaveList holds at
				// that moment.
				adapter = new ListAdapter();
				listview_detail.setAdapter(adapter);

				break;

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_leavedetail);
		initView();
		getLeaveDetails();
	}

	private void initView() {
		app = (CalviBexApp) this.getApplication();
		leaveList = new ArrayList<LeaveDetail>();
		back = (ImageView) findViewById(R.id.back);
		detail = (TextView) findViewById(R.id.whosleave);
		listview_detail = (ListView) findViewById(R.id.listView_detail);
		// Both extras are read here before getLeaveDetails runs, which sends them as bid and
		// classid.
		bid = getIntent().getStringExtra("babyid");
		classid = getIntent().getStringExtra("classid");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LeaveDetailActivity.this.finish();
				LeaveDetailActivity.this.overridePendingTransition(
						R.anim.base_slide_left_out, R.anim.base_slide_right_in);
			}
		});
	}

	public void getLeaveDetails() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", bid);
		params.addBodyParameter("classid", classid);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.example/Service.asmx/GetLeaveDetails",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Posting 1 on failure still attaches an adapter, so the list appears
						// empty rather than missing.
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result.contains("{")) {
							// Drops the outer braces, then keeps everything from the first "[" on,
							// which Gson parses as a list of LeaveDetail.
							result = result.substring(result.indexOf("{") + 1,
									result.lastIndexOf("}"));
							if (result.indexOf("[") != -1) {
								result = result.substring(result.indexOf("["));
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<LeaveDetail>>() {
								}.getType();
								ArrayList<LeaveDetail> leavedetail = gson
										.fromJson(result, type);
								leaveList.clear();
								leaveList.addAll(leavedetail);
								handler.sendEmptyMessage(1);
							} else {
								// A reply without an array empties the list before the adapter is
								// rebuilt.
								leaveList.clear();
								handler.sendEmptyMessage(1);
							}
						} else {
							handler.sendEmptyMessage(1);
						}

					}
				});
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return leaveList.size();
		}

		@Override
		public Object getItem(int position) {
			return leaveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so taps and the selection highlight do nothing.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.item_leave, null);
				vh = new ViewHolder();
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			LeaveDetail mQingjia = leaveList.get(position);
			vh.tv_title.setText(mQingjia.getBname() + "请假");
			String startTime = mQingjia.getStarttime();
			// Start and end values are cut at their first space to keep only the part before it,
			// shown as "start/end". Each value must contain a space, since an indexOf of -1 makes
			// substring throw.
			String startDate = startTime.substring(0, startTime.indexOf(" "));
			String endTime = mQingjia.getEndtime();
			vh.tv_time.setText(startDate + "/" + endTime.substring(0, endTime.indexOf(" ")));
			vh.tv_content.setText(mQingjia.getContent());
			// Even rows get the blue icon and odd rows the yellow one.
			if (position % 2 == 0) {
				vh.imageView1.setImageResource(R.drawable.leaveblue);
			} else {
				vh.imageView1.setImageResource(R.drawable.leaveyellow);
			}
			return convertView;
		}
		class ViewHolder {
			TextView tv_title, tv_time, tv_content;
			ImageView imageView1;
		}
	}
}
