/*
 * Lists the groups the current user belongs to, fetched by POST from the GetMyGroup service, and
 * shows each group's title, unread count and last message from the local OutlineRecord table.
 * getGroupMessage parses the reply into myGroups and posts its mode code to mHandler. mHandler
 * dismisses the progress dialog and then attaches GroupAdapter, redraws it, or shows a placeholder
 * image on failure. Loading runs at creation, on every resume and on pull-to-refresh. A broadcast
 * redraws the rows, a long press deletes a group through DeleteGroup and then reloads, and a tap
 * opens GroupChatActivity1 for that group.
 */
package com.Calvibex.Leader.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.customer.CustomDialog;
import com.Calvibex.Leader.entrys.Chat;
import com.Calvibex.Leader.entrys.MyGroup;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.Calvibex.Leader.socket.GroupSocketThreadManager;
import com.Calvibex.Leader.socket.GroupTCPClient;
import com.Calvibex.Leader.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupNoticeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PtrClassicFrameLayout ptrFrame;
	private ListView list_group;
	/**
	 * Created with the field but attached to the ListView only when a CMODE_FIRST result reaches
	 * mHandler, so until then the list draws nothing.
	 */
	private GroupAdapter adapter = new GroupAdapter();
	/**
	 * These mode codes double as Message.what values for mHandler, so getGroupMessage passes its
	 * mode straight through as the message.
	 */
	protected static final int CMODE_FIRST = 6;// 第一条数据
	protected static final int CMODE_REFRESH = 7;// 刷新数据
	protected static final int LOADFAILURE = 9;// 加载失败
	/**
	 * Backing list for GroupAdapter. Every successful load clears and refills it in place, so the
	 * adapter and the click handlers index the latest reply.
	 */
	private List<MyGroup> myGroups = new ArrayList<MyGroup>();
	/**
	 * Scratch holder that getView overwrites on each call with one row's OutlineRecord entries.
	 */
	private List<OutlineRecord> list;
	private TextView group_textView;
	private ImageView nomessage;
	private CalviBexApp app;
	private TextView group_class;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DbUtils db;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_notice);
		GroupTCPClient.instance().initialize();
		GroupSocketThreadManager.sharedInstance().startThreads();
		initImageLoader();
		// initMyView must run before the database block because it is what assigns app. It also
		// fires the CMODE_FIRST load, whose rows are drawn only later from mHandler, by which time
		// db below has been set.
		initMyView();
		// 初始化数据库工具包
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		// 设置数据库表  检查数据库中是否已经有了聊天信息表（直接创建一个空的表）
		try {
			db.createTableIfNotExist(Chat.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		IntentFilter intenFilter = new IntentFilter();
		intenFilter.addAction("com.example.lebaobeiapp.services.AC");// 判断有没有数据发过来
		intenFilter.addAction("GetNewMessageFromBackground");// 判断有没有数据发过来
		// Paired with unregisterReceiver in onDestroy. The receiver reacts only to the first of
		// these two actions.
		registerReceiver(receiver, intenFilter);// 注册广播接收者
	}
	
	/**
	 * 设置图片缓存策略
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
		// alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@SuppressLint("HandlerLeak")
	public void initMyView() {
		app = (CalviBexApp) getApplication();
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.group_ptrlayout);
		list_group=(ListView) findViewById(R.id.list_group);
		group_textView = (TextView) findViewById(R.id.group_textView);
		nomessage=(ImageView) findViewById(R.id.otherpage);
		group_class = (TextView) findViewById(R.id.group_class);
		list_group.setOnItemClickListener(this);
		group_class.setOnClickListener(this);
		setframe();
		showProgressDialog(R.string.loading);
		getGroupMessage(CMODE_FIRST);
		// A long press asks for confirmation before deleting the group at that position. Returning
		// true consumes the event, so the normal item click does not also open the chat.
		list_group.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
										   View arg1, final int position, long arg2) {
				CustomDialog.Builder cb = new CustomDialog.Builder(GroupNoticeActivity.this);
				cb.setTitle("提示").setMessage("确定要删除该群吗？")
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the confirm button sends the delete request; deleteGroup
								// reloads the list after the server reports success.
								deleteGroup(position);
								dialog.dismiss();
							}
						}).create().show();
				return true;
			}
		});
	}

	/**
	 * **********************************图片 压缩 *******************************
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// Decodes the raw resource stream with RGB_565 and purgeable flags so the image costs less
		// memory. mHandler uses it for the load-failure picture.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public void setframe() {
		// ptrframelayout的设置
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The pull header closes at once, and the modal progress dialog serves as the busy
				// indicator until mHandler dismisses it.
				ptrFrame.refreshComplete();
				showProgressDialog(R.string.loading);
				getGroupMessage(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	@Override
	protected void onResume() {
		// Runs on every return to this screen, including right after onCreate, so the list also
		// picks up groups changed elsewhere. Both this load and the CMODE_FIRST load replace
		// myGroups wholesale.
		getGroupMessage(CMODE_REFRESH);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_class:
				Intent intent = new Intent(GroupNoticeActivity.this,
						SendNoticeTypeActivity.class);
				intent.putExtra("activity", true);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				break;
			default:
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(GroupNoticeActivity.this, GroupChatActivity1.class);
		intent.putExtra("activity", true);
		// GroupChatActivity1 receives the tapped group's q_id and title. position indexes myGroups
		// directly, which matches the rows because getCount uses the same list.
		intent.putExtra("q_id", myGroups.get(position).getQ_id());
		intent.putExtra("title", myGroups.get(position).getTitle());
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	public void getGroupMessage(final int mode) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());

		// The 5000 ms connection timeout means a slow or failed connection lands in onFailure,
		// which shows the failure placeholder.
		HttpUtils http = new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.POST, "https://app.example/LBBService.asmx/GetMyGroup", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Rejects replies that lack a brace pair in order. For example, an empty
						// string gives -1 <= -1 and fails here.
						if (result.lastIndexOf("}") <= result.indexOf("{")) {
							mHandler.sendEmptyMessage(LOADFAILURE);
							return;
						}
						// Keeps what lies between the first '{' and the last '}', then the text
						// from the first '[' on. For example, {"d":[{"a":1}]} gives the body
						// "d":[{"a":1}] and hands [{"a":1}] to Gson.
						String body = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (body.indexOf("[") != -1) {
							String json = body.substring(body.indexOf("["));
							// An array of nine characters or fewer is treated as no groups.
							// myGroups is emptied and mHandler still receives the mode, so the
							// list redraws empty instead of showing the failure image.
							if (json.length() > 9) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<MyGroup>>() {
								}.getType();
								ArrayList<MyGroup> list = gson.fromJson(json, type);
								// Both modes replace the list the same way; they differ only in
								// what mHandler does afterwards.
								switch (mode) {
									case CMODE_FIRST:
										myGroups.clear();
										myGroups.addAll(list);
										break;

									case CMODE_REFRESH:
										myGroups.clear();
										myGroups.addAll(list);
										break;
								}
								mHandler.sendEmptyMessage(mode);
							} else {
								myGroups.clear();
								mHandler.sendEmptyMessage(mode);
							}
						} else {
							// A body with no '[' goes to the failure image while myGroups keeps
							// its previous contents.
							mHandler.sendEmptyMessage(LOADFAILURE);
						}
					}
				}
		);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, failures included, closes the dialog opened by initMyView or by the
			// pull-to-refresh handler.
			dismissProgressDialog();
			switch (msg.what) {
				case CMODE_FIRST:
					nomessage.setVisibility(View.GONE);
					// The adapter is set here rather than in initMyView, so rows start drawing at
					// the first successful load.
					list_group.setAdapter(adapter);
					break;

				case CMODE_REFRESH:
					nomessage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					break;
				case LOADFAILURE:
					// Each failure decodes the placeholder again with readBitMap's memory-saving
					// options.
					nomessage.setVisibility(View.VISIBLE);
					Bitmap otherbm = readBitMap(GroupNoticeActivity.this, R.drawable.otherpage);
					nomessage.setImageBitmap(otherbm);

					break;
				default:
					break;
			}
		}
	};
	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows myGroups, so the position passed to getView is an index into
			// that same list.
			return myGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GroupAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(
						GroupNoticeActivity.this.getApplicationContext(),
						R.layout.layout_chatlist_listitemgroup, null);
				holder.pro_one = (CircleImageView) convertView.findViewById(R.id.pro_one);
				holder.chatlits_name = (TextView) convertView.findViewById(R.id.chatlits_name);
				holder.chatlist_lt = (TextView) convertView.findViewById(R.id.chatlist_lt);//最近聊天时间
				holder.chatlist_littlecurcle = (TextView) convertView.findViewById(R.id.chatlist_littlecurcle);//消息来的数量
				holder.chatlist_lastinfo = (TextView) convertView.findViewById(R.id.chatlist_lastinfo);
				convertView.setTag(holder);
			} else {
				holder = (GroupAdapter.ViewHolder) convertView.getTag();
			}
			try {
				// Reset to an empty list before the query, so if findAll throws, the row shows no
				// badge and no preview from this query.
				list = new ArrayList<OutlineRecord>();
				// Records must match both the group id and the logged-in uid, so unread state is
				// counted per user for each group.
				list = db.findAll(Selector.from(OutlineRecord.class)
						.where("q_id", "=", myGroups.get(position).getQ_id())
						.and("uid", "=", app.getUid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			int unread = 0;// 未读消息数量
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// A flag of 0 counts as unread. For example, flags 0, 1, 0 give a badge
					// showing 2.
					if (list.get(i).getFlag() == 0) {
						unread++;
					}
				}
			}
			if (unread != 0) {
				holder.chatlist_littlecurcle.setVisibility(View.VISIBLE);
				holder.chatlist_littlecurcle.setText(unread + "");
			} else {
				holder.chatlist_littlecurcle.setVisibility(View.GONE);
			}

			// The last record in query order supplies the preview text and, when it has a time,
			// the timestamp formatted by Timeutil.
			if (list != null && list.size() > 0) {
				holder.chatlist_lastinfo.setText(list.get(list.size() - 1)
						.getContent());
				if (list.get(list.size() - 1).getTime() != null) {
					holder.chatlist_lt.setText(Timeutil.parseTime(list.get(list
							.size() - 1).getTime()));
				}
			}
			holder.chatlits_name.setText(myGroups.get(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			CircleImageView pro_one;
			TextView chatlits_name;
			TextView chatlist_lt;
			TextView chatlist_littlecurcle;
			TextView chatlist_lastinfo;

		}

	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// notifyDataSetChanged is enough here because each redraw reruns getView, which reads
			// the unread counts from the database again.
			if (intent.getAction().equals("com.example.lebaobeiapp.services.AC")) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	/*
	 * 删除群
	 */
	public void deleteGroup(final int position) {
		RequestParams params = new RequestParams();
		// The server receives the group's q_id under the name id, taken from the long-pressed row.
		params.addBodyParameter("id", myGroups.get(position).getQ_id());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.example/LBBService.asmx/DeleteGroup", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(GroupNoticeActivity.this, "系统繁忙，请重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("======：" + result);
						// Takes the text after the second '>' up to the next '<'. For example,
						// <a><b>1</b> gives flag "1". A flag other than "1" or "0" shows no toast.
						String content = result.substring(result.indexOf(">", result
								.indexOf(">") + 1) + 1);
						String flag = content.substring(0, content.indexOf("<"));
						if (flag.equals("1")) {
							Toast.makeText(GroupNoticeActivity.this, "删除成功",
									Toast.LENGTH_SHORT).show();
							// A confirmed delete reloads the whole list from the server instead of
							// removing the row locally.
							getGroupMessage(CMODE_REFRESH);
						} else if (flag.equals("0")) {
							Toast.makeText(GroupNoticeActivity.this, "删除失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
