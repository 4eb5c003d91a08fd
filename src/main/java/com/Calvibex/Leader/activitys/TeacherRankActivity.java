/*
 * Shows a per-teacher ranking of activity counts for one of five statistic types over a date
 * range, fetched by a POST request and listed in a ListView. onCreate builds the views, places the
 * list below the title and header, and loads type 2. The tab clicks and the two date pickers all
 * lead to getData, which clears rankList, parses the response into it, sorts it and refreshes the
 * adapter. The request, the comparator and the adapter's number and rank columns all read the
 * shared fields type and sortType, so these must change before getData or sort runs. A touch hook
 * slides the header up or down and moves the list's top margin to match.
 */
package com.Calvibex.Leader.activitys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.TeacherRank;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 老师统计 页面
 * */
public class TeacherRankActivity extends BaseActivity implements View.OnClickListener, Animator.AnimatorListener {
	private CalviBexApp app;
	/**
	 * Starts at 2 to match the tab highlighted in init and the first getData(2) call in onCreate;
	 * the comparator and the adapter read it too.
	 */
	private int type = 2;// 统计类型 1:班级相册 2:班级新闻 3:教学计划 4:动态 5:通知
	/**
	 * Only "asc" and "desc" are ever assigned; the sort toggle flips between them.
	 */
	private String sortType = "asc";// asc 数值大到小，desc 数值小到大
	
	private ImageView img_sort, trback;
	private TextView dynamic, classNews, classPhoto, teachPlan, notice,
			bt_start, bt_end;
	private LinearLayout tv_sort;
	private View classNewsbottom, dynamicbottom, classPhotobottom,
			teachPlanbottom, noticebottom;
	/**
	 * Filled only by the network callback; sort reorders it in place and the adapter reads it
	 * directly, so it is cleared and refilled but never replaced.
	 */
	private List<TeacherRank> rankList;// 数据集合
	private ListView teacherRank;
	private Adapter adapter;

	private RelativeLayout rl_title;
	
	
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread.
	 * Message 1 is sent after a valid date pick and reloads the current type using the dates shown
	 * on the two labels.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {  
			switch(msg.what){
			case 1:
				getData(type);
				break;
		                }
		 }
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherrank);
		init();
		// Measuring with UNSPECIFIED before the first layout pass gives the natural heights of the
		// header and title, which are not laid out yet.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		ly_up.measure(w, h); 
		rl_title.measure(w, h); 
		int headerHeight = ly_up.getMeasuredHeight();
		// Kept so later margin changes made while the header slides can add it back.
		titleHeight = rl_title.getMeasuredHeight();
		// The list starts below both title and header; e.g. a title of 100 px plus a header of 200
		// px gives a top margin of 300.
		setMarginTop(titleHeight+headerHeight);
		classNews.setTextColor(getResources().getColor(R.color.titlecolor));
		getData(2);
	}

	SimpleDateFormat format;// 格式化时间格式
	/**
	 * Holds the current time and is used only to open both date pickers on today.
	 */
	Calendar c;
	private String starttime;// 开始时间
	private String endtime;// 结束时间

	private void init() {
		c = Calendar.getInstance(Locale.CHINA);
		format = new SimpleDateFormat("yyyy-MM-dd");
		// The default range is the whole previous month. c1 steps back a month and moves to its
		// 1st. c2 moves to the 1st of this month and steps back one day, which lands on the last
		// day of last month.
		Calendar c1 = Calendar.getInstance();
		c1.add(Calendar.MONTH, -1);
		c1.set(Calendar.DAY_OF_MONTH, 1);
		startDate = c1.getTime();
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.DAY_OF_MONTH, 1);
		c2.add(Calendar.DATE, -1);
		endDate = c2.getTime();
		app = (CalviBexApp) getApplication();
		rankList = new ArrayList<TeacherRank>();
		classNewsbottom = findViewById(R.id.classNewsbottom);
		dynamicbottom = findViewById(R.id.dynamicbottom);
		classPhotobottom = findViewById(R.id.classPhotobottom);
		teachPlanbottom = findViewById(R.id.teachPlanbottom);
		noticebottom = findViewById(R.id.noticebottom);
		classNews = (TextView) findViewById(R.id.classNews);
		dynamic = (TextView) findViewById(R.id.dynamic);
		classPhoto = (TextView) findViewById(R.id.classPhoto);
		teachPlan = (TextView) findViewById(R.id.teachPlan);
		notice = (TextView) findViewById(R.id.notice);
		teacherRank = (ListView) findViewById(R.id.listView1);
		tv_sort = (LinearLayout) findViewById(R.id.tv_sort);
		img_sort = (ImageView) findViewById(R.id.img_sort);
		trback = (ImageView) findViewById(R.id.trback);
		bt_start = (TextView) findViewById(R.id.bt_start);
		bt_end = (TextView) findViewById(R.id.bt_end);
		ly_up = (LinearLayout) findViewById(R.id.ly_up);
		ly_down = (LinearLayout) findViewById(R.id.ly_down);
		rl_title = (RelativeLayout)  findViewById(R.id.rl_teachtitle);

		classNews.setBackgroundResource(R.drawable.photobaise);
		dynamic.setBackgroundResource(R.drawable.photohuise);
		classPhoto.setBackgroundResource(R.drawable.photohuise);
		teachPlan.setBackgroundResource(R.drawable.photohuise);
		notice.setBackgroundResource(R.drawable.photohuise);
		classNewsbottom.setVisibility(View.INVISIBLE);

		bt_start.setOnClickListener(this);
		bt_end.setOnClickListener(this);
		tv_sort.setOnClickListener(this);
		classNews.setOnClickListener(this);
		dynamic.setOnClickListener(this);
		classPhoto.setOnClickListener(this);
		teachPlan.setOnClickListener(this);
		notice.setOnClickListener(this);
		trback.setOnClickListener(this);
		// The label texts, not startDate and endDate, are what getData sends, so these set the
		// initial query range.
		bt_start.setText(format.format(startDate) + "");
		bt_end.setText(format.format(endDate) + "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Creates the adapter once and re-attaches it on every resume; it reads rankList live, so
		// no data is passed in.
		if (adapter == null) {
			adapter = new Adapter();
		}
		teacherRank.setAdapter(adapter);
	}

	/**
	 * 获取数据的方法，获取成功后会调用sort()方法重新排序
	 * */
	private void getData(int type) {
		// Cleared before the request, so a failed load leaves an empty list when the failure
		// callback refreshes the adapter.
		rankList.clear();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", type + "");
		// Dates come from the label texts in yyyy-MM-dd, as written by init or by the pickers.
		params.addBodyParameter("starttime", bt_start.getText().toString());
		params.addBodyParameter("endtime", bt_end.getText().toString());
		// synnum joins comid and password with a comma.
		params.addBodyParameter("synnum", app.getComid() + ","
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://api.example/LBBService.asmx/GetTeacherTongJi", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list, already cleared, is redrawn empty and the progress
						// dialog is closed.
						adapter.notifyDataSetChanged();
						dismissProgressDialog();
						Toast.makeText(TeacherRankActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(R.string.loading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result= responseInfo.result;
						// Fails the load when the last '}' does not come after the first '{'; a
						// reply with no braces at all gives -1 < 0 and is treated as a failure.
						if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
							onFailure(null, null);
							return;
						}
						// Strips the outermost braces. For a reply like {"d":[{...}]} the body is
						// "d":[{...}], and the JSON taken from the first '[' to the end is
						// [{...}].
						String body = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
						// With no '[' the list stays empty but is still sorted and shown.
						if(body.indexOf("[")!= - 1){
							String json = body.substring(body.indexOf("["));
							Gson gson=new Gson();
							Type type = new TypeToken<ArrayList<TeacherRank>>() {}.getType(); 
							List<TeacherRank> list = gson.fromJson(json, type);
							rankList.addAll(list);
						}
						// Sorting before notifying means the first draw already uses the current
						// sortType.
						sort();
						adapter.notifyDataSetChanged();
						dismissProgressDialog();
					}
				});
	}
	Date startDate; 
	Date endDate;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab case clears all highlights first. It then sets type before getData, so the
		// request, comparator and adapter agree. It hides the selected tab's bottom view, leaving
		// that tab the only one without it.
		case R.id.notice:
			clearColor();
			type = 5;
			noticebottom.setVisibility(View.INVISIBLE);
			notice.setBackgroundResource(R.drawable.photobaise);
			notice.setTextColor(getResources().getColor(R.color.titlecolor));
			getData(5);
			break;
		case R.id.bt_start:
			initStart();
			break;
		case R.id.bt_end:
			initEnd();
			break;
		case R.id.classNews:
			clearColor();
			type = 2;
			classNewsbottom.setVisibility(View.INVISIBLE);
			classNews.setBackgroundResource(R.drawable.photobaise);
			classNews.setTextColor(getResources().getColor(R.color.titlecolor));
			getData(2);
			break;
		case R.id.dynamic:
			clearColor();
			type = 4;
			dynamicbottom.setVisibility(View.INVISIBLE);
			dynamic.setBackgroundResource(R.drawable.photobaise);
			dynamic.setTextColor(getResources().getColor(R.color.titlecolor));
			getData(4);
			break;
		case R.id.classPhoto:
			clearColor();
			type = 1;
			classPhotobottom.setVisibility(View.INVISIBLE);
			classPhoto.setBackgroundResource(R.drawable.photobaise);
			classPhoto.setTextColor(getResources().getColor(R.color.titlecolor));
			getData(1);
			break;
		case R.id.teachPlan:
			clearColor();
			type = 3;
			teachPlanbottom.setVisibility(View.INVISIBLE);
			teachPlan.setBackgroundResource(R.drawable.photobaise);
			teachPlan.setTextColor(getResources().getColor(R.color.titlecolor));
			getData(3);
			break;
		// Toggling the order only re-sorts rows already loaded; no new request is made.
		case R.id.tv_sort:
			if (sortType.equals("asc")) {
				sortType = "desc";
				img_sort.setImageResource(R.drawable.desc);
			} else if (sortType.equals("desc")) {
				sortType = "asc";
				img_sort.setImageResource(R.drawable.asc);
			}
			sort();
			break;
		case R.id.trback:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out );
			break;
		default:
			break;
		}
	}

	/**
	 * 按类型（type）来排序数据，会根据sortType的正序和倒序来排列
	 * */
	private void sort (){
		// Sets a process-wide system property, which stays set for every later sort in the app.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");//更改排序方式
		Collections.sort(rankList,new Comparator<TeacherRank>(){
			public int compare(TeacherRank lhs, TeacherRank rhs) {
				int order = 0;
				try {
					String rhsCount = "";
					String lhsCount = "";
					// The compared field follows type, the same field the adapter shows in the
					// number column.
					switch(type){
					case 1:
					    	rhsCount = rhs.getClassphoto();
					    	lhsCount = lhs.getClassphoto();
					    	break;
					case 2:
					    	rhsCount = rhs.getClassnews();
					    	lhsCount = lhs.getClassnews();
					    	break;
					case 3:
					    	rhsCount = rhs.getJiaoxue();
					    	lhsCount = lhs.getJiaoxue();
					    	break;
					case 4:
					    	rhsCount = rhs.getDongtai();
					    	lhsCount = lhs.getDongtai();
					    	break;
					case 5:
					    	rhsCount = rhs.getNotice();
					    	lhsCount = lhs.getNotice();
					    	break;
					}
					// Counts are strings parsed as ints. "asc" compares right to left, so larger
					// counts come first: counts "3" and "7" sort as 7 then 3, and "desc" gives 3
					// then 7.
					if(sortType.equals("asc")){
						order = Integer.valueOf(rhsCount).compareTo(Integer.valueOf(lhsCount));
					}else {
						order = Integer.valueOf(lhsCount).compareTo(Integer.valueOf(rhsCount));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A count that fails to parse, such as a non-numeric string or null, makes the
					// pair compare as 1 instead of aborting the sort.
					order =1;
				}
				return order;
			}
		});
		adapter.notifyDataSetChanged();
	}

	private void initStart() {
		// The picker opens on today from c, not on the date already on the label.
		int yearnow = c.get(Calendar.YEAR);
		int monthnow = c.get(Calendar.MONTH);
		int daynow = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(
				this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month,
							int day) {
						// DatePicker months are 0-based, so 0 becomes 1 for January.
						month = (month + 1);
						// Pads month and day to two digits to match the yyyy-MM-dd format used by
						// dateParseToSeconds and the request. Month 3 and day 7 in year Y give
						// Y-03-07, while month 11 and day 25 fall to the last branch unpadded.
						if (month > 0 && month < 10 && day > 0 && day < 10) {
							starttime = year + "-0" + month + "-0" + day;
						} else if (month > 0 && month < 10 && day >= 10) {
							starttime = year + "-0" + month + "-" + day;
						} else if (month >= 10 && day > 0 && day < 10) {
							starttime = year + "-" + month + "-0" + day;
						} else {
							starttime = year + "-" + month + "-" + day;
						}
						bt_start.setText(starttime + "");
						// Compares the parsed millisecond values of both labels; a start after the
						// end only shows a toast and skips the reload.
						if ((dateParseToSeconds(bt_start.getText().toString())) > (dateParseToSeconds(bt_end
								.getText().toString()))) {
							Toast.makeText(getApplicationContext(),
									"选择的开始时间不能大于结束时间，请重新选择", Toast.LENGTH_SHORT)
									.show();
						}else{
							// Reloads through the handler, which calls getData with the current
							// type.
							handler.sendEmptyMessage(1);
						}
					}
				}, yearnow, monthnow, daynow);
		dialog.show();
	}

	/**
	 * Mirrors initStart for the end label, with the same padding and the same start-after-end
	 * check.
	 */
	private void initEnd() {
		int yearnow = c.get(Calendar.YEAR);
		int monthnow = c.get(Calendar.MONTH);
		int daynow = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog2 = new DatePickerDialog(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month,
							int day) {
						month = (month + 1);
						if (month > 0 && month < 10 && day > 0 && day < 10) {
							endtime = year + "-0" + month + "-0" + day;
						} else if (month > 0 && month < 10 && day >= 10) {
							endtime = year + "-0" + month + "-" + day;
						} else if (month >= 10 && day > 0 && day < 10) {
							endtime = year + "-" + month + "-0" + day;
						} else {
							endtime = year + "-" + month + "-" + day;
						}
						bt_end.setText(endtime + "");
						if ((dateParseToSeconds(bt_start.getText().toString())) > (dateParseToSeconds(bt_end
								.getText().toString()))) {
							Toast.makeText(getApplicationContext(),
									"选择的结束时间不能小于开始时间，请重新选择", Toast.LENGTH_SHORT)
									.show();
						}else{
						handler.sendEmptyMessage(1);
						}
					}
				}, yearnow, monthnow, daynow);
		dialog2.show();
	}
	
	/**
	 * Parses a yyyy-MM-dd string with format and returns epoch milliseconds, or null when parsing
	 * fails.
	 */
	public Long dateParseToSeconds(String date) {
		 Long millis = null;
		 try {
			millis = format.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		 return millis;
	}

	/**
	 * Resets all five tabs to the photohuise background and black text and shows every bottom
	 * view; each tab case then marks its own tab.
	 */
	private void clearColor() {
		classNews.setBackgroundResource(R.drawable.photohuise);
		dynamic.setBackgroundResource(R.drawable.photohuise);
		classPhoto.setBackgroundResource(R.drawable.photohuise);
		teachPlan.setBackgroundResource(R.drawable.photohuise);
		classNews.setTextColor(Color.parseColor("#000000"));
		dynamic.setTextColor(Color.parseColor("#000000"));
		classPhoto.setTextColor(Color.parseColor("#000000"));
		teachPlan.setTextColor(Color.parseColor("#000000"));
		notice.setBackgroundResource(R.drawable.photohuise);
		notice.setTextColor(Color.parseColor("#000000"));

		classNewsbottom.setVisibility(View.VISIBLE);
		dynamicbottom.setVisibility(View.VISIBLE);
		classPhotobottom.setVisibility(View.VISIBLE);
		teachPlanbottom.setVisibility(View.VISIBLE);
		noticebottom.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		c = null;
	}

	/**
	 * Reads rankList, type and sortType from the activity at draw time, so changing them and
	 * calling notifyDataSetChanged is enough to redraw.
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

		class ViewHolder {
			LinearLayout teachRank;
			TextView teacherName;
			TextView number;
			TextView rank;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row once and caches its views in a ViewHolder tag, which recycled rows
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TeacherRankActivity.this,
						R.layout.item_teacherrank, null);
				holder.teachRank = (LinearLayout) convertView
						.findViewById(R.id.teachRank);
				holder.teacherName = (TextView) convertView
						.findViewById(R.id.teacherName);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.rank = (TextView) convertView.findViewById(R.id.rank);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Alternates row colours by position, with even rows using the background colour.
			if (i % 2 == 0) {
				holder.teachRank.setBackgroundColor(getResources().getColor(
						R.color.background));
			} else {
				holder.teachRank.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
			holder.teacherName.setText(rankList.get(i).getTruename());

			// Shows the same count field the comparator sorted by.
			switch (type) {
			case 1:
				holder.number.setText(rankList.get(i).getClassphoto());
				break;
			case 2:
				holder.number.setText(rankList.get(i).getClassnews());
				break;
			case 3:
				holder.number.setText(rankList.get(i).getJiaoxue());
				break;
			case 4:
				holder.number.setText(rankList.get(i).getDongtai());
				break;
			case 5:
				holder.number.setText(rankList.get(i).getNotice());
				break;
			}
			// Rank numbers follow the highest-first order in both modes: with 5 rows in "desc",
			// the top row (smallest count) shows 5 and the bottom row shows 1.
			if (sortType.equals("asc")) {
				holder.rank.setText(i + 1 + "");
			} else if (sortType.equals("desc")) {
				holder.rank.setText((rankList.size() - i) + "");
			}
			return convertView;
		}
	}

	
	//***********标题滑动隐藏功能*****************
		private boolean mIsTitleHide = false;
		/**
		 * Set while a slide animation runs; slideHeader ignores all events until onAnimationEnd
		 * clears it.
		 */
		private boolean mIsAnim = false;
		/**
		 * Position of the previous touch event, so each move is measured from the last step, not
		 * from the initial press.
		 */
		private float lastX = 0;
		private float lastY = 0;
		private LinearLayout ly_up;
		private LinearLayout ly_down;
		/**
		 * isUp and isDown hold the decision from the last move. onAnimationEnd reads isDown, which
		 * cannot change during the animation because events are ignored then.
		 */
		private boolean isDown = false;
		private boolean isUp = false;
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs the slide check on every touch before normal dispatch; the check's result is
        // ignored and the event is not consumed, so the list still scrolls.
        slideHeader(ev);
        return super.dispatchTouchEvent(ev);
    }
	
	
		// 控制是否隐藏
		private boolean slideHeader(MotionEvent event) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			if (mIsAnim) {
				return false;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// A step counts as a vertical swipe only when it moves more than 8 px vertically
				// and less than 8 px horizontally.
				float dY = Math.abs(y - lastY);
				float dX = Math.abs(x - lastX);
				boolean down = y > lastY ? true : false;
				lastY = y;
				lastX = x;
				// Swiping up (y decreasing) hides a shown header and swiping down shows a hidden
				// one; any other move leaves the state alone.
				isUp = dX < 8 && dY > 8 && !mIsTitleHide && !down ? true : false;
				isDown = dX < 8 && dY > 8 && mIsTitleHide && down ? true : false;
				if (isUp) {// 上滑动画
					// Slides ly_up up by ly_down's height, so only the part above ly_down stays in
					// place.
					ObjectAnimator anim = ObjectAnimator.ofFloat(ly_up,
							"translationY", 0, -ly_down.getHeight());
					anim.setInterpolator(new AccelerateDecelerateInterpolator());
					anim.setDuration(200);
					anim.start();
					anim.addListener(this);
					// The margin shrinks as soon as the hiding starts; with a header of 200, a
					// lower part of 80 and a title of 100, it becomes 220 instead of 300.
					setMarginTop(ly_up.getHeight()-ly_down.getHeight()+titleHeight);
				} else if (isDown) {
					// The margin for the shown header is restored in onAnimationEnd after this
					// slide completes, not here.
					ObjectAnimator anim = ObjectAnimator.ofFloat(ly_up,
							"translationY", -ly_down.getHeight(), 0);
					anim.setDuration(200);
					anim.setInterpolator(new AccelerateDecelerateInterpolator());
					anim.start();
					anim.addListener(this);
				} else {
					break;
				}
				// Flipped when the animation starts, so the next swipe decision uses the new
				// state.
				mIsTitleHide = !mIsTitleHide;
				mIsAnim = true;
				break;
			}
			return false;
		}

		private int titleHeight;
		@Override
		public void onAnimationCancel(Animator animation) {
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			// Restores the full top margin only after a slide down; after a slide up the margin
			// was already set when the animation began.
			if(isDown){
				setMarginTop(ly_up.getHeight()+titleHeight);
			}
			mIsAnim = false;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
		
		//设置ListView的顶部边距外边距
		public void setMarginTop(int marginTop) {
			// Replaces the list's layout params with new MATCH_PARENT params that carry only the
			// top margin.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParam.setMargins(0, marginTop, 0, 0);
			teacherRank.setLayoutParams(layoutParam);
			teacherRank.invalidate();
		}
		
}
