/*
 * Lists approval requests of one of five kinds and lets the user agree to or refuse those waiting
 * on them. onCreate reads the kind from the "type" extra, titles the screen and calls load. load
 * posts the user's ids to that kind's URL and fills sqsps from the JSON array in the answer. The
 * adapter draws sqsps and, in the waiting list only, shows agree and refuse buttons that call
 * aprove; a success there reloads the list.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 审批列表（extra "type" 0-4，与 AprovedActivity 的五项对应）。待我审批的可以同意或拒绝。
 */
public class WorkAproveActivity extends BaseActivity {

	/**
	 * TITLES and URLS are both indexed by type, so their orders must match and type must lie in
	 * 0-4.
	 */
	private static final String[] TITLES = { "待我审批", "我的申请", "抄送我的", "我已审批", "审批管理" };
	private static final String[] URLS = { MyConstant.GetDMySqsp, MyConstant.GetMySqsp,
			MyConstant.GetSqspRname, MyConstant.GetJMySqsp, MyConstant.GetSpGuanLi };
	private int type;
	private CalviBexApp app;
	/**
	 * Refilled by load and read by the adapter, so notifyDataSetChanged must follow each change.
	 */
	private List<Sqsp> sqsps = new ArrayList<Sqsp>();
	private AproveAdapter adapter = new AproveAdapter();

	/** 一条审批申请；state 0 待审批，1 已同意，2 已拒绝 */
	static class Sqsp {
		String id;
		String uname;
		String title;
		String content;
		String sendtime;
		String state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_aprove);
		initView();
		app = (CalviBexApp) getApplication();
		type = getIntent().getIntExtra("type", 0);
		titleView.setText(TITLES[type]);
		((ListView) findViewById(R.id.aprove_list)).setAdapter(adapter);
		load();
	}

	private void load() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URLS[type], params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(WorkAproveActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Keeps the text between the first "{" and the last "}", so
						// {"list":[{...}]} gives the body "list":[{...}].
						String body = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
						// Cleared first, so an answer with no "[" leaves the list empty rather
						// than showing the old rows.
						sqsps.clear();
						if (body.indexOf("[") != -1) {
							// Parses from the first "[" to the end of body, which after the cut
							// above is the array itself.
							List<Sqsp> list = new Gson().fromJson(body.substring(body.indexOf("[")),
									new TypeToken<List<Sqsp>>() {
									}.getType());
							sqsps.addAll(list);
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	// 同意(state "1")或拒绝(state "2")一条待审批的申请
	private void aprove(Sqsp sqsp, String state) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", sqsp.id);
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("state", state);
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.UpdateDMySqsp, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(WorkAproveActivity.this, "审批失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The answer's value follows the second ">": <?xml ...?><string>1</string>
						// gives "1</string>", and the part before "<" is "1".
						String body = result.substring(result.indexOf(">",
								result.indexOf(">") + 1) + 1);
						// Only "1" counts as success; the reload shows the handled request in its
						// new state, without buttons.
						if (body.substring(0, body.indexOf("<")).equals("1")) {
							Toast.makeText(WorkAproveActivity.this, "审批成功", Toast.LENGTH_SHORT).show();
							load();
						} else {
							Toast.makeText(WorkAproveActivity.this, "审批失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	class AproveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sqsps.size();
		}

		@Override
		public Object getItem(int position) {
			return sqsps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every text and both listeners are set again below for each
			// position.
			if (convertView == null) {
				convertView = View.inflate(WorkAproveActivity.this, R.layout.item_work_aprove, null);
			}
			// sqsp is final so the click listeners act on this row's request; any state other than
			// "0" or "1", null included, reads as refused.
			final Sqsp sqsp = sqsps.get(position);
			((TextView) convertView.findViewById(R.id.aprove_name)).setText(sqsp.uname + "：" + sqsp.title);
			((TextView) convertView.findViewById(R.id.aprove_content)).setText(sqsp.content);
			((TextView) convertView.findViewById(R.id.aprove_time)).setText(sqsp.sendtime);
			((TextView) convertView.findViewById(R.id.aprove_state)).setText(
					"0".equals(sqsp.state) ? "待审批" : "1".equals(sqsp.state) ? "已同意" : "已拒绝");
			// The buttons show only in the waiting list (type 0) and only for requests still at
			// "0".
			convertView.findViewById(R.id.aprove_handle).setVisibility(
					type == 0 && "0".equals(sqsp.state) ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.aprove_agree).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aprove(sqsp, "1");
				}
			});
			convertView.findViewById(R.id.aprove_refuse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aprove(sqsp, "2");
				}
			});
			return convertView;
		}
	}
}
