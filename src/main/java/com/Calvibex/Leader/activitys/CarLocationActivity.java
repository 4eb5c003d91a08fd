/*
 * Shows the live position of one chosen school car on a Baidu map. onCreate wires the views and
 * map, then init builds the polling task and starts one Timer that fetches the chosen car's
 * position every 4 s and posts a redraw every 1 s. The company's car list is fetched once and
 * offered in a single-choice dialog that sets the chosen id. Timer threads never touch views
 * directly: they send message codes to handler, which runs updateLoc, shows the list or closes the
 * dialog on the thread that built the activity. The chosen car id and name are static, so they
 * carry over to later instances of this screen.
 */
package com.Calvibex.Leader.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.SchoolCar;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class CarLocationActivity extends BaseActivity implements
		OnClickListener {

	private static String TAG = "CarLocationActivity";

	// 当前选择的校车
	private static String CHOICECARID = "-1";
	/**
	 * Together with CHOICECARID, "-1" means no car is chosen: the poll then sends no request and
	 * init fetches the list at start. Being static, a choice stays selected when the screen is
	 * opened again in the same process.
	 */
	private static String CHOICECARNAME = "...";

	private CalviBexApp app;

	// 控件
	private ImageView back;
	private ImageView reset;
	private TextView selectcar;
	private TextView carname;

	// 地图
	MapView mMapView;
	BaiduMap mBaiduMap;
	private AlertDialog dialog_selectschoolcar;

	// 更新数据接口
	private String GETALLCARBYCOMID = "https://kaoqinapp.service.example/AppService.asmx/GetAllCarByComid";

	// 变量
	private double latitude = 39.915820;// y
	/**
	 * Marker position shown on the map, starting at a fixed point; updateLoc moves it toward the
	 * polled car coordinates, so it can trail the car rather than equal it.
	 */
	private double longitude = 116.395070;// x

	/**
	 * Message codes: 1 shows the car list dialog, with obj the string "true" or "false" for
	 * auto-closing; 2 closes the dialog; 3 runs updateLoc. Created in a field initializer, it is
	 * bound to the thread constructing the activity, so Timer threads reach the map and dialog
	 * only through it.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:// 显示校车列表列表
				dismissProgressDialog();
				// obj is compared as a string because getSchoolCarList stores Boolean.toString of
				// the flag.
				showSchoolCars(schoolcarlist, msg.obj.equals("true"));
				break;

			case 2:// 关闭对话框
				dialog_selectschoolcar.dismiss();
				break;

			case 3:// 更新地图点
				updateLoc();
				break;

			}
			super.handleMessage(msg);
		}
	};

	// 地图
	private boolean isSetMiddle = true;
	MyLocationData mydata;
	LatLng point;
	BitmapDescriptor bitmap;
	OverlayOptions option;

	// 校车信息
	private List<SchoolCar> schoolcarlist = new ArrayList<SchoolCar>();
	/**
	 * Latest position reply for the chosen car, replaced by the poll callback and read by
	 * updateLoc each time message 3 is handled.
	 */
	private SchoolCar carinfo = new SchoolCar();

	// 校车信息
	private Gson gson = new Gson();
	private Type type = new TypeToken<List<SchoolCar>>() {
	}.getType();
	HttpUtils httputils = new HttpUtils();
	/**
	 * Separate client for the 4-second poll; init gives it a 1000 ms cache expiry, shorter than
	 * the poll period, so repeated GETs of the same URL are fetched again.
	 */
	HttpUtils pollHttputils = new HttpUtils(2000);
	String url_schoolcarlist = "";

	/**
	 * Parallel arrays rebuilt by showSchoolCars: index i holds the name shown in the dialog and
	 * the id stored when row i is chosen.
	 */
	String[] array_carname;
	String[] array_carid;

	private Timer timer;
	private TimerTask timertask;
	/**
	 * Set while a poll request is in flight, so the poll task skips a tick instead of sending a
	 * second request; the no-car path, failure, success and the outer exception handler each clear
	 * it.
	 */
	private boolean isrunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK has to be initialized before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_carlocation);

		app = ((CalviBexApp) getApplication());

		back = (ImageView) findViewById(R.id.back);
		reset = (ImageView) findViewById(R.id.reset);
		selectcar = (TextView) findViewById(R.id.selectcar);
		carname = (TextView) findViewById(R.id.carname);

		back.setOnClickListener(this);
		reset.setOnClickListener(this);
		selectcar.setOnClickListener(this);

		carname.setText(CHOICECARNAME);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		init();
	}

	private void init() {
		url_schoolcarlist = GETALLCARBYCOMID + "?comid=" + app.getComid()
				+ "&carid=0";
		pollHttputils.configCurrentHttpCacheExpiry(1000);
		timertask = new TimerTask() {
			@Override
			public void run() {
				if (!isrunning) {
					try {
						isrunning = true;
						if (CHOICECARID.equals("-1")) {
							isrunning = false;
						} else {
							String url = GETALLCARBYCOMID + "?comid="
									+ app.getComid() + "&carid=" + CHOICECARID;
							pollHttputils.send(HttpMethod.GET, url, null,
									new RequestCallBack<String>() {
										@Override
										public void onFailure(HttpException arg0,
												String arg1) {
											Log.e(TAG, "定位校车失败！");
											isrunning = false;
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											try {
												String result = responseInfo.result;
												// The reply is checked for "[" first, then
												// unwrapped: text between the first "{" and the last
												// "}" is kept, then everything from the first "["
												// on, so a body like {"d":[{...}]} becomes [{...}]
												// for Gson. Only the first car is used; an empty
												// array throws and is logged, leaving the previous
												// carinfo.
												if (result.contains("[")) {
													result = result
															.substring(
																	result
																			.indexOf("{") + 1,
																	result.lastIndexOf("}"));
													result = result
															.substring(result
																	.indexOf("["));
													carinfo = (gson
															.<List<SchoolCar>>fromJson(
																	result, type))
															.get(0);
													// Redraws at once as well as on the 1-second tick.
													handler.sendEmptyMessage(3); // 更新地图点
												} else {
													Log.e(TAG, "无校车位置信息！");
												}
											} catch (Exception e) {
												Log.e(TAG, "获取校车当前位置错误："
														+ e.toString());
											}
											isrunning = false;
										}
									});
						}
					} catch (Exception e) {
						Log.e(TAG, "获取校车当前位置错误：" + e.toString());
						isrunning = false;
					}
				}
			}
		};

		// point and bitmap must exist before the first redraw message arrives.
		point = new LatLng(latitude, longitude);
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

		// getNowLocation creates timer, so it must run before timer.scheduleAtFixedRate below,
		// which reuses that Timer for the 1-second redraw.
		getNowLocation(); // 定时获取校车位置

		// With no car chosen, the list is fetched at start and its dialog opens when the reply
		// arrives; false keeps the dialog open until dismissed and shows a toast on an empty
		// reply.
		if (CHOICECARID.equals("-1")) {
			getSchoolCarList(false); // 获取校车列表
		}

		// 定时更新地图点
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(3); // 更新地图点
			}
		}, 1000, 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops both tasks, and removing pending code-3 messages keeps
		// updateLoc from drawing after mMapView.onDestroy.
		if (timer != null) {
			timertask.cancel();
			timer.cancel();
			timer = null;
			handler.removeMessages(3);
		}
		mMapView.onDestroy();
		app = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to follow the activity lifecycle, so onResume, onPause and onDestroy are
		// forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	// 更新地图点：距离超过约1公里时直接跳转，否则逐步靠近
	public void updateLoc() {
		// Degree offsets become km at 111 km per degree, longitude scaled by cos(latitude). E.g.
		// from 39.9158 a car at 39.9258 is 0.01 × 111 = 1.11 km away, so the marker jumps and
		// recentres; a car 0.005° away (0.555 km) is approached by a fifth of the gap per call,
		// 0.001° on the first tick. If a coordinate cannot be parsed, the marker is redrawn where
		// it is.
		try {
			if (Math.abs(Double.valueOf(carinfo.getLongitude()) - longitude)
					* 111 * Math.cos(Math.toRadians(latitude)) > 1
					|| Math.abs(Double.valueOf(carinfo.getLatitude()) - latitude)
							* 111 > 1) {
				latitude = Double.valueOf(carinfo.getLatitude());
				longitude = Double.valueOf(carinfo.getLongitude());
				isSetMiddle = true;
			} else {
				longitude += (Double.valueOf(carinfo.getLongitude()) - longitude) / 5;
				latitude += (Double.valueOf(carinfo.getLatitude()) - latitude) / 5;
			}
			locInMiddle();
			markPointOverlay();
		} catch (Exception e) {
			markPointOverlay();
		}
	}

	/**
	 * 绘制校车地点
	 */
	private void markPointOverlay() {
		// Clearing before adding leaves only the new marker, so the marker moves by being re-added
		// each second.
		point = new LatLng(latitude, longitude);
		option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.clear();
		mBaiduMap.addOverlay(option);
	}

	private void markPoint() {
		mydata = new MyLocationData.Builder().latitude(latitude)
				.longitude(longitude).build();
		mBaiduMap.setMyLocationData(mydata);
	}

	/**
	 * 把校车位置居中
	 */
	private void locInMiddle() {
		// The flag makes recentring one-shot: a jump, a new car choice or the reset button raises
		// it, so the map pans once instead of following each small step.
		if (isSetMiddle) {
			isSetMiddle = false;
			LatLng ll = new LatLng(latitude, longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case 4:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out); // 滑动退出动画
			break;

		case R.id.selectcar:
			// Message 1 and the failure path dismiss this progress dialog.
			showProgressDialog(R.string.loading);
			getSchoolCarList(false); // 获取校车列表
			break;

		case R.id.reset:
			isSetMiddle = true;
			locInMiddle();
			break;
		}
	}

	/**
	 * 获取校车
	 */
	private void getSchoolCarList(final boolean isautodis) {
		// The list is fetched once per activity instance and then reused, a cached list going
		// straight to message 1.
		if (schoolcarlist.size() > 0) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = Boolean.toString(isautodis);
			handler.sendMessage(msg); // 显示校车列表
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					httputils
							.send(HttpMethod.GET, url_schoolcarlist, null,
									new RequestCallBack<String>() {
										@Override
										public void onFailure(
												HttpException arg0, String arg1) {
											Log.e(TAG, "获取校车信息失败！");
											dismissProgressDialog();
											Toast.makeText(
													CarLocationActivity.this,
													"获取校车信息失败！",
													Toast.LENGTH_SHORT).show();
										}

										@SuppressWarnings("unchecked")
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											// Same unwrapping as the poll reply, but the outer
											// braces are stripped before checking for "[".
											result = result.substring(
													result.indexOf("{") + 1,
													result.lastIndexOf("}"));
											if (result.contains("[")) {
												result = result
														.substring(result
																.indexOf("["));
												ArrayList<SchoolCar> list = (ArrayList<SchoolCar>) gson
														.<List<SchoolCar>> fromJson(
																result, type);
												schoolcarlist.addAll(list);
												Message msg = Message.obtain();
												msg.what = 1;
												msg.obj = Boolean
														.toString(isautodis);
												handler.sendMessage(msg); // 显示校车列表
											} else {
												if (!isautodis) {
													Log.e(TAG, "无校车信息！");
													dismissProgressDialog();
													Toast.makeText(
															CarLocationActivity.this,
															"无校车信息！",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									});
				}
			});

		}
	}

	/**
	 * 显示校车列表信息
	 */
	private void showSchoolCars(List<SchoolCar> list, final boolean isautodis) {
		// A null or empty list shows nothing.
		if (list != null && list.size() > 0) {
			array_carname = new String[list.size()];
			array_carid = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array_carname[i] = list.get(i).getCarname();
				array_carid[i] = list.get(i).getId();
			}
			// Checks that the stored id still exists as a whole id: ids 3 and 12 give "[3,12]",
			// and the pattern for 12 needs a non-digit on each side, which "," and "]" provide,
			// while id 2 does not match inside "12".
			String s = Arrays.toString(array_carid).replace(" ", "");
			String matcher = ".*\\D{1}" + CHOICECARID + "\\D{1}.*";
			boolean isListed;
			int checkedID = 0;
			isListed = s.matches(matcher);
			// If the stored id is gone, the choice is reset so the poll stops; row 0 is then shown
			// checked, but nothing is selected until a row is tapped.
			if (CHOICECARID.equals("-1") || !isListed) {
				CHOICECARID = "-1";
			} else {
				for (int i = 0; i < array_carid.length; i++) {
					if (CHOICECARID.equals(array_carid[i].trim())) {
						checkedID = i;
						break;
					}
				}
			}
			Builder builder = new AlertDialog.Builder(CarLocationActivity.this);
			builder.setTitle("请选择：");
			builder.setSingleChoiceItems(array_carname, checkedID,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Setting CHOICECARID makes the next poll tick request this car, and
							// isSetMiddle makes the map recentre on its first position.
							CHOICECARID = array_carid[which].trim();
							CHOICECARNAME = array_carname[which].trim();
							carname.setText(CHOICECARNAME);
							isSetMiddle = true;
							// 关闭对话框
							handler.sendEmptyMessage(2);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 关闭对话框
							handler.sendEmptyMessage(2);
						}
					});
			// Returning false leaves key handling, such as Back closing the dialog, to the
			// dialog's default behaviour.
			builder.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return false;
				}
			});
			dialog_selectschoolcar = builder.create();
			dialog_selectschoolcar.show();

			// With isautodis the dialog closes itself after 4 s through message 2 from a
			// background thread.
			if (isautodis) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
						}
						handler.sendEmptyMessage(2); // 关闭对话框
					}
				}).start();
			}

		}
	}

	public void getNowLocation() {
		// 周期性执行
		timer = new Timer();
		// First poll after 500 ms, then every 4000 ms; ticks that fire while a request is still
		// pending are skipped by the isrunning flag.
		timer.scheduleAtFixedRate(timertask, 500, 4000);
	}

}
