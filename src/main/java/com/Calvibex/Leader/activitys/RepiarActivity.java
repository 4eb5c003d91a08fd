/*
 * Shows one repair order, received as the serializable intent extra "baoxiu", as the only row of a
 * ListView, and lets the user dispatch it to a repair teacher or change its state. The row's
 * distribute button toggles a panel that getRepiarTeacher fills by POSTing to the service, parsing
 * the teacher list and handing it to showRepiarTeachers. Tapping a listed teacher builds a notice
 * and sends it through paisong. The doornot button toggles a second panel whose two options reach
 * onClick(View) and then updateRepiar. The shared holder field, set by the adapter's getView, is
 * how these methods reach the row's panels, and mHandler turns outcome codes into toasts.
 */
package com.Calvibex.Leader.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.Baoxiu;
import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.Repiarteacher;
import com.Calvibex.Leader.adapter.RepiarGridImageAdapter;
import com.Calvibex.Leader.customer.HeightFixGridView;
import com.Calvibex.Leader.utils.Base64Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 报修详情页面
 */
public class RepiarActivity extends BaseActivity implements OnClickListener {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ListView listview_repiar;
	private MyAdapter adapter;
	private MyAdapter.ViewHolder holder;
	/**
	 * Replaced in onCreate by the order from the intent, which is also the order that paisong and
	 * updateRepiar send the id of.
	 */
	private Baoxiu mRepiar = new Baoxiu();
	/**
	 * Filled in onCreate with exactly one order, so the adapter shows a single row.
	 */
	private List<Baoxiu> repiar = new ArrayList<>(); // 报修信息
	/**
	 * Cleared and refilled on each successful teacher fetch, then read by showRepiarTeachers and
	 * by each teacher view's click listener.
	 */
	private List<Repiarteacher> repiarteachers = new ArrayList<>(); // 报修老师信息
	private CalviBexApp app;
	/**
	 * Comes from the intent extra "type", defaulting to 0; when it is 1 the distribute button only
	 * shows a toast.
	 */
	private int issolve = 0; // 是否已解决
	/**
	 * What codes posted to mHandler, each handled by one case below.
	 */
	protected static final int LOADFAILURE = 9;
	public static final int NO_TEACHERS = 5;
	public static final int STATE_SAVED = 6;
	public static final int STATE_NOT_SAVED = 8;
	/**
	 * Each handled code first dismisses the progress dialog, then shows a toast for that outcome;
	 * unknown codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case STATE_SAVED:
				dismissProgressDialog();
				Toast.makeText(RepiarActivity.this, "状态提交成功", Toast.LENGTH_SHORT).show();
				break;
			case STATE_NOT_SAVED:
				dismissProgressDialog();
				Toast.makeText(RepiarActivity.this, "状态提交失败", Toast.LENGTH_SHORT).show();
				break;
			case NO_TEACHERS:
				dismissProgressDialog();
				Toast.makeText(RepiarActivity.this, "未获取到维修老师信息", Toast.LENGTH_SHORT).show();
				break;
			case LOADFAILURE:
				dismissProgressDialog();
				Toast.makeText(RepiarActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repiar);
		imageLoader = ImageLoader.getInstance();
		// Shows a placeholder while loading and the empty drawable for an empty URI or a failed
		// load, and caches in memory and on disk; RGB_565 uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		listview_repiar = (ListView) findViewById(R.id.listview_repiar);
		adapter = new MyAdapter(this);
		app = (CalviBexApp) getApplication();
		Intent intent = getIntent();
		// A missing "type" extra leaves issolve at 0, so the order counts as unsolved and can be
		// dispatched.
		mRepiar = (Baoxiu) intent.getSerializableExtra("baoxiu");
		issolve = intent.getIntExtra("type", 0);
		repiar.add(mRepiar);
		listview_repiar.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		// Rebuilds the adapter only when it is null; onCreate has normally already set it.
		if (adapter == null) {
			adapter = new MyAdapter(this);
			listview_repiar.setAdapter(adapter);
		}
		super.onResume();
	}

	@Override
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	/**
	 * 设置报修单的图片：多张图片显示为 GridView，否则显示单张图片
	 */
	void setContent(GridView image, ImageView singleImage, int position) {
		// The stored value is Base64-decoded and split on '|' (escaped because split takes a
		// regex), so a decoded "a.jpg|b.jpg" gives two URLs and the grid branch. A value with no
		// '|', including an empty one, gives one element and the single-image branch.
		String[] imageUrls = Base64Util.decodeBase64Img(
				repiar.get(position).getImgurl()).split("\\|");
		if (imageUrls.length == 1) {
			singleImage.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			imageLoader.displayImage(imageUrls[0], singleImage, options);
		} else {
			image.setVisibility(View.VISIBLE);
			singleImage.setVisibility(View.GONE);
			// This local adapter hides the activity's adapter field and only feeds the image grid.
			RepiarGridImageAdapter adapter = new RepiarGridImageAdapter(
					RepiarActivity.this, imageUrls, imageLoader, RepiarActivity.this);
			image.setAdapter(adapter);
		}
	}

	class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return repiar != null ? repiar.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return repiar.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates and looks up the views once per recycled row and keeps them in the tag;
			// note that the holder field is overwritten on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_repiar, null);
				holder.userheader = (ImageView) convertView
						.findViewById(R.id.userheader);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.repiartitle = (TextView) convertView
						.findViewById(R.id.repiartitle);
				holder.repiar_content = (TextView) convertView
						.findViewById(R.id.repiar_content);
				holder.image_gridview = (HeightFixGridView) convertView
						.findViewById(R.id.image_gridview);
				holder.tijiao_time = (TextView) convertView
						.findViewById(R.id.tijiao_time);
				holder.finish_time = (TextView) convertView
						.findViewById(R.id.finish_time);
				holder.single_image = (ImageView) convertView
						.findViewById(R.id.single_image);
				holder.distribute = (Button) convertView
						.findViewById(R.id.distribute);
				holder.doornot = (Button) convertView
						.findViewById(R.id.doornot);
				holder.jiejue = (ImageView) convertView
						.findViewById(R.id.jiejue);
				holder.repiar_send = (LinearLayout) convertView
						.findViewById(R.id.repiar_send);
				holder.repiar_type = (LinearLayout) convertView
						.findViewById(R.id.repiar_type);	
				holder.dynamic_uploadphoto2 = (TextView) convertView
						.findViewById(R.id.dynamic_uploadphoto2);
				holder.dynamic_sendspeech2 = (TextView) convertView
						.findViewById(R.id.dynamic_sendspeech2);
				
				// The two state options are routed by id to the activity's onClick(View).
				holder.dynamic_uploadphoto2.setOnClickListener(RepiarActivity.this);
				holder.dynamic_sendspeech2.setOnClickListener(RepiarActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Baoxiu baoxiu = new Baoxiu();
			baoxiu = repiar.get(position);
			holder.username.setText(baoxiu.getBxuname());
			holder.repiartitle
					.setText(baoxiu.getTitle() + baoxiu.getXinghao());
			holder.repiar_content.setText(baoxiu.getBxintro());
			// Keeps only the text before the first space, so a date-time value shows just its date
			// part; the same applies to the expected finish time below.
			String[] submitTime = baoxiu.getBxtime().split(" ");
			holder.tijiao_time.setText("提交时间：" + submitTime[0]);
			String[] finishTime = baoxiu.getWgtime().split(" ");
			holder.finish_time.setText("期望完成时间：" + finishTime[0]);
			// Progress "3" is shown as finished; "3" is also the state sent by the
			// dynamic_uploadphoto2 option.
			if (baoxiu.getJindu().equals("3")) {
				holder.jiejue.setImageResource(R.drawable.finish);
			} else {
				holder.jiejue.setImageResource(R.drawable.unfinish);
			}
			// Decoded once here so the click listener can split it into the full URL list.
			final String url = Base64Util.decodeBase64Img(baoxiu.getImgurl());
			holder.single_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] imageUrls = url.split("\\|");
					// 启动图片浏览器
					Intent intent = new Intent(RepiarActivity.this,
							ShowImageActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The viewer gets every URL of the order and opens at the first one.
					intent.putExtra("photoUrl", imageUrls).putExtra("index", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.zoomin, 0);
				}
			});
			if (issolve == 1) {
				holder.distribute.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(RepiarActivity.this, "已解决,不可派单",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				holder.distribute.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dispatch panel and the state panel are never open together: opening
						// this one hides the other and starts a new teacher fetch, and a second
						// tap just closes it.
						if (holder.repiar_send.getVisibility() == View.VISIBLE) {
							holder.repiar_send.setVisibility(View.GONE);
						} else {
							holder.repiar_send
									.setVisibility(View.VISIBLE);
							holder.repiar_type.setVisibility(View.GONE);
							getRepiarTeacher();
						}
					}
				});
			}
			holder.doornot.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opening the state panel closes the dispatch panel; a second tap closes it
					// again.
					if (holder.repiar_type.getVisibility() == View.VISIBLE) {
						holder.repiar_type.setVisibility(View.GONE);
					} else {
						holder.repiar_type.setVisibility(View.VISIBLE);
						holder.repiar_send.setVisibility(View.GONE);
					}
				}
			});

			imageLoader.displayImage(baoxiu.getImageurl(), holder.userheader,
					options);
			// Chooses between the grid and the single image for this row's pictures.
			setContent(holder.image_gridview, holder.single_image, position);
			return convertView;
		}

		class ViewHolder {
			TextView username, repiartitle, repiar_content, tijiao_time,
					finish_time; // 用户名、标题、报修内容、提交时间、完成时间
			Button distribute, doornot; // 派单、是否解决
			ImageView jiejue, userheader, single_image; // 是否已解决、头像、单张图片
			LinearLayout repiar_send, repiar_type; // 派单老师列表，已解决或未解决
			HeightFixGridView image_gridview;
			TextView dynamic_uploadphoto2, dynamic_sendspeech2;
		}

	}

	@Override
	public void onClick(View v) {
		// Sends state "3" or "1" for the order and hides the panel right away, without waiting for
		// the server's answer.
		switch (v.getId()) {
		case R.id.dynamic_uploadphoto2 :
			updateRepiar("3");
			holder.repiar_type.setVisibility(View.GONE);
			break;
		case R.id.dynamic_sendspeech2 :
			updateRepiar("1");
			holder.repiar_type.setVisibility(View.GONE);
			break;
		default :
			break;
		}
	}

	/**
	 * 在派单点击事件下添加获取维修老师信息 传递参数为 comid,synnum
	 */
	public void getRepiarTeacher() {

		// synnum is the company id and password joined by '|', the same form every request in this
		// class uses.
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app2016.service.example/LBBService.asmx/GetZpCont", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mHandler.sendEmptyMessage(LOADFAILURE); // 加载失败
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Keeps the text between the first '{' and the last '}', then from the
						// first '['; for {"list":[{"a":1}]} this yields [{"a":1}], which Gson
						// reads as a list of teachers.
						result = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (result.indexOf("[") != -1) {
							result = result.substring(result.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Repiarteacher>>() {
							}.getType();
							List<Repiarteacher> repiarteacher = new ArrayList<>();
							repiarteacher = gson
									.fromJson(result, type);
							repiarteachers.clear();
							repiarteachers.addAll(repiarteacher);
							showRepiarTeachers();
						} else {
							// A body without '[' is treated as having no teachers.
							mHandler.sendEmptyMessage(NO_TEACHERS);
						}
					}
				});
		// Runs before the request completes, so it draws whatever list the previous fetch left
		// (empty on the first tap); the success callback redraws with fresh data.
		showRepiarTeachers();
	}

	/**
	 * 将获取到的老师信息 加载视图
	 */
	public void showRepiarTeachers() {
		// Removing index 0 count times clears every child view the panel held before.
		int count = holder.repiar_send.getChildCount();
		for (int index = 0; index < count; index++) {
			holder.repiar_send.removeViewAt(0);
		}
		for (int n = 0; n < repiarteachers.size(); n++) {
			// Each teacher becomes one centered row showing name and mobile joined together; text
			// size 14 is in sp, padding 10 is in pixels.
			TextView teacherView = new TextView(this);
			holder.repiar_send.addView(teacherView);
			teacherView.setText(repiarteachers.get(n).getTruename()
					+ repiarteachers.get(n).getMobile());
			LayoutParams textparams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			teacherView.setTextSize(14);
			teacherView.setPadding(0, 10, 0, 10);
			teacherView.setTextColor(getResources().getColor(R.color.black));
			teacherView.setLayoutParams(textparams);
			teacherView.setGravity(Gravity.CENTER); // 设置居中
			// Copied into a final local so the listener dispatches to the teacher of its own row.
			final int index = n;
			teacherView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only acts while the panel is open, and closes it before sending, so one tap
					// sends one notice.
					if (holder.repiar_send.getVisibility() == View.VISIBLE) {
						holder.repiar_send.setVisibility(View.GONE);
						// 发送给维修老师的内容：标题+型号+内容+期望完成日期+维修地点
						Calendar time = Calendar.getInstance();
						int YY = time.get(Calendar.YEAR);
						int MM = time.get(Calendar.MONTH) + 1;
						int DD = time.get(Calendar.DAY_OF_MONTH);
						int HH = time.get(Calendar.HOUR_OF_DAY);
						int mm = time.get(Calendar.MINUTE);
						int SS = time.get(Calendar.SECOND);
						int Mi = time.get(Calendar.MILLISECOND);
						String ti = YY + "-" + MM + "-" + DD + " " + HH + ":"
								+ mm + ":" + SS + ":" + Mi;
						// The deadline in the notice is the first space-separated part of the
						// order's expected finish time.
						String[] str = null;
						if (null != mRepiar.getWgtime()) {
							str = mRepiar.getWgtime().split(" ");
						}
						String content = "[报修派单通知]  " + mRepiar.getTitle()
								+ mRepiar.getXinghao() + mRepiar.getBxintro()
								+ "请务必在" + str[0] + "日之前前往"
								+ mRepiar.getDizhi() + "进行维修!";
						// Sends the teacher's uid as receiver, with the teacher's mobile and name
						// recorded on the order.
						paisong(repiarteachers.get(index).getUid(), content
								, repiarteachers.get(index).getMobile()
								, repiarteachers.get(index).getTruename());
					}
				}
			});
		}
	}

	/**
	 * 报修通知发送 参数： synnum comid id （报修ID） zpname （维修老师） zpmobile （老师电话）
	 * rid （接收方UID） sid（发送方UID） sname（发送方用户名） scontent（发送内容）
	 */
	public void paisong(final String teacherUid, String scontent,
			final String zpmobile, final String zpname) {
		// Records the assignment for this order id and sends the notice text from the current
		// user's uid and name to the teacher's uid.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", mRepiar.getId());
		params.addBodyParameter("zpname", zpname);
		params.addBodyParameter("zpmobile", zpmobile);
		params.addBodyParameter("rid", teacherUid);
		params.addBodyParameter("sid", app.getUid());
		params.addBodyParameter("sname", app.getUname());
		params.addBodyParameter("scontent", scontent);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app2016.service.example/LBBService.asmx/UpdateBaoXiuZp", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(RepiarActivity.this, "派送失败，请重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("======：" + result);
						// Skips past the second '>' and reads up to the next '<'; for <?xml
						// version="1.0"?><string>1</string> this gives "1".
						result = result.substring(result.indexOf(">",
								result.indexOf(">") + 1) + 1);
						String flag = result
								.substring(0, result.indexOf("<"));
						// "1" means the teacher was notified and "0" means it failed; any other
						// value shows nothing.
						if (flag.equals("1")) {
							Toast.makeText(RepiarActivity.this, "已通知对方",
									Toast.LENGTH_SHORT).show();
						} else if (flag.equals("0")) {
							Toast.makeText(RepiarActivity.this, "派送失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * 更新报修内容状态
	 * comid synnum int id state
	 * @param state
	 */
	public void updateRepiar(String state) {
		// Sends the new state for the current order; the doornot panel's options call this with
		// "3" or "1".
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid",app.getComid() );
		params.addBodyParameter("state", state);
		params.addBodyParameter("id", mRepiar.getId());
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app2016.service.example/LBBService.asmx/UpdateBaoXiuState", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
							super.onStart();
							// The dialog opened here is closed by mHandler in every case it
							// handles.
							showProgressDialog(R.string.loading);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mHandler.sendEmptyMessage(LOADFAILURE); // 加载失败
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("======："+result);
						// Same parsing as in paisong: the text between the second '>' and the next
						// '<' is the result flag.
						result = result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
						String flag = result.substring(0,result.indexOf("<"));
						// "1" and "0" become STATE_SAVED and STATE_NOT_SAVED; any other value
						// posts no message.
						if(flag.equals("1")){
							mHandler.sendEmptyMessage(STATE_SAVED);
						}else if(flag.equals("0")){
							mHandler.sendEmptyMessage(STATE_NOT_SAVED);
						}
					}
				});
		
	}

}
