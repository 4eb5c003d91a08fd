/*
 * Collects the settings for a publication (a type or a class, a comment toggle and a reader
 * restriction) before handing off to DetailPublishInfo. The "type" extra selects the mode in
 * initViews. Modes 1 and 4 fetch a type list from one of two config endpoints and hide the class
 * row. Modes 2 and 3 fix the type label and use the class list that onCreate always requests. Both
 * network callbacks fill the lists and name arrays that initDialog later reads, so each picker
 * offers only what its callback has stored. Tapping startNews checks that the mode's required ID
 * is set, bundles the choices, opens the publish screen and finishes.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.Classes;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.NewsType;
import com.Calvibex.Leader.utils.ToastUtil;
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
import java.util.List;

public class AttributeActivity2 extends Activity implements View.OnClickListener {

	/**
	 * Supplies the comid, password and uid used in every request.
	 */
	private CalviBexApp app;
	private ImageView back;
	private TextView newsType, classes, startNews;
	private RelativeLayout layout_newsType,popWindow, layout_classes,
			commentLayout;
	/**
	 * Name arrays run parallel to typeList and classList, so a picked index addresses both;
	 * initDialog tells the two pickers apart by comparing the array reference with newsTypeNames.
	 */
	private String[] newsTypeNames;
	private String[] classNames;
	private List<NewsType> typeList;
	private List<Classes> classList;
	/**
	 * Mode taken from the intent; it decides which list is fetched and which ID startNews
	 * requires.
	 */
	private int types;
	/**
	 * typeID and classid stay null until a response or a picker sets them, and startNews refuses
	 * to continue while the one its mode needs is null; showflag is the reader restriction code
	 * "0" to "3" set by ll1 to ll4.
	 */
	private String typeID, classid, showflag = "0";
	// 评论开关
	private ImageView comment, iv_no, iv_Teacher, iv_Parent, iv_Both;
	/**
	 * Toggles between 1 and 2 on each tap of the comment image and is sent as a string.
	 */
	private int canComment = 1;
	private LinearLayout ll1, ll2, ll3, ll4;
	private TextView commentType, tv1, title;
	private Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attribute2);
		// Falls back to mode 1 (type list, no class row) when the extra is absent.
		types = getIntent().getIntExtra("type", 1);
		initViews();
		getClasses();
	}

	private void initViews() {
		display = getWindowManager().getDefaultDisplay();
		app = (CalviBexApp) this.getApplication();
		back = (ImageView) findViewById(R.id.bbback);
		layout_newsType = (RelativeLayout) findViewById(R.id.layout_newsType);
		popWindow=(RelativeLayout) findViewById(R.id.popWindow);
		layout_classes = (RelativeLayout) findViewById(R.id.layout_classes);
		commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
		newsType = (TextView) findViewById(R.id.newsType);
		comment = (ImageView) findViewById(R.id.comment);
		classes = (TextView) findViewById(R.id.classes);
		startNews = (TextView) findViewById(R.id.startNews);
		commentType = (TextView) findViewById(R.id.commentType);
		tv1 = (TextView) findViewById(R.id.textView1);
		title = (TextView) findViewById(R.id.title);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);

		iv_no = (ImageView) findViewById(R.id.iv_no);
		iv_Teacher = (ImageView) findViewById(R.id.iv_teacher);
		iv_Parent = (ImageView) findViewById(R.id.iv_parent);
		iv_Both = (ImageView) findViewById(R.id.iv_both);
		layout_newsType.setOnClickListener(this);
		popWindow.setOnClickListener(this);
		layout_classes.setOnClickListener(this);
		comment.setOnClickListener(this);
		startNews.setOnClickListener(this);
		newsType.setOnClickListener(this);
		classes.setOnClickListener(this);
		back.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);

		typeList = new ArrayList<NewsType>();
		classList = new ArrayList<Classes>();
		// Any mode other than 1 to 4 leaves both rows as laid out and fetches no type list.
		if (types == 1) {
			layout_classes.setVisibility(View.GONE);
			getNewsType("https://api.service.example/AppService.asmx/GetConfig_New");
		} else if (types == 2) {
			newsType.setText("班级新闻");
			layout_newsType.setClickable(false);
		} else if (types == 3) {
			newsType.setText("教学内容");
			layout_newsType.setClickable(false);
		} else if (types == 4) {// 食谱设置
			title.setText("食谱设置");
			tv1.setText("食谱类型");
			startNews.setText("开始编辑食谱");
			getNewsType("https://api.service.example/AppService.asmx/GetConfig_Book");
			layout_classes.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens a single-choice list with index 0 preselected; the chosen index reads the matching
	 * entry of typeList or classList, which copies its label into the row and stores its ID.
	 */
	private void initDialog(final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This is a reference comparison, so any array other than the current
						// newsTypeNames object goes to the class branch.
						if (items == newsTypeNames) {
							newsType.setText(typeList.get(which).getType());
							typeID = typeList.get(which).getID();
						} else {
							classes.setText(classList.get(which).getClassname());
							classid = classList.get(which).getClassid();
						}

						dialog.dismiss();
					}
				});

		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * 获取新闻类别
	 */
	private void getNewsType(String url) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("comid", app.getComid());
		p.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, p,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A reply without "[" is ignored, leaving typeID null.
						if (result.indexOf("[") != -1) {
							try {
								// Keeps the text between the first "{" and the last "}", then
								// everything from the first "[" on; for x{"d":[...]} this yields
								// [...].
								String str = result.substring(
										result.indexOf("{") + 1,
										result.lastIndexOf("}"));
								String jsonString = str.substring(str
										.indexOf("["));
								Gson gson = new Gson();
								Type type = new TypeToken<List<NewsType>>() {
								}.getType();
								List<NewsType> list = gson.fromJson(jsonString,
										type);
								// Appends instead of replacing; getNewsType runs once per
								// onCreate, so entries are not duplicated.
								typeList.addAll(list);
								newsTypeNames = new String[list.size()];
								for (int i = 0; i < list.size(); i++) {
									newsTypeNames[i] = list.get(i).getType()
											.toString();
								}
								// Selects the first type by default; an empty list makes get(0)
								// throw, which the catch below turns into the empty-type toast.
								newsType.setText(typeList.get(0).getType());
								typeID = typeList.get(0).getID();
							} catch (Exception e) {
								// Any parse error or an empty list ends here, with no type
								// selected.
								ToastUtil.showText(getApplicationContext(),
										"新闻类型为空");
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Runs in every mode and fills classList and classNames from the GetClass reply.
	 */
	private void getClasses() {
		RequestParams p = new RequestParams();
		p.addBodyParameter("comid", app.getComid());
		p.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/AppService.asmx/GetClass", p,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("TAG", "exception:" + error.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Returns when there is no "{" (both indexes are -1) or when the last "}"
						// comes before the first "{", so the substring below cannot fail.
						if (result.lastIndexOf("}") <= result.indexOf("{")) {
							return;
						}
						String str = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						// Without "[" nothing is parsed and classNames stays null.
						if (str.indexOf("[") != -1) {
							String jsonString = str.substring(str.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Classes>>() {
							}.getType();
							List<Classes> list = null;
							// A parse error is swallowed and list stays null, so classNames is
							// built from the current classList, possibly as an empty array.
							try {
								list = gson.fromJson(jsonString, type);
							} catch (Exception e) {
							}

							if (list != null) {
								classList.addAll(list);
							}
							classNames = new String[classList.size()];
							for (int i = 0; i < classList.size(); i++) {
								// Stamps each class with the current uid while collecting names.
								classList.get(i).setUid(app.getUid());
								classNames[i] = classList.get(i).getClassname();
							}
							// With no classes, classid stays null, so startNews refuses to
							// continue in modes 2 and 3.
							if (!classList.isEmpty()) {
								classes.setText(classList.get(0).getClassname());

								classid = classList.get(0).getClassid();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbback:
			finish();
			// Plays the slide-back animation for the closing activity.
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.layout_newsType:
			initDialog(newsTypeNames);
			break;
		// The image swaps with the value: close3 for 2, open3 for 1.
		case R.id.comment:
			if (canComment == 1) {
				comment.setImageResource(R.drawable.close3);
				canComment = 2;
			} else {
				comment.setImageResource(R.drawable.open3);
				canComment = 1;
			}
			break;
		// Shows or hides the panel holding the four reader options.
		case R.id.popWindow:
			if (commentLayout.getVisibility()==View.GONE) {
				commentLayout.setVisibility(View.VISIBLE);
			}else {
				commentLayout.setVisibility(View.GONE);
			}
			break;
		// ll1 to ll4 behave as a radio group: clearSelect resets all four markers, then the tapped
		// one is marked and its code and label are stored.
		case R.id.ll1:
			clearSelect();
			iv_no.setImageResource(R.drawable.selected);
			showflag = "0";
			commentType.setText("无限制");
			
			break;
		case R.id.ll2:
			clearSelect();
			iv_Teacher.setImageResource(R.drawable.selected);
			showflag = "1";
			commentType.setText("教师阅读");
			break;
		case R.id.ll3:
			clearSelect();
			iv_Parent.setImageResource(R.drawable.selected);
			showflag = "2";
			commentType.setText("家长阅读");
			break;
		case R.id.ll4:
			clearSelect();
			iv_Both.setImageResource(R.drawable.selected);
			showflag = "3";
			commentType.setText("家长教师阅读");
			break;
		case R.id.layout_classes:
			initDialog(classNames);
			break;
		// Packs mode, comment flag and showflag; either typeID or classid is then added, depending
		// on the mode.
		case R.id.startNews:
			Intent i = new Intent(this, DetailPublishInfo.class);
			Bundle b = new Bundle();
			b.putInt("types", types);
			b.putString("comment", String.valueOf(canComment));
			b.putString("showflag", showflag);
			// Modes 1 and 4 need typeID and every other mode needs classid. If it is missing,
			// break leaves this activity open with a toast; for example, mode 2 with classid null
			// shows "请选择班级" and starts nothing.
			if (types == 1 || types == 4) {
				if (typeID == null) {
					Toast.makeText(AttributeActivity2.this, "请选择新闻类型",
							Toast.LENGTH_SHORT).show();
					break;
				}
				b.putString("typeID", typeID);
			} else if (classid == null) {
				Toast.makeText(AttributeActivity2.this, "请选择班级",
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				b.putString("classid", classid);
			}

			i.putExtras(b);
			startActivity(i);
			// Finishing removes this screen from the back stack, so backing out of the publish
			// screen does not return here.
			finish();
			break;

		}
	}

	/**
	 * Resets all four reader markers to unselected before one is marked.
	 */
	private void clearSelect() {
		iv_no.setImageResource(R.drawable.unselected);
		iv_Teacher.setImageResource(R.drawable.unselected);
		iv_Parent.setImageResource(R.drawable.unselected);
		iv_Both.setImageResource(R.drawable.unselected);
	}
}
