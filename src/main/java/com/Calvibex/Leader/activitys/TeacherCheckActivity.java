/*
 * Shows one month of attendance per teacher for a chosen attendance group: a horizontal strip
 * lists the groups, a ListView shows one row per teacher, and a date picker chooses the month.
 * Startup runs initData and then setdate, which requests the groups. When the first group result
 * arrives, mHandler takes the first group's id and chains a single month request. Both requests
 * POST form fields, cut a JSON array out of the response text, parse it with Gson into the shared
 * lists and report back to mHandler with a mode code. Touch events are watched so that the group
 * strip slides out of view and back, with the list's top margin adjusted to match.
 */
package com.Calvibex.Leader.activitys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyHorizontalScrollView;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.Teachergroup;
import com.Calvibex.Leader.Teachermonthkq;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TeacherCheckActivity extends BaseActivity implements View.OnClickListener,Animator.AnimatorListener{
	
	/**
	 * Message codes for mHandler. CMODE_FIRST and CMODE_REFRESH are also passed as the mode of
	 * each request, and a successful request posts that same value back.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	/**
	 * Sent when a month response holds no '[' array; the handler shows a toast and refreshes the
	 * list.
	 */
	public static final int CMODE_LOADMORE = 8;
	/**
	 * Sent when a request fails, or when the response text has no usable pair of braces.
	 */
	protected static final int LOADFAILURE = 9;
	/**
	 * Sent only when a group response holds no '[' array.
	 */
	public static final int CHECKNET = 5;
	
	
	private TextView repiar_in;
	private MyHorizontalScrollView horezontal_scroll;
	private ListView listview;
	private DatePickerDialog mDialog;
	private CalviBexApp app;
	
	public PtrClassicFrameLayout ptrFrame;
	private LayoutInflater mInflater;
	/**
	 * Backing lists for the two adapters. initData creates them once; after that they are only
	 * cleared and refilled, so the adapters keep reading the same list objects.
	 */
	private List<Teachergroup> teachergroups;
	private List<Teachermonthkq> teachermonthkqs;
	private MyAdapter adapter;
	private int progress = 0;
	/**
	 * Starts at 0 and becomes 1 once the first group result has chained the month request, so
	 * later CMODE_FIRST messages don't start it again.
	 */
	private int biaozhi = 0;
	/**
	 * Id of the selected group. It is sent with every month request and handed to the detail
	 * screen.
	 */
	private String kqid;
	/**
	 * Month in the form year-MM (for example, month index 2 gives "-03"), sent as the month
	 * parameter and passed to the detail screen.
	 */
	private String Teachermonth;
	
	private Calendar cal;
	/**
	 * Zero-based month that the picker opens on. It starts at the current month and changes only
	 * after a valid pick.
	 */
	private int showmonth;
	private RelativeLayout teachertitle;
	private View mLayout;
	
	/**
	 * 适配器
	 */
	private HorizontalScrollViewAdapter mAdapter;
	private int year;
	private int month;
	
	private ViewGroup.LayoutParams params;
	/**
	 * True while the group strip is slid up. The next gesture must go the opposite way to toggle
	 * it.
	 */
	private boolean mIsTitleHide = false;
	/**
	 * Blocks new slide gestures from the start of an animation until onAnimationEnd clears it.
	 */
	private boolean mIsAnim = false;
	/**
	 * Touch position of the previous event, used to get movement deltas.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private int day;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_check);		
		cal = Calendar.getInstance();		
		showmonth = cal.get(Calendar.MONTH);
		// The dialog stays up until the handler dismisses it after the request chain.
		showProgressDialog(R.string.loading);
		
		listview = (ListView) findViewById(R.id.listView_list);
		teachertitle = (RelativeLayout) findViewById(R.id.teachertitle);
		mLayout = findViewById(R.id.layout);
		horezontal_scroll = (MyHorizontalScrollView) findViewById(R.id.horezontal_scroll);
		
		repiar_in = (TextView) findViewById(R.id.repiar_in);
		ptrFrame=(PtrClassicFrameLayout)findViewById(R.id.refreshtextframelayout);
		repiar_in.setOnClickListener(this);
		
		params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		app = (CalviBexApp) getApplication();
		
		// An UNSPECIFIED measure gives the header and title natural heights before the first
		// layout pass, while getHeight would still be 0.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
	    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
	    mLayout.measure(w, h);
	    teachertitle.measure(w, h);
		int headerHeight = mLayout.getMeasuredHeight();		
		int titleHeight = teachertitle.getMeasuredHeight();
		// For example, a 120-pixel header and a 50-pixel title give a 170-pixel top margin, so the
		// list starts below both.
		final int totalHeight = headerHeight+ titleHeight;
		setMarginTop(totalHeight);
		
		// initData must run first, because setdate's adapters and callbacks read the two lists.
		initData();
		setdate();
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case CMODE_FIRST:
				// At startup the teacher list is still empty, so only the group branch runs. On
				// the chained month result, this branch binds the list.
				if (teachermonthkqs != null && teachermonthkqs.size() != 0) {
					dismissProgressDialog();
					listview.setAdapter(adapter);
				}

				if (teachergroups != null && teachergroups.size() != 0) {
					horezontal_scroll.initDatas(mAdapter);
					// The first group becomes the default selection for the month request.
					kqid = teachergroups.get(0).getId();
					if(biaozhi==0){
						biaozhi = 1;
						getTeacherMonth(CMODE_FIRST);
					}
				}
				break;
			// The list is rebound inside getTeacherMonth itself, so only the group strip is
			// redrawn here.
			case CMODE_REFRESH:
				if (teachermonthkqs != null && teachermonthkqs.size() != 0) {
				}

				if (teachergroups != null && teachergroups.size() != 0) {
					horezontal_scroll.initDatas(mAdapter);
				}
				break;
			case CHECKNET:
				dismissProgressDialog();
				Toast.makeText(TeacherCheckActivity.this, "无考勤组信息", Toast.LENGTH_SHORT).show();
				break;
			case CMODE_LOADMORE:
				dismissProgressDialog();
                Toast.makeText(TeacherCheckActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
				break;
			case LOADFAILURE:
				dismissProgressDialog();
				Toast.makeText(TeacherCheckActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private boolean isDown = false;
	private boolean isUp = false;

	/**
	 * Builds both adapters, sets the current month, starts the group request and wires the strip,
	 * list and pull-to-refresh listeners. The empty checks skip binding on the first call, because
	 * the lists are still empty then.
	 */
	public void setdate() {
		adapter = new MyAdapter();
		if (teachermonthkqs != null && teachermonthkqs.size() != 0) {
			listview.setAdapter(adapter);
		}

		mAdapter = new HorizontalScrollViewAdapter();
		if(teachergroups != null && teachergroups.size() != 0){
			horezontal_scroll.initDatas(mAdapter);
		}
		
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		year = d.get(Calendar.YEAR);
		month = d.get(Calendar.MONTH);
		day = d.get(Calendar.DAY_OF_MONTH);
		String Tmonth;
		// Calendar.MONTH is zero-based, so it is shifted by one and padded to two digits (index 8
		// gives "09", index 10 gives "11").
		if((month+1)<10){
			Tmonth = "0"+(month+1);
		}else{
			Tmonth = ""+(month+1);
		}
		Teachermonth = year+"-"+Tmonth;
		// The button shows only the month number, not the year.
		repiar_in.setText(" "+Integer.toString(month+1));
		
		getTeacherZu(CMODE_FIRST);
		
		horezontal_scroll.setOnItemClickListener(new MyHorizontalScrollView.MyOnItemClickListener() {
			@Override
			public void onClick(View view, int pos) {
				horezontal_scroll.smoothScrollBy(pos, pos);
				
				showProgressDialog(R.string.loading);	
				// Selecting a group replaces kqid and reloads the teacher list for the same month.
				kqid = teachergroups.get(pos).getId();
				getTeacherMonth(CMODE_REFRESH);				
			}
		});
		
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
		 @Override
	      public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
	       // The detail screen gets the group, month and company, plus the tapped teacher's name
	       // and uid, taken from the same list that the adapter shows.
	       Intent intent=new Intent(TeacherCheckActivity.this,TeacherMonthActivity.class);
	       intent.putExtra("kqid", kqid);
	       intent.putExtra("month", Teachermonth);
	       intent.putExtra("comid", app.getComid());
	       intent.putExtra("teachername",teachermonthkqs.get(position).getTruename());
	       intent.putExtra("uid", teachermonthkqs.get(position).getUid());
	       startActivity(intent);
	    }
	   });

      ptrFrame.setPtrHandler(new PtrHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame){
			showProgressDialog(R.string.loading);	
			// Both requests are asynchronous and start together. The month request uses the kqid
			// that is current now, not one from the new group result.
			getTeacherZu(CMODE_REFRESH);
			getTeacherMonth(CMODE_REFRESH);
			// Called right away, so the pull header closes while the progress dialog covers the
			// pending requests.
			ptrFrame.refreshComplete();
		}
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
	});
	}
	
	@Override
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		// The null checks keep the existing list objects, and so their adapters, if this runs
		// again.
		if (teachergroups == null) {
			teachergroups = new ArrayList<Teachergroup>();
		}

		if (teachermonthkqs == null) {
			teachermonthkqs = new ArrayList<Teachermonthkq>();
		}	
	}
	
	@Override
	public void onClick(View v) {
          switch (v.getId()) {
          case R.id.repiar_in:
        	  setTime();
        	  break;

          default:
        	  break;
          }	
	}
	
	
	
	public void setTime() {
		// A null date-set listener is passed; the positive button below reads the picker directly.
		// The picker opens on the year and day of cal and on showmonth.
		mDialog = new DatePickerDialog(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar), null,
				cal.get(Calendar.YEAR), showmonth, cal.get(Calendar.DAY_OF_MONTH));
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = mDialog.getDatePicker();
						int year = datePicker.getYear();
						int monthOfYear = datePicker.getMonth();
						int dayOfMonth = datePicker.getDayOfMonth();
						
						Calendar c = Calendar.getInstance();
						int yearnow = c.get(Calendar.YEAR);
						int monthnow = c.get(Calendar.MONTH);
						int daynow = c.get(Calendar.DAY_OF_MONTH);
						
						String tMonth;
						String tDate;
						String tMonthNow;
						String tDateNow;
						// Month and day are padded to two digits so the joined strings form a
						// fixed yyyyMMdd shape.
						if(monthOfYear+1<10){
							tMonth = "0"+(monthOfYear+1);
						}else{
							tMonth = ""+(monthOfYear+1);
						}
						if(dayOfMonth<10){
							tDate = "0"+dayOfMonth;
						}else{
							tDate = ""+dayOfMonth;
						}
						if(monthnow+1<10){
							tMonthNow = "0"+(monthnow+1);
						}else{
							tMonthNow = ""+(monthnow+1);
						}
						if(daynow<10){
							tDateNow = "0"+daynow;
						}else{
							tDateNow = ""+daynow;
						}

						// A year followed by "04" and "09" parses to an eight-digit number ending
						// in 0409, so numeric order matches calendar order.
						int selectedDate = Integer.parseInt(year+ tMonth+ tDate);
						int currentDate = Integer.parseInt(yearnow + tMonthNow + tDateNow);
						
						// Only dates up to today are accepted. A later date leaves every field
						// unchanged and shows a toast.
						if (selectedDate <= currentDate) {

							showmonth = monthOfYear;
							repiar_in.setText(" "+ Integer.toString(monthOfYear + 1));
							Teachermonth = year+"-"+tMonth;
							
							showProgressDialog(R.string.loading);	
							getTeacherZu(CMODE_REFRESH );	
							getTeacherMonth(CMODE_REFRESH );

						} else {
							Toast.makeText(TeacherCheckActivity.this, "输入的时间不能大于当前时间", Toast.LENGTH_LONG).show();
						}

					}

				});
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mDialog.show();
		// The picker is searched for after show(), because the dialog's view tree is built by
		// then. The nested child path hides the column that the comment names.
		DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
				.getDecorView());
		if (dp != null) {
			// 隐藏日期选择器中的"日"列
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
		}

	}
	
	/**
	 * Depth-first search through the view tree; it returns the first DatePicker found, or null if
	 * there is none or the group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;

				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
	
	
	public void getTeacherZu(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// synnum is the company id and the password joined by "|".
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		// Connection timeout of 30 seconds.
		HttpUtils utils = new HttpUtils(30 * 1000);
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app2016.service.example/LBBService.asmx/GetKaoqingroup",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(R.string.loading);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(LOADFAILURE);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Fails when there is no "{" (-1 + 1 = 0, so any result is smaller), or
						// when no "}" comes after the first "{".
						if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
							mHandler.sendEmptyMessage(LOADFAILURE);
							return;
						}
						// For a response such as <string>{"d":[{...}]}</string>, body becomes
						// "d":[{...}] and json becomes [{...}].
						String body = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));

						if (body.indexOf("[") != -1) {
							String json = body.substring(body.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Teachergroup>>() {
							}.getType();
							ArrayList<Teachergroup> list = gson.fromJson(json,
									type);
							
							// Each group is stamped with the signed-in user's uid before it is
							// stored.
							for(Teachergroup teachergroup:list){
								teachergroup.setUid(app.getUid());
							}
							
							// Both modes replace the whole list. Any other mode parses the data
							// but leaves the list as it was.
							switch (mode) {
							case CMODE_FIRST:
								teachergroups.clear();
								teachergroups.addAll(list);
								break;
							case CMODE_REFRESH:
								teachergroups.clear();
								teachergroups.addAll(list);
								break;
							}
							mHandler.sendEmptyMessage(mode);
						} else {
							mHandler.sendEmptyMessage(CHECKNET);
						}
					}

				});
	}
	
	
	/**
	 * Needs kqid and Teachermonth to be set already; it sends their values at the moment of the
	 * call.
	 */
	public void getTeacherMonth(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("month", Teachermonth);
		params.addBodyParameter("kqid", kqid);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils(30 * 1000);
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app2016.service.example/LBBService.asmx/GetTeacherMonthKQ",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
							mHandler.sendEmptyMessage(LOADFAILURE);
							return;
						}
						String body = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (body.indexOf("[") != -1) {
							String json = body.substring(body.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Teachermonthkq>>() {
							}.getType();
							ArrayList<Teachermonthkq> list = gson.fromJson(json,
									type);
							// Each row records the signed-in uid as the selecting user.
							for (Teachermonthkq teachermonthkq : list) {
								teachermonthkq.setSeslectuid(app.getUid());
							}
							switch (mode) {
							case CMODE_FIRST:
								teachermonthkqs.clear();
								teachermonthkqs.addAll(list);								
								break;
							case CMODE_REFRESH:
								teachermonthkqs.clear();
								teachermonthkqs.addAll(list);
								// A refresh rebinds and notifies here directly, because the
								// handler's refresh branch only redraws the group strip.
								listview.setAdapter(adapter);
								adapter.notifyDataSetChanged();				                
								break;
							}
							mHandler.sendEmptyMessage(mode);
							dismissProgressDialog();
						}else{
                            // A response with braces but no array is reported as "no more data",
                            // not as a failure.
                            mHandler.sendEmptyMessage(CMODE_LOADMORE);
						}
					}

				});
	}

	/**
	 * ListView的适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return teachermonthkqs.size();
		}

		@Override
		public Object getItem(int position) {
			return teachermonthkqs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A holder is made on each call, but when a row is recycled it is replaced by the
			// stored tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(TeacherCheckActivity.this).inflate(
						R.layout.listview_item, null);
				holder.addexam_list_item_text = (TextView) convertView
						.findViewById(R.id.addexam_list_item_text);
				holder.list_banji = (TextView) convertView
						.findViewById(R.id.list_banji);
				holder.list_qingjia = (TextView) convertView
						.findViewById(R.id.list_qingjia);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.addexam_list_item_text.setText(teachermonthkqs.get(position).getTruename());
			// An empty title shows a fixed placeholder text instead of a blank cell.
			if(teachermonthkqs.get(position).getTitle().isEmpty()){
				holder.list_banji.setText("未分配");
			}
			else{
				holder.list_banji.setText(teachermonthkqs.get(position).getTitle());
			}
			holder.list_qingjia.setText(teachermonthkqs.get(position).getCqcount());
			return convertView;
		}

		class ViewHolder {
			TextView addexam_list_item_text;
			TextView list_banji;
			TextView list_qingjia;
		}
	}
	
	/**
	 * 横向滚动条的适配器
	 * 
	 */
	public class HorizontalScrollViewAdapter {
		/**
		 * 获取数量
		 */
		public int getCount() {
			return teachergroups.size();
		}

		/**
		 * 获取单个对象
		 */
		public Object getItem(int position) {
			return teachergroups.get(position);
		}

		/**
		 * 获取单个id
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取View
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			mInflater = LayoutInflater.from(getApplicationContext());

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontalscroll,
						parent, false);
				viewHolder.class_zu = (TextView) convertView
						.findViewById(R.id.class_zu);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Even positions get one background and odd positions the other, so neighbouring group
			// tiles alternate.
			if (position % 2 == 0) {
				if (position < teachergroups.size()){
					viewHolder.class_zu.setBackgroundResource(R.drawable.monthchecknum);
				}
			}
			if (position % 2 == 1) {
				if (position < teachergroups.size()){
					viewHolder.class_zu.setBackgroundResource(R.drawable.weekchecknum);
				}
			}

			// Items at or beyond the list size keep their old text.
			if (teachergroups.size() > position) {
				viewHolder.class_zu.setText(teachergroups.get(position)
						.getTitle());
			}
			return convertView;
		}

		private class ViewHolder {
			TextView class_zu;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches slideHeader first. Its result is ignored and the event always
		// continues to super, so the list still scrolls.
		slideHeader(ev);
		return super.dispatchTouchEvent(ev);

	}

	private boolean slideHeader(MotionEvent event) {
		// While an animation runs, events are not tracked, so lastX and lastY keep the values from
		// before it.
		if (mIsAnim) {
			return false;
		} else {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				// 在指定方向上的总位移
				float dY = Math.abs(y- lastY);
				float dX = Math.abs(x- lastX);
				// 判断移动方向
				boolean down = y> lastY;
				lastY = y;
				lastX = x;
				// 在x轴的位移不超过8,y轴的位移超过8,上移title开始显示
				isUp = (dX<8 && dY>8)&& !mIsTitleHide&& down==false;
				isDown = (dX<8 && dY>8)&& mIsTitleHide&& down==true;
				// 上移,动态属性动画
				if (isUp) {
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(
							mLayout,
							"translationY",
							0,-horezontal_scroll.getHeight());
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.setDuration(200);
					animator1.start();
					animator1.addListener(this);
					// When hiding, the margin shrinks at once by the strip height. When showing,
					// it is restored only in onAnimationEnd.
					setMarginTop(mLayout.getHeight()- horezontal_scroll.getHeight());
				}
				// 下移
				else if (isDown) {
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(mLayout,"translationY",
									-horezontal_scroll.getHeight(),0);
					animator1.setDuration(200);
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.start();
					animator1.addListener(this);

				} else {
					break;
				}
				// Reached only after an animation has started; a move that matched neither case
				// breaks out above.
				mIsTitleHide = !mIsTitleHide;
				mIsAnim = true;
				break;
			}
			return false;
		}
	}

	public void onAnimationCancel(Animator animation) {

	}

	/**
	 * 动画监听
	 * 下移时还原列表的上边距
	 */
	public void onAnimationEnd(Animator animation) {
		// isDown still holds the last move's value, so only a finished show animation restores the
		// full header margin.
		if (isDown) {
			setMarginTop(mLayout.getHeight());}
		mIsAnim = false;
	}

	public void onAnimationRepeat(Animator animation) {

	}

	public void onAnimationStart(Animator animation) {

	}

	/**
	 * Replaces the list's layout params with fresh match-parent params whose only margin is the
	 * given top value.
	 */
	public void setMarginTop(int marginTop){
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, marginTop, 0, 0);
        listview.setLayoutParams(layoutParam);
        listview.invalidate();
    }
	}
