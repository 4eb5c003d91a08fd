/*
 * Shows one company's per-class check-in counts for a chosen day, with a summary header of
 * arrivals, departures and children still at school. The selected day lives in year/month/day and
 * in the padded string setTime; getComCount reads the first and getClassKq the second, so every
 * date change updates both before refetching. Each of the three POST callbacks cuts a JSON array
 * out of a brace-wrapped reply, parses it with Gson, replaces a shared list and, for the class
 * list and the class picker, posts a code to mHandler, which updates the list or opens a picker. A
 * vertical swipe slides the header away or back, and the list's top margin follows it.
 */
package com.Calvibex.Leader.activitys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.Childkq;
import com.Calvibex.Leader.Classes;
import com.Calvibex.Leader.Company;
import com.Calvibex.Leader.Kqnum;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.RoundProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.guozg.wheelview.views.ArrayWheelAdapter;
import com.guozg.wheelview.views.WheelView;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 签到列表
 */
public class CheckActivity extends BaseActivity implements View.OnClickListener, Animator.AnimatorListener {
	private ListView listview;
	/**
	 * Reads childkqs directly, so replacing that list's contents and calling notifyDataSetChanged
	 * is enough to redraw.
	 */
	private MyAdapter adapter;
	private RoundProgressBar mRoundProgressBar;
	private TextView tv_zhundianlv;
	private int year;// 当前年
	private int month;// 当前月
	private int day;// 当前日
	private TextView child_data;
	private TextView child_class;
	/**
	 * Summary rows from GetComCountByKq; only the first entry is shown.
	 */
	private List<Kqnum> kQnums;
	/**
	 * Filled from classes when message 11 arrives, then fed to the wheel picker.
	 */
	public String[] classNames = null;
	private TextView earlynum;
	private TextView latenum;
	private TextView schoolnum;
	private List<Company> companies;
	/**
	 * Selected day as a zero-padded year-month-day string, sent as dtime to GetClassByKq and
	 * passed on to ChildCheckActivity.
	 */
	private String setTime = null;
	/**
	 * Company id captured once in initView and sent with the class and check-in requests.
	 */
	private String childComid = null;
	private CalviBexApp app;
	private LinearLayout rl_title;
	// 延迟加载设置当前进度
	private int progress = 0;
	private View popView;
	private PopupWindow popupWindow;
	private LinearLayout ll_header;
	private RelativeLayout rl_rl;
	// 头部的高度
	private int headerHeight;
	// 标题的高度
	private int titleHeight;
	// 标识是否隐藏
	private boolean mIsTitleHide = false;
	// 标识头部图标是否正在滚动中
	private boolean mIsAnim = false;
	/**
	 * Last touch position, updated on each down and move event so each move compares against the
	 * previous event, not the gesture start.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private List<Classes> classes;
	private LinearLayout pop_park;
	// 标头的布局
	private LinearLayout justtitle;
	/**
	 * Backing list for the adapter and the item-click lookup; its contents are cleared and
	 * refilled, never replaced, so the adapter keeps pointing at it.
	 */
	private List<Childkq> childkqs;
	public PtrClassicFrameLayout ptrFrame;
	// 从第一次加载数据
	public static final int CMODE_FIRST = 6;
	// 下拉刷新
	public static final int CMODE_REFRESH = 7;
	// 没有更多数据
	public static final int CMODE_LOADMORE = 8;
	/**
	 * Handled by mHandler with a network-failure toast.
	 */
	public static final int CHECKNET = 5;
	/**
	 * Sent by getClassKq on transport failure or a reply without braces.
	 */
	protected static final int LOADFAILURE = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check);
		// initView must run first because initData writes to child_data and attaches adapter, both
		// created there.
		initView();
		initData();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(CheckActivity.this, ChildCheckActivity.class);
				// The click position indexes childkqs directly, which matches because MyAdapter
				// maps rows one-to-one onto that list.
				intent.putExtra("classid", childkqs.get(position).getClassid());
				// Passes the currently selected day, so the detail screen opens on the same date
				// as this list.
				intent.putExtra("dtime", setTime);
				intent.putExtra("comid", childComid);
				intent.putExtra("classname", childkqs.get(position).getClassname());
				startActivity(intent);
			}
		});
		// Starts the progress-bar fill animation on its own thread; it runs independently of the
		// network loads.
		setCircle();
		// 设置刷新监听器
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The pull indicator is closed at once; progress for the reload comes from the
				// loading dialog that getClassKq shows instead.
				ptrFrame.refreshComplete();
				// 重新获得所有班级信息
				getAllClass(CMODE_REFRESH, 0);
				getComCount(CMODE_REFRESH);
				getClassKq(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh is allowed only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.listView_list);
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		// 标头的布局
		justtitle = (LinearLayout) findViewById(R.id.justtitle);
		rl_rl = (RelativeLayout) findViewById(R.id.rl_rl);
		rl_title = (LinearLayout) findViewById(R.id.rl_childtitle);
		child_data = (TextView) findViewById(R.id.child_data);
		child_class = (TextView) findViewById(R.id.child_class);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
		child_data.setOnClickListener(this);
		child_class.setOnClickListener(this);
		app = (CalviBexApp) getApplication();
		companies = new ArrayList<Company>();
		kQnums = new ArrayList<Kqnum>();
		classes = new ArrayList<Classes>();
		tv_zhundianlv = (TextView) findViewById(R.id.tv_zhundianlv);
		// Header title shows the company name held by the application object.
		tv_zhundianlv.setText(app.getComName());// 设置当前机构名称
		latenum = (TextView) findViewById(R.id.latenum);
		earlynum = (TextView) findViewById(R.id.earlynum);
		schoolnum = (TextView) findViewById(R.id.schoolnum);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		childComid = app.getComid();
		adapter = new MyAdapter();
		// On first creation the field is still null, so this always creates the list and the size
		// check below is false; the adapter is attached in initData instead.
		if (childkqs == null) {
			childkqs = new ArrayList<Childkq>();
		}
		// Measuring with UNSPECIFIED specs gives the natural heights before layout has run, since
		// getHeight would still be 0 in onCreate.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ll_header.measure(w, h);
		rl_title.measure(w, h);
		headerHeight = ll_header.getMeasuredHeight();
		titleHeight = rl_title.getMeasuredHeight();
		// The list starts below the full header; slideHeader and onAnimationEnd later switch this
		// margin between the header and title heights.
		setMarginTop(headerHeight);
		if (childkqs.size() != 0) {
			listview.setAdapter(adapter);
		}
	}

	// 初始化数据
	public void initData() {
		// Calendar.MONTH is zero-based, hence the +1 wherever the month is shown or sent.
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		year = d.get(Calendar.YEAR);// 获取Calendar对象中的年
		month = d.get(Calendar.MONTH);// 获取Calendar对象中的月
		day = d.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
		// The visible date is unpadded while setTime is padded; for month index 2 and day 7 the
		// label ends "-3-7" and setTime ends "-03-07".
		child_data.setText(Integer.toString(year) + "-" + Integer.toString(month + 1) + "-" + Integer.toString(day));
		String Tmonth = null;
		String Tday = null;
		if (month + 1 < 10) {
			Tmonth = "0" + (month + 1);
		} else {
			Tmonth = "" + (month + 1);
		}
		if (day < 10) {
			Tday = "0" + day;
		} else {
			Tday = "" + day;
		}
		setTime = Integer.toString(year) + "-" + Tmonth + "-" + Tday;
		// 获得班级
		getClassKq(CMODE_FIRST);
		// 获得顶部数据
		getComCount(CMODE_FIRST);
		// Attaches the adapter to the still-empty list; the CMODE_FIRST message from getClassKq
		// attaches it again once data has arrived.
		listview.setAdapter(adapter);
	}

	/**
	 * 获得所有的班级
	 */
	public void getAllClass(final int mode, final int newtype) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", childComid);
		// synnum is built from the app's company id and its stored password, joined by "|";
		// getComCount and getClassKq send the same value.
		params.addBodyParameter("synnum",app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/GetClass",params,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Returns when there is no "{" or no "}" after it; for "{}" the check
						// compares 1 < 1, passes, and the empty body below has no "[" so nothing
						// changes.
						if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
							return;
						}
						// Drops the outermost braces and keeps what lies between them.
						String body = result.substring(result.indexOf("{") + 1,result.lastIndexOf("}"));
						if (body.indexOf("[") != -1) {
							// Everything from the first "[" to the end of the body is handed to
							// Gson, so the array must be the last thing inside the outer object.
							body = body.substring(body.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Classes>>() {
							}.getType();
							ArrayList<Classes> list = gson.fromJson(body, type);
							for (Classes classes : list) {
								// Each parsed entry is stamped with the current user id before
								// being stored.
								classes.setUid(app.getUid());
							}
							// Both known modes replace the list; any other mode leaves classes
							// unchanged.
							switch (mode) {
							case CMODE_FIRST:
								classes.clear();
								classes.addAll(list);
								break;
							case CMODE_REFRESH:
								classes.clear();
								classes.addAll(list);
								break;
							default:
								break;
							}
							// Only the class-chooser click passes 1, which makes the handler open
							// the picker once the fresh list is stored.
							if (newtype == 1) {
								mHandler.sendEmptyMessage(11);
							}
						}
					}
				});
	}

	@Override
	public void back(View v) {
		this.finish();
		// The transition is applied after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.child_data:
			setTime();
			break;
		case R.id.child_class:
			// Reloads classes before showing the picker, so the choices match the server at click
			// time.
			getAllClass(CMODE_FIRST, 1);
			break;
		default:
			break;
		}
	}

	public void setTime() {
		// Passes no date listener; the selection is read from the picker itself in the positive
		// button handler below.
		final DatePickerDialog dlg = new DatePickerDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),null, year, month, day);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = dlg.getDatePicker();
						int year = datePicker.getYear();
						int monthOfYear = datePicker.getMonth();
						int dayOfMonth = datePicker.getDayOfMonth();
						Calendar c = Calendar.getInstance();
						int yearnow = c.get(Calendar.YEAR);
						int monthnow = c.get(Calendar.MONTH);
						int daynow = c.get(Calendar.DAY_OF_MONTH);
						String Tmonth = null;
						String Tday = null;
						// monthOfYear is zero-based, so "< 9" pads months one to nine; index 8
						// becomes "09".
						if (monthOfYear < 9) {
							Tmonth = "0" + (monthOfYear + 1);
						} else {
							Tmonth = "" + (monthOfYear + 1);
						}
						if (dayOfMonth < 10) {
							Tday = "0" + dayOfMonth;
						} else {
							Tday = "" + dayOfMonth;
						}
						String Tmonthnow = null;
						String Tdaynow = null;
						if (monthnow < 9) {
							Tmonthnow = "0" + (monthnow + 1);
						} else {
							Tmonthnow = "" + (monthnow + 1);
						}
						if (daynow < 10) {
							Tdaynow = "0" + daynow;
						} else {
							Tdaynow = "" + daynow;
						}
						// With padding, year, month and day join into an eight-digit number whose
						// numeric order is the calendar order, so a single int comparison decides
						// whether the chosen day is later than today.
						int selectedDate = Integer.parseInt(year + Tmonth + Tday);
						int currentDate = Integer.parseInt(yearnow + Tmonthnow + Tdaynow);
						// Today itself is accepted; only later days are rejected with the toast.
						if (selectedDate <= currentDate) {
							CheckActivity.this.year = year;
							month = monthOfYear;
							day = dayOfMonth;
							setTime = Integer.toString(year) + "-" + Tmonth + "-" + Tday;
							child_data.setText(setTime);
							// Both loads run after year/month/day and setTime are updated, because
							// each reads a different one of them.
							getComCount(CMODE_REFRESH);
							getClassKq(CMODE_REFRESH);
						} else {
							Toast.makeText(CheckActivity.this, "输入的时间不能大于当前时间", Toast.LENGTH_LONG).show();
						}
					}
				});
		dlg.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dlg.show();

	}

	/**
	 * 逐渐加载圆形进度条
	 */
	public void setCircle() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Adds 3 every 100 ms starting from 0: after 99 the condition still holds once
				// more, so the bar ends at 102 after 34 steps, about 3.4 seconds.
				while (progress <= 99) {
					progress = progress + 3;
					System.out.println(progress);
					// Called from the worker thread; the second argument is passed through to
					// RoundProgressBar unchanged.
					mRoundProgressBar.setProgress(progress, 1);
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 获得顶部数据
	 */
	public void getComCount(final int mode) {
		String Tmonth = null;
		String Tday = null;
		if (month + 1 < 10) {
			Tmonth = "0" + (month + 1);
		} else {
			Tmonth = "" + (month + 1);
		}
		if (day < 10) {
			Tday = "0" + day;
		} else {
			Tday = "" + day;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// Rebuilds the padded date from year/month/day rather than reading setTime; both hold the
		// same day after initData or a confirmed pick.
		params.addBodyParameter("dtime", year + "-" + Tmonth + "-" + Tday);
		params.addBodyParameter("synnum",app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/GetComCountByKq",params,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("TAG", "exception:" + error.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Same brace check as in getAllClass; here a malformed reply is dropped
						// without notice.
						if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
							return;
						}
						String body = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
						if (body.indexOf("[") != -1) {
							body = body.substring(body.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Kqnum>>() {
							}.getType();
							ArrayList<Kqnum> list = gson.fromJson(body, type);
							for (Kqnum kQnum : list) {
								kQnum.setUid(app.getUid());
							}
							switch (mode) {
							case CMODE_FIRST:
								kQnums.clear();
								kQnums.addAll(list);
								break;
							case CMODE_REFRESH:
								kQnums.clear();
								kQnums.addAll(list);
								break;
							default:
								break;
							}
							// An empty array leaves the header counters showing their previous
							// values.
							if (kQnums.size() == 0) {
								return;
							}
							// ry over sumbaby; with ry 20 and sumbaby 25 this shows "20/25".
							latenum.setText(kQnums.get(0).getRy() + "/"+ kQnums.get(0).getSumbaby());
							// ly over the children who have not arrived, sumbaby minus ry; with ly
							// 5 and the numbers above this shows "5/5".
							earlynum.setText(kQnums.get(0).getLy() + "/"+ (Integer.parseInt(kQnums.get(0).getSumbaby())- Integer.parseInt(kQnums.get(0).getRy())));
							// Children still at school are arrivals minus departures, 20 - 5 = 15
							// above; ry and ly are trimmed here before parsing.
							int inSchool = Integer.parseInt(kQnums.get(0).getRy().trim()) - Integer.parseInt(kQnums.get(0).getLy().trim());
							// A negative difference is shown as 0.
							if (inSchool < 0) {
								schoolnum.setText("0");
							} else {
								schoolnum.setText(inSchool + "");
							}
						}
					}
				});
	}

	/**
	 * 获得班级信息
	 */
	public void getClassKq(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", childComid);
		params.addBodyParameter("dtime", setTime);
		// classid "0" is sent for the company-wide list.
		params.addBodyParameter("classid", "0");
		params.addBodyParameter("synnum",app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/GetClassByKq",params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog opened here is closed by every handler branch reached from this
				// request's callbacks.
				showProgressDialog(R.string.loading);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("TAG", "exception:" + error.getMessage());
				// Routes the failure through the handler so the loading dialog is dismissed and a
				// toast appears.
				mHandler.sendEmptyMessage(LOADFAILURE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
					mHandler.sendEmptyMessage(LOADFAILURE);
					return;
				}
				String body = result.substring(result.indexOf("{") + 1,result.lastIndexOf("}"));
				if (body.indexOf("[") != -1) {
					body = body.substring(body.indexOf("["));
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Childkq>>() {}.getType();
					ArrayList<Childkq> list = gson.fromJson(body, type);
					for (Childkq childkq : list) {
						childkq.setUid(app.getUid());
					}
					switch (mode) {
					case CMODE_FIRST:
						childkqs.clear();
						childkqs.addAll(list);
						break;
					case CMODE_REFRESH:
						childkqs.clear();
						childkqs.addAll(list);
						break;
					default:
						break;
					}
					// The mode number doubles as the handler code, so CMODE_FIRST re-attaches the
					// adapter and CMODE_REFRESH only notifies it.
					mHandler.sendEmptyMessage(mode);
				} else {
					// A reply with no array keeps the current rows and shows the "no more data"
					// toast.
					mHandler.sendEmptyMessage(CMODE_LOADMORE);
				}

			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKNET:
				Toast.makeText(CheckActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case CMODE_FIRST:
				// 结束对话框
				dismissProgressDialog();
				// Re-attaching resets the list to its top after the first load.
				listview.setAdapter(adapter);
				break;
			case CMODE_REFRESH:
				dismissProgressDialog();
				// Keeps the scroll position on refresh, unlike the first load.
				adapter.notifyDataSetChanged();
				break;
			case CMODE_LOADMORE:
				dismissProgressDialog();
				Toast.makeText(CheckActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			case LOADFAILURE:
				dismissProgressDialog();
				Toast.makeText(CheckActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Rebuilt on every request so the picker always matches the latest classes list.
				classNames = new String[classes.size()];
				for (int i = 0; i < classes.size(); i++) {
					classNames[i] = classes.get(i).getClassname();
				}
				// No right-hand data is given; showSelectDialog builds only the left wheel.
				showSelectDialog(CheckActivity.this, "所在班级", classNames, null);
				break;
			default:
				break;
			}
		}
	};

	// 底部班级选择
	private void showSelectDialog(Context context, String title,
			final String[] left, String[][] right) {
		// Built from the activity, while the wheel views use the context argument; both are this
		// activity when called from the handler.
		final AlertDialog dialog = new AlertDialog.Builder(CheckActivity.this).create();
		dialog.setTitle(title);
		// 整体
		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.VERTICAL);
		// 左侧
		final WheelView wheelLeft = new WheelView(context);
		// Five rows are visible and the wheel stops at the ends instead of wrapping.
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(left));
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		paramsLeft.gravity = Gravity.CENTER;
		llContent.addView(wheelLeft, paramsLeft);

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Index into the names array, reused below as the row to scroll to.
						int leftPosition = wheelLeft.getCurrentItem();
						String vLeft = left[leftPosition];
						child_class.setText(vLeft);
						dialog.dismiss();
						for (int i = 0; i < childkqs.size(); i++) {
							// Every row is compared and flagged, so earlier highlights are
							// cleared; rows sharing the name are all highlighted and the last one
							// sets the scroll target.
							if (childkqs.get(i).getClassname().equals(vLeft)) {
								// If no row matches the name, leftPosition keeps the wheel index
								// from above.
								leftPosition = i;
								childkqs.get(i).setSelected(true);;
							} else {
								childkqs.get(i).setSelected(false);
							}
						}
						// Redraw happens before scrolling so the highlight is visible when the row
						// lands.
						adapter.notifyDataSetChanged();
						WindowManager wm = CheckActivity.this.getWindowManager();
						int height = wm.getDefaultDisplay().getHeight();
						// Places the chosen row a third of the screen height from the top of the
						// list.
						listview.setSelectionFromTop(leftPosition, height / 3);
					}
				});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setView(llContent);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	// 签到adapter
		private class MyAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// Row count and lookups go straight to childkqs, so the adapter holds no copy.
				return childkqs.size();
			}

			@Override
			public Object getItem(int position) {
				return childkqs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Inflates a row and caches its views in a ViewHolder only when no recycled view
				// is given; recycled rows reuse their tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(CheckActivity.this).inflate(R.layout.listview_item, null);
					holder.lllayout=(LinearLayout)convertView.findViewById(R.id.lllayout);
					holder.addexam_list_item_text = (TextView) convertView.findViewById(R.id.addexam_list_item_text);
					holder.list_banji = (TextView) convertView.findViewById(R.id.list_banji);
					holder.list_qingjia = (TextView) convertView.findViewById(R.id.list_qingjia);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Both branches set a color so a recycled row never keeps a previous row's
				// highlight.
				if (childkqs.get(position).isSelected()) {
					holder.lllayout.setBackgroundColor(getResources().getColor(R.color.lightblue));
				} else {
					holder.lllayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				holder.addexam_list_item_text.setText(childkqs.get(position).getClassname());
				holder.list_banji.setText(childkqs.get(position).getSd() + "/" + childkqs.get(position).getYd());
				// 计算百分比
				if (childkqs.get(position).getYd() == null || childkqs.get(position).getYd().equals("0")) {
					holder.list_qingjia.setText("0.00%" );
				} else {
					// sd divided by yd as a percent; sd 18 and yd 24 give 75, formatted to
					// "75.00%".
					float percent = Float.parseFloat(childkqs.get(position).getSd()) / Float.parseFloat(childkqs.get(position).getYd()) * 100;
					DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
					holder.list_qingjia.setText(df.format(percent) + "%");
				}
				return convertView;
			}

			class ViewHolder {
				LinearLayout lllayout;
				TextView addexam_list_item_text;
				TextView list_banji;
				TextView list_qingjia;
			}
		}


		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Runs before the normal dispatch and always lets the event continue to the views.
			slideHeader(ev);
			return super.dispatchTouchEvent(ev);
		}

		// 判断手指滑动方向，用来决定图标的显示
		private boolean isDown = false;
		private boolean isUp = false;
		private boolean slideHeader(MotionEvent event) {
			// Touch events are ignored while the header animation runs, so isUp and isDown keep
			// the values that started it until onAnimationEnd reads them.
			if (!mIsAnim) {
				int action = event.getAction();
				float x = event.getX();
				float y = event.getY();
				boolean down = false;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastY = y;
					lastX = x;
					break;
				case MotionEvent.ACTION_MOVE:
					// Distances are measured from the previous move event, so a slow drag that
					// moves 8 pixels or fewer per event never toggles the header.
					float dY = Math.abs(y - lastY);
					float dX = Math.abs(x - lastX);
					// Screen y grows downward, so down is true when the finger moves toward the
					// bottom.
					down = (y > lastY);
					lastY = y;
					lastX = x;
					// Hide requires a mostly vertical step (dX under 8, dY over 8) upward while
					// the header is shown.
					isUp = dX < 8 && dY > 8 && !mIsTitleHide && !down;
					// Show requires the same kind of step downward while the header is hidden.
					isDown = dX < 8 && dY > 8 && mIsTitleHide && down;
					if (isUp) {
						// Slides the header up by the height of rl_rl, leaving the rest of
						// ll_header on screen.
						ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll_header, "translationY", 0, -rl_rl.getHeight());
						animator1.setInterpolator(new AccelerateDecelerateInterpolator());
						animator1.setDuration(500);
						animator1.start();
						animator1.addListener(this);
						// On hide the list margin shrinks at once to the title height, before the
						// animation finishes.
						setMarginTop(justtitle.getMeasuredHeight());
					} else if (isDown) {
						// On show the header slides back from the hidden offset; the list margin
						// is restored in onAnimationEnd.
						ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll_header, "translationY", -rl_rl.getHeight(), 0);
						animator1.setDuration(500);
						animator1.setInterpolator(new AccelerateDecelerateInterpolator());
						animator1.start();
						animator1.addListener(this);
					} else {
						break;
					}
					// Flips only when an animation started; the else branch above leaves the loop
					// with no state change.
					mIsTitleHide = !mIsTitleHide;
					mIsAnim = true;
					break;
				default:
					break;
				}
			}
			// Always false; the caller ignores the result.
			return false;
		}

		@Override
		public void onAnimationCancel(Animator arg0) {
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			// isDown still holds the value that started the animation, so the margin grows back
			// only after a show animation.
			if (isDown) {
				setMarginTop(headerHeight);
			}
			// Unblocks slideHeader for the next gesture.
			mIsAnim = false;
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {
		}

		@Override
		public void onAnimationStart(Animator arg0) {
		}


		public void setMarginTop(int marginTop) {
			// Replaces the list's layout params with new RelativeLayout params, filling the parent
			// and offset from the top by marginTop.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParam.setMargins(0, marginTop, 0, 0);
			listview.setLayoutParams(layoutParam);
			listview.invalidate();
		}

}
