/*
 * Shows the chat conversation list with a header of four shortcut rows: notices, card notices,
 * groups and keyword words. The header's unread badges, latest-message text and times are rebuilt
 * from the local database in getNotice. getNotice runs on every resume, when a
 * "GetNewMessageFromBackground" or "youhavenewmessage" broadcast arrives, and on handler message
 * 3. The keyword list is fetched once over HTTP during setUpView and handed to the keyword screen
 * when its row is tapped. Because one header view sits above the conversations, every list
 * position is shifted by one before it is looked up.
 */
package com.Calvibex.Leader.hyphenate.chatui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.CardNoticeActivityNew;
import com.Calvibex.Leader.activitys.GroupNoticeActivity;
import com.Calvibex.Leader.activitys.HaveKeyWordActivity;
import com.Calvibex.Leader.activitys.NoticeActivityNew2;
import com.Calvibex.Leader.customer.CustomDialog;
import com.Calvibex.Leader.entrys.ChatCardKeng;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.Calvibex.Leader.entrys.Word;
import com.Calvibex.Leader.hyphenate.chatui.db.InviteMessgeDao;
import com.Calvibex.Leader.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ConversationListFragment extends EaseConversationListFragment {

	private TextView errorText;
	private boolean canLoction = false;

	private RelativeLayout layout_cardnotice, layout_notice, layout_group, layout_car;

	private TextView notice_lastinfo, notice_time;
	private TextView cardnotice_lastinfo, cardnotice_time;

	/**
	 * Filled by getNotice, newest first, so index 0 drives the notice row's text and time.
	 */
	private ArrayList<ChatKeng> notices = null;
	private List<ChatCardKeng> cardNotice;

	private Context mContext;
	private Activity mActivity;

	private CalviBexApp app;
	private DbUtils db;
	private List<Word> list;
	/**
	 * Badge counts; only rows with readFlag 0 for the current uid are counted.
	 */
	private int unReadNoticeCount = 0;
	private int unReadCardNoticeCount = 0;
	private TextView notice_littlecurcle;
	private TextView cardnotice_littlecurcle;

	/**
	 * Used when the table has no rows; getNotice shows index 1 because the array has more than one
	 * element.
	 */
	private String[] noticeDefaults = {"通知助手", "暂无信息"};
	private String[] cardNoticeDefaults = {"签到助手", "暂无信息"};

	public ConversationListFragment() {
	}

	/**
	 * The context must be an Activity, or the cast below throws ClassCastException; the
	 * no-argument constructor leaves both fields null.
	 */
	@SuppressLint("ValidFragment")
	public ConversationListFragment(Context context) {
		this.mContext = context;
		mActivity = (Activity) mContext;
	}


	@Override
	protected void initView() {
		super.initView();
		list = new ArrayList<Word>();
		app = (CalviBexApp) getActivity().getApplication();
		db = app.db;
		// createDbUtil's return value is ignored here, so the field is read again from app.db
		// afterwards.
		if (db == null)
			app.createDbUtil();
		db = app.db;

		// The inflated error row is kept in errorItemContainer; onConnectionDisconnected later
		// writes its message into errorText.
		View errorView = (LinearLayout) View.inflate(getActivity(),
				R.layout.em_chat_neterror_item, null);
		errorItemContainer.addView(errorView);
		errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);

	}

	@Override
	protected void setUpView() {
		super.setUpView();

		hideSoftKeyboard();
		hideTitleBar();
		// Two of these actions make the receiver reload the header via getNotice, and
		// "refreshconversation" reloads the conversation list; the receiver is unregistered in
		// onDestroyView.
		IntentFilter filter = new IntentFilter();
		filter.addAction("GetNewMessageFromBackground");
		filter.addAction("youhavenewmessage");
		filter.addAction("refreshconversation");
		getActivity().registerReceiver(receiver, filter);
		// register context menu
		registerForContextMenu(conversationListView);

		// The header holds the four shortcut rows and the TextViews that getNotice fills.
		View v = View.inflate(getActivity(), R.layout.em_chat_header, null);

		layout_car = (RelativeLayout) v.findViewById(R.id.layout_car);
		layout_notice = (RelativeLayout) v.findViewById(R.id.layout_notice);//通知助手
		layout_cardnotice = (RelativeLayout) v.findViewById(R.id.layout_cardNotice);//签到助手
		layout_group = (RelativeLayout) v.findViewById(R.id.layout_group);//群组

		notice_lastinfo = (TextView) v.findViewById(R.id.notice_lastinfo);
		cardnotice_lastinfo = (TextView) v.findViewById(R.id.cardnotice_lastinfo);

		notice_time = (TextView) v.findViewById(R.id.notice_time);
		cardnotice_time = (TextView) v.findViewById(R.id.cardnotice_time);

		notice_littlecurcle = (TextView) v.findViewById(R.id.notice_littlecurcle);
		cardnotice_littlecurcle = (TextView) v.findViewById(R.id.cardnotice_littlecurcle);



		HeaderItemClickListener listener = new HeaderItemClickListener();
		layout_group.setOnClickListener(listener);
		layout_car.setOnClickListener(listener);
		layout_notice.setOnClickListener(listener);
		layout_cardnotice.setOnClickListener(listener);
		// Adding this header is why later list positions are reduced by one.
		conversationListView.addHeaderView(v);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so subtracting 1 maps the tapped row to its
				// conversation index.
				EMConversation conversation = conversationListView.getItem(position - 1);
				// 获取item要进入的用户或者群组的id
				String username = conversation.getUserName();
				if (username.equals(EMClient.getInstance().getCurrentUser())) {
					Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				} else {
					// 进入聊天页面
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// chatType is 3 for a chat room and 2 for any other group; for one-to-one
					// chats no chatType extra is put.
					if (conversation.isGroup()) {
						if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
							intent.putExtra("chatType", 3);
						} else {
							intent.putExtra("chatType", 2);
						}

					}
					intent.putExtra("userId", username);
					startActivity(intent);
				}

			}
		});
		// For red-packet messages, builds the preview line from the sender and receiver nicknames;
		// it returns null for all other messages.
		conversationListView.setConversationListHelper(new EaseConversationList.EaseConversationListHelper() {

			@Override
			public String onSetItemSecondaryText(EMMessage lastMessage) {

				if (lastMessage.getBooleanAttribute("is_open_money_msg", false)) {
					String senderNick = lastMessage.getStringAttribute("money_sender", "");
					String receiverNick = lastMessage.getStringAttribute("money_receiver", "");
					if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
						return String.format(getResources().getString(R.string.msg_someone_take_red_packet), receiverNick);
					} else {
						// When sender and receiver nicknames are equal, a single fixed string is
						// used instead of formatting in the sender's name.
						return senderNick.equals(receiverNick) ? getResources().getString(R.string.msg_take_red_packet) :
								String.format(getResources().getString(R.string.msg_take_someone_red_packet), senderNick);
					}
				}
				return null;
			}
		});

		// Runs asynchronously, so the keyword list stays empty until the HTTP response arrives.
		getWord();

		super.setUpView();
	}


	/**
	 * Chooses between two texts: one for network present but server unreachable, one for no
	 * network.
	 */
	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		if (NetUtils.hasNetwork(getActivity())) {
			errorText.setText(R.string.can_not_connect_chat_server_connection);
		} else {
			errorText.setText(R.string.the_current_network);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The header row reports id -1, so it gets no menu.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).id == -1) {
			return;
		}
		getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// delete_message also removes the stored messages when the conversation is deleted;
		// delete_conversation keeps them.
		boolean deleteMessage = false;
		if (item.getItemId() == R.id.delete_message) {
			deleteMessage = true;
		} else if (item.getItemId() == R.id.delete_conversation) {
			deleteMessage = false;
		}
		// The position is again shifted by one for the header row.
		EMConversation tobeDeleteCons = conversationListView.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1);
		if (tobeDeleteCons == null) {
			return true;
		}
		// Group chats also drop their pending @-me record.
		if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
			EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.getUserName());
		}
		try {
			// delete conversation
			EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), deleteMessage);
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list is refreshed and the broadcast sent even when the deletion threw.
		refresh();


		getActivity().sendBroadcast(new Intent("refreshUIWithMessage"));


		return true;
	}

	/**
	 * Each header row opens its own screen; three of them slide in from the right, while the group
	 * screen uses the default transition.
	 */
	protected class HeaderItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 通知助手
				case R.id.layout_notice:
					Intent intent = new Intent(getActivity(), NoticeActivityNew2.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.base_slide_right_in,
							R.anim.base_slide_left_out);
					break;
				//签到助手
				case R.id.layout_cardNotice:
					Intent cardNoticeIntent = new Intent(getActivity(), CardNoticeActivityNew.class);
					startActivity(cardNoticeIntent);
					getActivity().overridePendingTransition(
							R.anim.base_slide_right_in,
							R.anim.base_slide_left_out);
					break;

				case R.id.layout_car:
					Intent wordIntent = new Intent(getActivity() , HaveKeyWordActivity.class);
					// The cast relies on list being the ArrayList created in initView and on Word
					// being Parcelable.
					wordIntent.putParcelableArrayListExtra("wordlist", (ArrayList<? extends Parcelable>) list);
					startActivity(wordIntent);
					getActivity().overridePendingTransition(
							R.anim.base_slide_right_in,
							R.anim.base_slide_left_out);
					break;
				//群组
				case R.id.layout_group:
					startActivity(new Intent(getActivity(), GroupNoticeActivity.class));
					break;
				default:

					break;
			}
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only "refreshconversation" reloads the conversation list; every other registered
			// action reloads the notice header.
			if(action.equals("refreshconversation")){
				refresh();
			}else{
				getNotice();
			}

		}
	};

	// message 3 reloads the notice headers
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					getNotice();
					break;
				default:
					break;
			}
		}
	};

	//获取列表信息
	private void getNotice() {

		// getNotice may run before initView has obtained a database, so it builds one on demand
		// and uses the returned instance.
		db = app.db;
		if (db == null) {
			db = app.createDbUtil();
		}

		// Creating both tables first lets the queries below succeed on a first run with no notices
		// yet stored.
		try {
			db.createTableIfNotExist(ChatKeng.class);
			db.createTableIfNotExist(ChatCardKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		cardNotice = new ArrayList<ChatCardKeng>();
		notices = new ArrayList<ChatKeng>();

		int noticeCount = 0;
		CalviBexApp app = (CalviBexApp) getActivity().getApplication();
		try {
			// Only noticeType 3 rows are loaded. They are ordered by sendtime in the query and
			// then sorted again by parsed time in sortnotices.
			notices.addAll(db.findAll(Selector.from(ChatKeng.class).where("uid", "=", app.getUid()).and("noticeType", "=", 3).orderBy("sendtime", true)));
			sortnotices(notices);
			cardNotice.addAll(db.findAll(Selector.from(ChatCardKeng.class).where("uid", "=", app.getUid()).orderBy("sendtime", true)));
			unReadCardNoticeCount = (int) db.count(Selector.from(ChatCardKeng.class).where("readFlag", "=", 0).and("uid", "=", app.getUid()).orderBy("sendtime", true));

			// noticeCount covers every ChatKeng row for this uid regardless of noticeType, plus
			// all ChatCardKeng rows; the time labels are set only when it is non-zero.
			noticeCount = (int) db.count(Selector.from(ChatKeng.class).where("uid", "=", app.getUid())) + (int) db.count(Selector.from(ChatCardKeng.class).where("uid", "=", app.getUid()));

			Log.d("哈哈", noticeCount + "");

			unReadNoticeCount = (int) db.count(Selector.from(ChatKeng.class).where("readFlag", "=", 0).and("uid", "=", app.getUid()).and("noticeType", "=", 3));

			if (unReadCardNoticeCount > 0) {
				cardnotice_littlecurcle.setVisibility(View.VISIBLE);
				cardnotice_littlecurcle.setText(unReadCardNoticeCount + "");
			} else {
				cardnotice_littlecurcle.setVisibility(View.GONE);
			}

			if (unReadNoticeCount > 0) {
				notice_littlecurcle.setVisibility(View.VISIBLE);
				notice_littlecurcle.setText(unReadNoticeCount + "");
			} else {
				notice_littlecurcle.setVisibility(View.GONE);
			}
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}

		// Content is split on "|" and the part after the first bar is shown. For example,
		// "title|body" shows "body", while text without a bar is shown whole. A null content keeps
		// the single-space placeholder.
		String[] noticeParts = {" "};
		String[] cardNoticeParts = {" "};
		try {
			if (notices.size() > 0) {
				if (notices.get(0).getScontent() != null) {
					noticeParts = notices.get(0).getScontent().split("\\|");
				}
			} else {
				noticeParts = noticeDefaults;
			}

			if (cardNotice.size() > 0) {
				if (cardNotice.get(0).getScontent() != null) {
					cardNoticeParts = cardNotice.get(0).getScontent().split("\\|");
				}
			} else {
				cardNoticeParts = cardNoticeDefaults;
			}
		} catch (Exception e) {

		}

		//初始化主界面
		if (noticeParts.length > 1) {
			notice_lastinfo.setText(noticeParts[1]);
		} else {
			notice_lastinfo.setText(noticeParts[0]);
		}

		if (cardNoticeParts.length > 1) {
			cardnotice_lastinfo.setText(cardNoticeParts[1]);
		} else {
			cardnotice_lastinfo.setText(cardNoticeParts[0]);
		}

		// The time label is cleared to a space when the newest row's uid differs from the current
		// user's.
		if (noticeCount != 0) {
			if (noticeParts.length > 1) {
				//有内容的情况下
				notice_lastinfo.setText(noticeParts[1]);
			} else {
				notice_lastinfo.setText(noticeParts[0]);
			}
			if (notices.size() > 0) {
				ChatKeng chatKeng = notices.get(0);
				if (chatKeng != null) {
					if (chatKeng.getUid().equals(app.getUid())) {
						notice_time.setText(Timeutil.parseTime(chatKeng.getSendtime()));
					} else {
						notice_time.setText(" ");
					}
				}
			}

			if (cardNoticeParts.length > 1) {
				//有内容的情况下
				cardnotice_lastinfo.setText(cardNoticeParts[1]);
			} else {
				cardnotice_lastinfo.setText(cardNoticeParts[0]);
			}

			if (cardNotice.size() > 0) {
				ChatCardKeng chatKeng = cardNotice.get(0);
				if (chatKeng != null) {
					if (chatKeng.getUid().equals(app.getUid()))
						cardnotice_time.setText(Timeutil.parseTime(chatKeng.getSendtime()));
					else
						cardnotice_time.setText(" ");
				}
			}
		}
	}

	/**
	 * Sorts newest first. With lhs at 1000 ms and rhs at 2000 ms, the result is
	 * Long(2000).compareTo(1000) = 1, so rhs comes first. If either time fails to parse, the null
	 * Long throws; the exception is caught and the result stays 1.
	 */
	private void sortnotices(List<ChatKeng> list) {
		Collections.sort(list, new Comparator<ChatKeng>() {
			@Override
			public int compare(ChatKeng lhs, ChatKeng rhs) {
				int result = 1;
				try {

					result = dateParseToSeconds(rhs.getSendtime()).compareTo(dateParseToSeconds(lhs.getSendtime()));
				} catch (Exception e) {
				}
				return result;
			}
		});
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch milliseconds from
	 * Date.getTime. It returns null when parsing fails.
	 */
	public static Long dateParseToSeconds(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		Long s = null;
		try {
			d = sdf.parse(date);
			s = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Reloading on every resume keeps badges current after the notice screens mark entries as
	 * read.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getNotice();
	}

	/**
	 * Type 3 asks about deleting all notices and type 5 about all attendance entries. Either way,
	 * only ChatKeng rows with that noticeType for the current uid are removed.
	 */
	private void deleteNotice(final int type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		if (type == 3)
			builder.setMessage("是否删除所有通知");
		else if (type == 5)
			builder.setMessage("是否删除所有考勤信息");

		builder.setPositiveButton("删除",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The header text is reset after this call even when the delete
							// throws.
							db.delete(ChatKeng.class, WhereBuilder.b("uid", "=", app.getUid()).and("noticeType", "=", type));
						} catch (DbException e) {
							Log.e("ChatFragment", e.getMessage());
							((CustomDialog.Builder) dialog).setMessage("删除失败，请重试");
							e.printStackTrace();
						}
						((CustomDialog.Builder) dialog).setMessage("删除完成");
						if (type == 5)
							cardnotice_lastinfo.setText("暂无消息");
						else
							notice_lastinfo.setText("暂无消息");
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts the company id, plus the company id and password joined by a comma, and fills list
	 * with the returned words; failures are ignored and leave list unchanged.
	 */
	private void getWord() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/AppService.asmx/getLmsList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The reply wraps JSON in other text. Cutting between the first "{" and the last
				// "}", then from the first "[", yields the array. For example, x{"d":[{...}]}
				// gives "d":[{...}] and then [{...}].
				String body = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				if (body.indexOf("[") != -1) {
					String json = body.substring(body.indexOf("["));
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Word>>() {
					}.getType();
					List<Word> wordlist = gson.fromJson(json, type);

					// Cleared and refilled in place because the same list object is what the
					// keyword row passes to the next screen.
					list.clear();
					list.addAll(wordlist);
				}
			}
		});
	}

	/**
	 * Pairs with the registerReceiver call in setUpView.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

}
