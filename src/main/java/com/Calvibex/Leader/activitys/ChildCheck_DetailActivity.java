/*
 * Shows one child's attendance check-ins for a chosen month. onCreate reads a Childcard from the
 * launching intent, binds the list to an adapter and requests the current month. setTime lets the
 * user pick a date no later than today and requests that date's month again. getStudentMonth posts
 * the month to a web service, cuts the JSON array out of the reply and refills the shared list,
 * which the adapter reads to draw one row per day with arrival and departure times that open their
 * photos when tapped.
 */
package com.Calvibex.Leader.activitys;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.Childcard;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.ChildCheckDetail;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChildCheck_DetailActivity extends BaseActivity{
	private TextView selectDate;
	private TextView title;
	private ListView lv_childcheck_detail;
	private List<ChildCheckDetail> list;
	private MyAdapter adapter;
	private Childcard child;
	private CalviBexApp app;

	/**
	 * Last accepted date, used to seed the picker; month is zero-based as Calendar returns it.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	/**
	 * Month key in the form year-MM, the value sent to the service.
	 */
	private String setTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_checkdetail);
		title=(TextView) findViewById(R.id.title);
		selectDate = (TextView) findViewById(R.id.selectDate);
		lv_childcheck_detail = (ListView) findViewById(R.id.lv_childcheck_detail);
		list=new ArrayList<ChildCheckDetail>();
		// The launching intent must carry a Childcard under "bean"; the title, every request and
		// every row read from it.
		child=(Childcard)getIntent().getSerializableExtra("bean");
		app = (CalviBexApp) getApplication();
		title.setText(child.getBabyname()+" 月考勤");
		adapter=new MyAdapter();
		lv_childcheck_detail.setAdapter(adapter);
		selectDate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				setTime();
			}

		});
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		year = d.get(Calendar.YEAR);
		month = d.get(Calendar.MONTH);
		day = d.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so month+1 is padded to two digits: MONTH 8 becomes "09",
		// giving the year followed by "-09".
		setTime = Integer.toString(year)+"-"+String.format("%02d", month+1);
		getStudentMonth(setTime);
	}

	//打卡详情
	public void getStudentMonth(String month){
		// Sends the company id, the child's uid as bid, the month, and synnum made of the company
		// id and password joined by "|".
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid",app.getComid());
		params.addBodyParameter("bid",child.getUid());
		params.addBodyParameter("month",month);
		params.addBodyParameter("synnum",app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils();
		// The request runs asynchronously: onStart shows the progress dialog and both onSuccess
		// and onFailure dismiss it.
		utils.send(HttpRequest.HttpMethod.POST,"https://app.service.example/LBBService.asmx/GetBabyMonthByKaoqin",params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result=responseInfo.result;
				// Skips replies without a "{" before a later "}": with no braces both indexes are
				// -1, and -1 < 0 returns; "{}" passes with an empty body.
				if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
					return;
				}
				int start=result.indexOf("{");
				int end=result.lastIndexOf("}");
				// Body is the text strictly inside the outermost braces; the JSON handed to Gson
				// runs from its first "[" to the end of that body.
				String body=result.substring(start+1,end);
				if(body.indexOf("[")!=-1){
					String json=body.substring(body.indexOf("["));
					Gson gson=new Gson();
					Type type=new TypeToken<ArrayList<ChildCheckDetail>>(){}.getType();
					ArrayList<ChildCheckDetail> li=gson.fromJson(json, type);
					// The list is replaced only when an array was found, so a reply without one
					// leaves the previous month's rows on screen.
					list.clear();
					list.addAll(li);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(R.string.loading);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
			}
		});
	}
	public void back(View v){
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	public void setTime() {
		// No date-set listener is given; the chosen date is read from the picker in the positive
		// button instead.
		final DatePickerDialog dlg = new DatePickerDialog(
				new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar), null,
				year, month, day);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = dlg.getDatePicker();
						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();
						Calendar c = Calendar.getInstance();
						int yearnow = c.get(Calendar.YEAR);
						int monthnow = c.get(Calendar.MONTH);
						int daynow = c.get(Calendar.DAY_OF_MONTH);
						String Tmonth;
						// Zero-based months 0 to 8 are months 1 to 9 and need a leading zero; the
						// same padding is applied to days below 10.
						if(month<9){
							Tmonth="0"+(month+1);
						}else{
							Tmonth=""+(month+1);
						}
						String Tday;
						if(day<10){
							Tday="0"+day;
						}else{
							Tday=""+day;
						}
						String Tmonthnow;
						if(monthnow<9){
							Tmonthnow="0"+(monthnow+1);
						}else{
							Tmonthnow=""+(monthnow+1);
						}
						String Tdaynow;
						if(daynow<10){
							Tdaynow="0"+daynow;
						}else{
							Tdaynow=""+daynow;
						}
						// Joining year, month and day yields a yyyyMMdd number, e.g. month index 2
						// and day 7 add "0307", so fixed-width fields let plain integer comparison
						// order the dates.
						int selectedDate = Integer.parseInt(year+Tmonth+Tday);
						int currentDate = Integer.parseInt(yearnow+Tmonthnow+Tdaynow);
						// Only today or earlier is accepted; the stored day seeds the picker next
						// time, but the query uses year and month only.
						if(selectedDate<=currentDate){
							ChildCheck_DetailActivity.this.year = year;
							ChildCheck_DetailActivity.this.month = month;
							ChildCheck_DetailActivity.this.day = day;
							setTime = new StringBuilder().append(Integer.toString(year)).append("-").append(Tmonth).toString();
							getStudentMonth(setTime);
						}else{
							Toast.makeText(ChildCheck_DetailActivity.this, "输入的时间不能大于当前时间",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dlg.show();
	}
	/**
	 * Reads the activity's list and child directly, so notifyDataSetChanged after refilling the
	 * list is enough to redraw.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered; otherwise reuses the TextViews
			// cached in the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(ChildCheck_DetailActivity.this).inflate(R.layout.checklistviewitem, null);
				holder.addexam_list_item_name=(TextView) convertView.findViewById(R.id.addexam_list_item_name);
				holder.list_intime=(TextView) convertView.findViewById(R.id.list_intime);
				holder.list_outtime=(TextView) convertView.findViewById(R.id.list_outtime);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.addexam_list_item_name.setText(list.get(position).getDtime()+"  "+child.getBabyname());
			holder.addexam_list_item_name.setVisibility(View.VISIBLE);
			String inString = list.get(position).getAsj();
			String outString = list.get(position).getPsj();
			// Arrival text is expected as a date and a time split by a space; an hour of 15 or
			// later counts as no arrival and shows "未打卡", e.g. "08:05:00" is shown but "16:00:00"
			// is not.
			if(!inString.isEmpty()){
				String[] wordate = inString.split(" ");
				String[] worktime = wordate[1].split(":");
				int hour = Integer.parseInt(worktime[0]);
				if(hour>=15){
					holder.list_intime.setText("未打卡");
				}else{
					holder.list_intime.setText(wordate[1]);
				}
			}else{
				holder.list_intime.setText("未打卡");
			}
			if(!outString.isEmpty()){
				String[] wordate = outString.split(" ");
				String[] worktime = wordate[1].split(":");
				int hour = Integer.parseInt(worktime[0]);
				// For departure the rule is reversed: an hour before 15 shows "未打卡".
				if(hour<15){
					holder.list_outtime.setText("未打卡");
				}else{
					holder.list_outtime.setText(wordate[1]);
				}
			}else{
				holder.list_outtime.setText("未打卡");
			}
			// Listeners are set again on every bind because a recycled row may now stand for a
			// different position.
			holder.list_intime.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!list.get(position).getMinurl().equals("")){
						// Photo URLs are joined by "|", escaped because split takes a regex; the
						// viewer opens at the first one.
						String[] imageUrls = list.get(position).getMinurl().split("\\|");
						startActivity(new Intent(ChildCheck_DetailActivity.this, ShowImageActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("photoUrl", imageUrls)
						.putExtra("index", 0));
						overridePendingTransition(R.anim.zoomin, 0);
					}else{
						Toast.makeText(ChildCheck_DetailActivity.this, "没有打卡图片",Toast.LENGTH_SHORT).show();
					}
				}

			});
			holder.list_outtime.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Departure photos come from Maxurl in the same "|"-joined form.
					if(!list.get(position).getMaxurl().equals("")){
						String[] imageUrls = list.get(position).getMaxurl().split("\\|");
						startActivity(new Intent(ChildCheck_DetailActivity.this, ShowImageActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("photoUrl", imageUrls)
						.putExtra("index", 0));
						overridePendingTransition(R.anim.zoomin, 0);
					}

				}

			});
			return convertView;
		}
		/**
		 * Caches the row's three TextViews so findViewById runs once per inflated row.
		 */
		class ViewHolder{
			TextView addexam_list_item_name;
			TextView list_intime;
			TextView list_outtime;
		}
	}

}
