/*
 * Hosts the app's main tabs and reacts to broadcasts that change its layout. onCreate binds the
 * views, registers the receiver, starts BackgroundServices and requests the teacher and class
 * lists into the application object. It then checks the first tab, which runs showTab through
 * onCheckedChanged. showTab swaps fragments in one transaction and creates each tab on first use;
 * the chat tab is a platform Fragment kept in its own container.
 */
package com.Calvibex.Leader.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.MultipleClassEntry;
import com.Calvibex.Leader.entrys.Teacher;
import com.Calvibex.Leader.fragments.ChatFragment;
import com.Calvibex.Leader.fragments.ContactsFragment;
import com.Calvibex.Leader.fragments.FirstFragment;
import com.Calvibex.Leader.hyphenate.chatui.ui.ContactListFragment_new;
import com.Calvibex.Leader.hyphenate.chatui.ui.ConversationListFragment;
import com.Calvibex.Leader.services.BackgroundServices;
import com.Calvibex.Leader.utils.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 主界面：首页、消息、会话、通讯录、班级五个标签，标题栏进入"我的"
 * 启动时加载教师和班级列表，启动后台服务
 */
public class TableActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	public static final String GETTEACHER = "https://app.contacts-service.example/Service.asmx/GetTeacherByT";
	public static final String GETBABY = "https://app.contacts-service.example/Service.asmx/GetClassBabyByTeacher";
	/**
	 * Indexed by tab position 0 to 4, the same index used by fragments and showTab.
	 */
	private static final String[] titles = { "首页", "消息", "会话", "通讯录", "班级" };

	private CalviBexApp app;
	private View topLayout;
	private RadioGroup bottomLayout;
	private TextView toptitle;
	private View content;
	private View chatContent;
	// 首页、消息、(会话)、通讯录、班级
	private Fragment[] fragments = new Fragment[5];
	// 会话是 android.app.Fragment，放在自己的容器里
	private ChatFragment chatFragment;

	/**
	 * Other screens can hide or show both bars with the hidetopandbottom and showtopandbottom
	 * actions; unlogin closes this screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("hidetopandbottom".equals(intent.getAction())) {
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			} else if ("showtopandbottom".equals(intent.getAction())) {
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else if ("unlogin".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		app = (CalviBexApp) getApplication();
		topLayout = findViewById(R.id.table_top);
		bottomLayout = (RadioGroup) findViewById(R.id.table_bottom);
		toptitle = (TextView) findViewById(R.id.toptitle);
		content = findViewById(R.id.table_content);
		chatContent = findViewById(R.id.table_chat);
		findViewById(R.id.table_me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TableActivity.this, MeInformation.class));
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});

		// 头像大小
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The avatar size is stored on the application as 45dp converted to pixels for this
		// screen's density.
		app.sethWidth(DisplayUtil.dip2px(45f, dm.density));

		IntentFilter filter = new IntentFilter();
		filter.addAction("hidetopandbottom");
		filter.addAction("showtopandbottom");
		filter.addAction("unlogin");
		registerReceiver(receiver, filter);

		startService(new Intent(this, BackgroundServices.class));
		loadLists();

		// The listener is attached before check, so checking the first tab triggers showTab(0) and
		// creates the home fragment.
		bottomLayout.setOnCheckedChangeListener(this);
		bottomLayout.check(R.id.table_tab_first);
	}

	// 加载教师和班级列表
	private void loadLists() {
		RequestParams tParams = new RequestParams();
		tParams.addBodyParameter("comid", app.getComid());
		tParams.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		// Both requests pass a null handler, so their results land only in the application object
		// and nothing is notified.
		loadfromnet(app, tParams, GETTEACHER, "", null);
		RequestParams bParams = new RequestParams();
		bParams.addBodyParameter("uid", app.getUid());
		bParams.addBodyParameter("comid", app.getComid());
		bParams.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		loadfromnet(app, bParams, GETBABY, "", null);
	}

	/**
	 * 加载网络数据：教师列表存到 app.setTeachers，班级列表存到 app.setClasses，
	 * 完成（成功或失败）后给 handler 发 1
	 */
	public void loadfromnet(final CalviBexApp app, RequestParams params, final String url,
							String s, final Handler handler) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Only the span from the first '[' to the last ']' is parsed; a reply without '['
				// leaves the stored list as it was.
				if (result.indexOf("[") != -1) {
					String json = result.substring(result.indexOf("["),
							result.lastIndexOf("]") + 1);
					Gson gson = new Gson();
					// The setter is chosen by the URL's ending; a URL ending in neither name is
					// fetched but its list is discarded.
					if (url.endsWith("GetTeacherByT")) {
						ArrayList<Teacher> list = gson.fromJson(json,
								new TypeToken<ArrayList<Teacher>>() {}.getType());
						app.setTeachers(list);
					} else if (url.endsWith("GetClassBabyByTeacher")) {
						ArrayList<MultipleClassEntry> list = gson.fromJson(json,
								new TypeToken<ArrayList<MultipleClassEntry>>() {}.getType());
						app.setClasses(list);
					}
				}
				// The handler gets message 1 on either outcome, so a caller waiting on it is
				// released even when nothing was parsed.
				if (handler != null)
					handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (handler != null)
					handler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id not listed below, the first tab included, falls back to index 0.
		int index = 0;
		if (checkedId == R.id.table_tab_message) {
			index = 1;
		} else if (checkedId == R.id.table_tab_chat) {
			index = 2;
		} else if (checkedId == R.id.table_tab_contacts) {
			index = 3;
		} else if (checkedId == R.id.table_tab_class) {
			index = 4;
		}
		showTab(index);
	}

	private void showTab(int index) {
		toptitle.setText(titles[index]);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Every tab created so far is hidden first, so at most one support fragment is visible
		// after the commit.
		for (Fragment f : fragments) {
			if (f != null)
				ft.hide(f);
		}
		// Chat sits in a separate container managed by the platform FragmentManager, so it is
		// toggled by view visibility, not by this transaction; fragments[2] stays null.
		if (index == 2) {
			content.setVisibility(View.GONE);
			chatContent.setVisibility(View.VISIBLE);
			if (chatFragment == null) {
				chatFragment = new ChatFragment();
				getFragmentManager().beginTransaction().add(R.id.table_chat, chatFragment).commit();
			}
		} else {
			chatContent.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			// Tabs are built lazily: the first visit adds the fragment, and later visits show the
			// same instance again with its state.
			if (fragments[index] == null) {
				fragments[index] = newTab(index);
				ft.add(R.id.table_content, fragments[index]);
			} else {
				ft.show(fragments[index]);
			}
		}
		// The transaction is committed for the chat tab too, which still applies the hides above.
		ft.commit();
	}

	private Fragment newTab(int index) {
		switch (index) {
			case 1:
				return new ConversationListFragment(this);
			case 3:
				return new ContactsFragment(this);
			case 4:
				return new ContactListFragment_new();
			default:
				return new FirstFragment();
		}
	}

	@Override
	protected void onDestroy() {
		// This matches the registration made in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
