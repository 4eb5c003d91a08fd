/*
 * Shows one class's attendance list for a given day. The class, day and company ids come from the
 * launching Intent, and getStudent posts them with the app's account pair to a web service. The
 * JSON array in the reply is parsed into Childcard rows in the shared childcards list, and
 * mHandler is then signalled with a mode code that dismisses the progress dialog and binds or
 * refreshes MyAdapter. Each row shows a child's name and arrival and departure times split at
 * 15:00; tapping opens a detail screen or clock-in photos. Tapping the two column headers re-sorts
 * the list by those times, latest first.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.Childcard;
import com.Calvibex.Leader.CalviBexApp;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChildCheckActivity extends BaseActivity implements View.OnClickListener {
	private ListView listview;
	private TextView classname;
	private TextView addexam_list_item_intime;
	private TextView addexam_list_item_outtime;

	private CalviBexApp app;
	/**
	 * Shared by the network callback, the adapter and the sort comparators; it is cleared and
	 * refilled in place, so the adapter keeps reading the same list object.
	 */
	private List<Childcard> childcards;
	private MyAdapter adapter;
	public PtrClassicFrameLayout ptrFrame;
	private String comid;
	private String classid;
	private String dtime;
	private String classesname;
	public static final int CHECKNET = 5;
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	protected static final int LOADFAILURE = 9;
	public static final int CMODE_LOADMORE = 8;
	/**
	 * Receives the mode codes sent from getStudent's callback; every listed case except CHECKNET
	 * dismisses the progress dialog opened in the request's onStart.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKNET: // 加载失败，检查网络
				Toast.makeText(ChildCheckActivity.this, "加载失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			case CMODE_FIRST:
				dismissProgressDialog();
				// The first load binds the adapter here, since onCreate binds it only when the
				// list already holds rows.
				listview.setAdapter(adapter);
				break;
			case CMODE_REFRESH:// 加载
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
				break;
			// Sent when the reply holds no '[' array, so the list keeps its old rows and is only
			// redrawn.
			case CMODE_LOADMORE:
				dismissProgressDialog();
				Toast.makeText(ChildCheckActivity.this, "没有更多数据了",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			case LOADFAILURE:
				dismissProgressDialog();
				Toast.makeText(ChildCheckActivity.this, "加载失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_check);

		listview = (ListView) findViewById(R.id.check_listview);
		classname = (TextView) findViewById(R.id.classname);
		addexam_list_item_intime = (TextView) findViewById(R.id.addexam_list_item_intime);
		addexam_list_item_outtime = (TextView) findViewById(R.id.addexam_list_item_outtime);

		addexam_list_item_intime.setOnClickListener(this);
		addexam_list_item_outtime.setOnClickListener(this);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
		app = (CalviBexApp) getApplication();
		if (childcards == null) {
			childcards = new ArrayList<Childcard>();
		}
		// initData needs the views found above, because it sets the class name and starts the
		// first request; the reply is handled later through mHandler, which uses the adapter
		// created next.
		initData();
		adapter = new MyAdapter();
		if (childcards.size() != 0) {
			listview.setAdapter(adapter);
		}

		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The pull indicator is closed at once; progress is shown instead by the dialog
				// opened in the request's onStart, and the reply replaces the list contents.
				ptrFrame.refreshComplete();
				getStudent(CMODE_REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				// Pulling starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
	}

	/**
	 * Reads the four extras by key; an extra that is missing leaves its field null.
	 */
	public void initData() {
		Intent intent = getIntent();
		classid = intent.getStringExtra("classid");
		dtime = intent.getStringExtra("dtime");
		comid = intent.getStringExtra("comid");
		classesname = intent.getStringExtra("classname");
		classname.setText(classesname);
		getStudent(CMODE_FIRST);
	}

	/**
	 * mode selects what the handler does after a parsed reply: CMODE_FIRST binds the adapter and
	 * CMODE_REFRESH only notifies it, and in both cases the list is replaced rather than appended
	 * to.
	 */
	public void getStudent(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("dtime", dtime);
		params.addBodyParameter("classid", classid);
		// synnum joins the app's comid and password with a bar, e.g. comid 12 and password ab give
		// "12|ab".
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app2016.service.example/LBBService.asmx/GetBabyByKq", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();

						showProgressDialog(R.string.loading);

					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						mHandler.sendEmptyMessage(LOADFAILURE);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// With no '{' the guard's bound is 0, so the reply fails only if it also
						// has no '}'; "{}" passes with an empty body and ends up in the
						// CMODE_LOADMORE branch.
						String result = responseInfo.result;
						// an answer without the JSON braces (an error page) is a failed load
						if (result.lastIndexOf("}") < result.indexOf("{") + 1) {
							mHandler.sendEmptyMessage(LOADFAILURE);
							return;
						}
						// Keeps what lies between the first '{' and the last '}', then from the
						// first '[' to the end; for {"d":[{...}]} this leaves [{...}], which Gson
						// reads as a Childcard list.
						result = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (result.indexOf("[") != -1) {
							result = result.substring(result.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Childcard>>() {
							}.getType();
							ArrayList<Childcard> list = gson.fromJson(result,
									type);
							for (Childcard childcard : list) {
								// Each parsed card is stamped with the logged-in user's uid before
								// it reaches the list, so a card passed on as the detail screen's
								// extra carries it.
								childcard.setMyuid(app.getUid());
							}

							switch (mode) {
							case CMODE_FIRST:
								childcards.clear();
								childcards.addAll(list);
								break;
							case CMODE_REFRESH:
								childcards.clear();
								childcards.addAll(list);
								break;
							}
							// The mode itself is sent as the message code, so the handler's
							// CMODE_FIRST and CMODE_REFRESH cases must keep matching these
							// constants.
							mHandler.sendEmptyMessage(mode);
						} else {
							mHandler.sendEmptyMessage(CMODE_LOADMORE);
						}
					}
				});

	}

	@Override
	public void back(View v) {
		finish();
		// Called after finish so the slide animation applies to this screen's closing transition.
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	/**
	 * Reads childcards directly on every call instead of holding its own copy, so a change to the
	 * list shows after notifyDataSetChanged or setAdapter.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return childcards.size();
		}

		@Override
		public Object getItem(int position) {
			return childcards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is offered, and its three
			// TextViews are cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChildCheckActivity.this)
						.inflate(R.layout.checklistviewitem, null);
				holder.addexam_list_item_name = (TextView) convertView
						.findViewById(R.id.addexam_list_item_name);
				holder.list_intime = (TextView) convertView
						.findViewById(R.id.list_intime);
				holder.list_outtime = (TextView) convertView
						.findViewById(R.id.list_outtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addexam_list_item_name.setText(childcards.get(position)
					.getBabyname());
			// Listeners are set again on every bind because a recycled view must point at its
			// current position, not the one it was first built for.
			holder.addexam_list_item_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(ChildCheckActivity.this,
							ChildCheck_DetailActivity.class).putExtra("bean",
							childcards.get(position)));
				}
			});

			// Ry and Ly hold a date and a time separated by a space; only the part after the first
			// space is shown.
			String inString = childcards.get(position).getRy();
			String outString = childcards.get(position).getLy();
			if (!inString.isEmpty()) {
				String[] wordate = inString.split(" ");
				String[] worktime = wordate[1].split(":");
				int hour = Integer.parseInt(worktime[0]);

				// An arrival at 15:00 or later is treated as no arrival, e.g. "16:10" shows the
				// 未打卡 label while "08:05" is shown as is.
				if (hour >= 15) {
					holder.list_intime.setText("未打卡");
				} else {
					holder.list_intime.setText(wordate[1]);
				}
			} else {
				holder.list_intime.setText("未打卡");
			}

			if (!outString.isEmpty()) {
				String[] wordate = outString.split(" ");
				String[] worktime = wordate[1].split(":");
				int hour = Integer.parseInt(worktime[0]);

				// Departures mirror this: a time before 15:00 shows the label, so "11:30" is
				// hidden and "17:20" is shown.
				if (hour < 15) {
					holder.list_outtime.setText("未打卡");
				} else {
					holder.list_outtime.setText(wordate[1]);
				}
			} else {
				holder.list_outtime.setText("未打卡");
			}

			holder.list_intime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (childcards.get(position).getRy().equals("")) {
						Toast.makeText(ChildCheckActivity.this, "没有打卡图片",
								Toast.LENGTH_SHORT).show();
					} else {

						// Minurl holds bar-separated photo URLs, so "a|b" becomes two entries and
						// the viewer opens at the first; the bar is escaped because split takes a
						// regular expression, where a bare | would split between every character.
						if (!childcards.get(position).getMinurl().equals("")) {
							String[] imageUrls = childcards.get(position)
									.getMinurl().split("\\|");
							startActivity(new Intent(ChildCheckActivity.this,
									ShowImageActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("photoUrl",
											imageUrls).putExtra(
											"index", 0));
							overridePendingTransition(R.anim.zoomin, 0);

						}

					}
				}
			});
			holder.list_outtime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (childcards.get(position).getLy().equals("")) {
						Toast.makeText(ChildCheckActivity.this, "没有打卡图片",
								Toast.LENGTH_SHORT).show();
					} else {
						// The departure column uses Maxurl the same way; an empty value does
						// nothing on tap.
						if (!childcards.get(position).getMaxurl().equals("")) {
							String[] imageUrls = childcards.get(position)
									.getMaxurl().split("\\|");
							startActivity(new Intent(ChildCheckActivity.this,
									ShowImageActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("photoUrl",
											imageUrls).putExtra(
											"index", 0));
							overridePendingTransition(R.anim.zoomin, 0);

						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView addexam_list_item_name;
			TextView list_intime;
			TextView list_outtime;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addexam_list_item_intime:

			// Sorts the shared list in place by arrival, latest first: the time after the space
			// loses its colons and is compared as a number, so "08:05" becomes 805 and ranks above
			// "07:50" at 750, while empty times and those at 15:00 or later score 0 and fall below
			// every positive score.
			Collections.sort(childcards, new Comparator<Childcard>() {
				public int compare(Childcard lhs, Childcard rhs) {
					Integer lhsTime = 0;
					Integer rhsTime = 0;
					if (lhs != null && !lhs.getRy().isEmpty()) {
						String[] wordate = lhs.getRy().split(" ");
						String[] worktime = wordate[1].split(":");
						int hour = Integer.parseInt(worktime[0]);
						if (hour >= 15) {
							lhsTime = 0;
						} else {
							String[] rydate = lhs.getRy().split(" ");
							lhsTime = Integer.parseInt(rydate[1].replace(":",
									""));
						}

					}
					if (rhs != null && !rhs.getRy().isEmpty()) {
						String[] wordate = rhs.getRy().split(" ");
						String[] worktime = wordate[1].split(":");
						int hour = Integer.parseInt(worktime[0]);
						if (hour >= 15) {
							rhsTime = 0;
						} else {
							String[] rydate = rhs.getRy().split(" ");
							rhsTime = Integer.parseInt(rydate[1].replace(":",
									""));
						}
					}
					// Comparing rhs to lhs reverses the natural order, which gives the descending
					// result.
					return rhsTime.compareTo(lhsTime);
				}
			});
			// Setting the adapter again redraws the list from its top in the new order.
			listview.setAdapter(adapter);

			break;

		case R.id.addexam_list_item_outtime:
			// Same scheme for departures, but here times before 15:00 score 0, so only afternoon
			// departures are ranked, e.g. "17:20" (1720) before "16:45" (1645).
			Collections.sort(childcards, new Comparator<Childcard>() {
				public int compare(Childcard lhs, Childcard rhs) {
					Integer lhsTime = 0;
					Integer rhsTime = 0;
					if (lhs != null && !lhs.getLy().isEmpty()) {
						String[] wordate = lhs.getLy().split(" ");
						String[] worktime = wordate[1].split(":");
						int hour = Integer.parseInt(worktime[0]);
						if (hour < 15) {
							lhsTime = 0;
						} else {
							String[] lydate = lhs.getLy().split(" ");
							lhsTime = Integer.parseInt(lydate[1].replace(":",
									""));
						}

					}
					if (rhs != null && !rhs.getLy().isEmpty()) {
						String[] wordate = rhs.getLy().split(" ");
						String[] worktime = wordate[1].split(":");
						int hour = Integer.parseInt(worktime[0]);
						if (hour < 15) {
							rhsTime = 0;
						} else {
							String[] lydate = rhs.getLy().split(" ");
							rhsTime = Integer.parseInt(lydate[1].replace(":",
									""));
						}
					}
					return rhsTime.compareTo(lhsTime);

				}
			});

			listview.setAdapter(adapter);
			break;

		default:
			break;
		}
	}

}
