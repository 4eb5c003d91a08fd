/*
 * Lets the user pick a date and enter three meals, then posts them as one recipe record. initViews
 * shows today's date and weekday, onClick routes taps to the date picker, posting or closing, and
 * initStart rewrites the shared time and week labels when a date is chosen. insertFood reads the
 * time label, so the posted date is today unless a date was picked. The server's XML reply is cut
 * down to its inner text, and only "1" counts as success.
 */
package com.Calvibex.Leader.activitys;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 食谱界面
 * 
 */
public class MakeFoodActivity extends BaseActivity implements View.OnClickListener {

	private TextView postFood;//发布
	private CalviBexApp app;
	private ImageView ffback;//返回
	private LinearLayout ll_time;
	private TextView time;//选择时间
	private TextView week;//星期
	private EditText et_food;//内容
	private EditText et_food2;//内容
	private EditText et_food3;//内容
	/**
	 * format makes the yyyy-MM-dd text shown in time and parses it back; format2 gives the full
	 * weekday name for the default locale.
	 */
	private SimpleDateFormat format,format2;//日期格式
	private Date curDate;

	/**
	 * Set only by the date picker; posting reads the time label instead, which holds either
	 * today's date or this value.
	 */
	private String starttime;// 选择的日期
	private LinearLayout ll_wk;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makefood);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){

		app = (CalviBexApp) this.getApplication();

		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_wk = (LinearLayout) findViewById(R.id.ll_wk);
		postFood = (TextView) findViewById(R.id.postFood);
		ffback = (ImageView) findViewById(R.id.ffback);

		postFood.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ffback.setOnClickListener(this);
		ll_wk.setOnClickListener(this);

		time = (TextView) findViewById(R.id.time);
		week = (TextView) findViewById(R.id.week);
		et_food = (EditText) findViewById(R.id.et_food);
		et_food2 = (EditText) findViewById(R.id.et_food2);
		et_food3 = (EditText) findViewById(R.id.et_food3);
		curDate = new Date(System.currentTimeMillis());
		format = new SimpleDateFormat("yyyy-MM-dd");
		format2 = new SimpleDateFormat("EEEE");

		time.setText(format.format(curDate));
		week.setText(format2.format(curDate));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ffback:
				// The slide animation is applied right after finish so the closing transition
				// replaces the default one.
				MakeFoodActivity.this.finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
				break;
			case R.id.ll_time:
				initStart();
				break;
			case R.id.postFood:
				insertFood();
				break;
			default:
				break;
		}
	}

	/**
	 * 日期选择弹出框
	 */
	private void initStart() {
		// The dialog always opens on today's date, not on a date picked earlier.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(
				this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, so index 2 becomes month 3 before
						// formatting.
						monthOfYear = monthOfYear + 1;

						// Zero-pads single-digit months and days, e.g. month 3, day 5 gives
						// "-03-05", so the text matches the yyyy-MM-dd pattern.
						if(monthOfYear > 0 && monthOfYear < 10 && dayOfMonth > 0 && dayOfMonth < 10){
							starttime = year + "-" + "0" + monthOfYear + "-" + "0" + dayOfMonth;
						} else if(monthOfYear > 0 && monthOfYear < 10 && dayOfMonth >= 10){
							starttime = year + "-" + "0" + monthOfYear + "-" + dayOfMonth;
						} else if(monthOfYear >= 10 && dayOfMonth > 0 && dayOfMonth < 10){
							starttime = year + "-" + monthOfYear + "-" + "0" + dayOfMonth;
						} else {
							starttime = year + "-" + monthOfYear + "-" + dayOfMonth;
						}

						time.setText(starttime);
						try {
							// The weekday is derived by parsing the padded string with format, so
							// this depends on the padding above.
							week.setText(format2.format(new Date(format.parse(starttime).getTime())));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, mYear,mMonth,mDay);
		dialog.show();
	}

	/**
	 * 上传食谱信息
	 */
	private void insertFood(){
		// Only the breakfast field is required; the lunch and dinner fields may be empty.
		if("".equals(et_food.getText().toString())){
			ToastUtil.showText(getApplicationContext(), "食谱信息不能为空！");
		}else{

			showProgressDialog(R.string.uploading);

			RequestParams params = new RequestParams();
			// 添加请求参数
			params.addBodyParameter("date", time.getText().toString());// 日期
			params.addBodyParameter("uname",app.getUname());// 账号
			params.addBodyParameter("comid",app.getComid());
			// All three meals go in one field, each prefixed with its label; the two extra content
			// fields are sent empty.
			params.addBodyParameter("content", "早餐:" + et_food.getText().toString() +"午餐:" + et_food2.getText().toString() +"晚餐:" + et_food3.getText().toString());// 食谱信息
			params.addBodyParameter("content2", "");// 空
			params.addBodyParameter("content3", "");// 空
			params.addBodyParameter("synnum", app.getComid() + "," +  app.getPassword());

			HttpUtils httpUtils = new HttpUtils();
			// The request runs asynchronously; both callbacks close the progress dialog shown
			// above.
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/LBBService.asmx/InsertSmsRecipe0509", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(MakeFoodActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					String str = "";
					try {
						// 取出 XML 响应中内层元素的文本
						result = result.substring(result.indexOf(">")+1);
						result = result.substring(result.indexOf(">")+1);
						str = result.substring(0, result.lastIndexOf("<"));
					} catch (Exception e) {
					}

					// Any other text, including an empty str after a failed cut, shows the
					// duplicate-date message.
					if(str.equals("1")){
						Toast.makeText(MakeFoodActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MakeFoodActivity.this, "同一天的信息不可用重复添加哦！", Toast.LENGTH_SHORT).show();
					}
					dismissProgressDialog();
				}
			});
		}
	}
}
