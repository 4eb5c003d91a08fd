/*
 * Lists every child allergy record of the kindergarten (comid) in a ListView, loading it once on
 * open and again on each pull-down. getData posts the request, and its callback replaces alist
 * with the JSON array from the reply. It then sends the handler a message whose what is the load
 * mode. The handler refreshes the list, shows the empty view, closes the progress dialog and, for
 * a pull, ends the refresh animation.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
 * 宝宝过敏源：全园宝宝的过敏记录（宝宝、班级、过敏源）
 */
public class AllergyActivity extends BaseActivity {

	private ListView listview_allergy;
	private TextView nomessage;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Rows taken straight from the server's JSON; each map is read by the keys babyname, classname
	 * and allergy.
	 */
	private List<HashMap<String, String>> alist;
	private CalviBexApp app;
	private Adapter adapter;
	/**
	 * Created with the activity, this Handler runs on the main thread's looper, where the view
	 * updates must happen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			listview_allergy.setEmptyView(nomessage);
			dismissProgressDialog();
			// Only mode 2 started the pull animation, so only mode 2 needs refreshComplete.
			if (msg.what == 2) {
				ptrFrame.refreshComplete();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allergy);
		app = (CalviBexApp) this.getApplication();
		alist = new ArrayList<>();
		listview_allergy = (ListView) findViewById(R.id.listView_allergy);
		nomessage = (TextView) findViewById(R.id.nomessage);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.allergy_ptrlayout);
		adapter = new Adapter();
		listview_allergy.setAdapter(adapter);
		setFrame();
		getData(1);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopActivity();
			}
		});
	}

	public void setFrame() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout arg0) {
				getData(2);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh may begin only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// The finger must move 1.7 times farther than the header does. A refresh needs a drag of
		// 1.2 header heights, and with setPullToRefresh(false) it starts on release, not when that
		// point is reached.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	// mode：1 首次加载，2 下拉刷新
	private void getData(final int mode) {
		showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GetGetAllergyByComid,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure alist keeps its old rows, but the message still goes out so
						// the dialog closes and any pull animation ends.
						handler.sendEmptyMessage(mode);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared first, so a reply without a '[' leaves the list empty and shows
						// the no-message view.
						alist.clear();
						if (responseInfo.result.indexOf("[") != -1) {
							// Only the span from the first '[' to the last ']' is parsed, which
							// drops any text wrapped around the JSON array.
							String result = responseInfo.result.substring(responseInfo.result.indexOf("["),
									responseInfo.result.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
							}.getType();
							List<HashMap<String, String>> list = new Gson().fromJson(result, type);
							alist.addAll(list);
						}
						handler.sendEmptyMessage(mode);
					}
				});
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return alist.size();
		}

		@Override
		public Object getItem(int position) {
			return alist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and then reused, with their TextViews kept in a ViewHolder
			// tag so findViewById is skipped while scrolling.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AllergyActivity.this, R.layout.item_allergy, null);
				holder.babyname = (TextView) convertView.findViewById(R.id.allergy_baby);
				holder.classname = (TextView) convertView.findViewById(R.id.allergy_class);
				holder.allergy = (TextView) convertView.findViewById(R.id.allergy_allergen);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.babyname.setText(alist.get(position).get("babyname"));
			holder.classname.setText(alist.get(position).get("classname"));
			holder.allergy.setText(alist.get(position).get("allergy"));
			return convertView;
		}

		class ViewHolder {
			TextView babyname;
			TextView classname;
			TextView allergy;
		}
	}
}
