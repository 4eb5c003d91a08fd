/*
 * Shows the conversation list screen: stored chat histories for the current user, merged with
 * offline message records, with four fixed helper rows on top for notices, card notices, keyword
 * alerts and groups. Offline messages left in a local file are parsed into OutlineRecord rows
 * once, when the view is created. Each refresh (onResume, a swipe-menu action or one of the four
 * registered broadcasts) runs the same chain: getHistory, sortHistorys, getNotice, getCardNotice,
 * getGroup, then rebinds the adapter. That order matters because the helper rows are inserted at
 * indices 0 to 3 after sorting, and the adapter, click handler and delete guard all rely on those
 * positions.
 */
package com.Calvibex.Leader.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.CardNoticeActivityNew;
import com.Calvibex.Leader.activitys.ChatActivity;
import com.Calvibex.Leader.activitys.GroupNoticeActivity;
import com.Calvibex.Leader.activitys.HaveKeyWordActivity;
import com.Calvibex.Leader.activitys.NoticeActivityNew2;
import com.Calvibex.Leader.chatface.FaceConversionUtil;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.db.ContactsListDB;
import com.Calvibex.Leader.entrys.ChatCardKeng;
import com.Calvibex.Leader.entrys.ChatHistory;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.Calvibex.Leader.entrys.Classmate;
import com.Calvibex.Leader.entrys.MultipleClassEntry;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.Calvibex.Leader.entrys.Teacher;
import com.Calvibex.Leader.entrys.Word;
import com.Calvibex.Leader.utils.Timeutil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener {

	/**
	 * Root view inflated in onCreateView; initView looks up the list inside it, so it must be set
	 * first.
	 */
	private View chatLayout;
	private CalviBexApp app;
	private SwipeMenuListView chatListView;

	private DbUtils db;
	/**
	 * Rows the adapter shows, rebuilt on every refresh; after getGroup, indices 0 to 3 are the
	 * notice, card-notice, keyword and group helper rows, and real conversations start at index 4.
	 */
	private List<ChatHistory> historys;
	/**
	 * Offline records for this user that have no group id; the adapter searches them to decide
	 * which conversation rows get an unread badge.
	 */
	private List<OutlineRecord> outHistories;
	private ChatAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String rimg;
	private ArrayList<ChatKeng> notices = null;
	private ArrayList<ChatCardKeng> cardnotices = null;
	/**
	 * Reloaded on every getView call to count unread group records for the group helper row.
	 */
	private List<OutlineRecord> grouphelper;
	/**
	 * Keyword entries from the server; created as an ArrayList, which lets onItemClick cast it for
	 * putParcelableArrayListExtra.
	 */
	private List<Word> list;

	/**
	 * Updated by getNotice and getCardNotice, read by the adapter to fill the badges on rows 0 and
	 * 1.
	 */
	private int unReadNoticeCount = 0;
	private int unReadCardNoticeCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		chatLayout = inflater.inflate(R.layout.layout_chathistorylist,
				container, false);
		list = new ArrayList<Word>();
		// initView runs first because it sets app, which initDB and the later code dereference.
		initView();
		initDB();
		initImageLoader();
		// initDB has already set db; this repeats the choice between the shared app.db and a
		// freshly created util.
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("BC");
		filter.addAction("com.example.lebaobeiapp.services.AC");
		filter.addAction("youhavenewmessage");
		filter.addAction("GetNewMessageFromBackground");
		// The same receiver is unregistered in onDestroyView, so each view creation registers it
		// exactly once.
		getActivity().registerReceiver(receiver, filter);

		SwipeMenuCreator creator = createSwipeMenu();
		chatListView.setMenuCreator(creator);
		chatListView.setOnMenuItemClickListener(this);

		// 从本地读取离线消息
		String outline = readOutLine();
		if (outline != null && !"".equals(outline)) {
			// 成功获取离线消息
			String jsonText = "[";
			// The file holds JSON objects each followed by a trailing separator; dropping the last
			// character and wrapping in brackets gives an array, e.g.
			// {"sid":"a",...},{"sid":"b",...}, becomes [{"sid":"a",...},{"sid":"b",...}].
			jsonText += outline.substring(0, outline.length() - 1);
			jsonText += "]";
			parseJson(jsonText);
		}

		return chatLayout;
	}

	/**
	 * Turns each offline JSON object into an unread (flag 0), received (sendOrRecieve 1)
	 * OutlineRecord and saves it. A save failure on one record is logged and the loop goes on; a
	 * malformed array or missing key ends parsing at that point.
	 */
	private void parseJson(String json) {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				OutlineRecord record = new OutlineRecord();
				record.set_id(UUID.randomUUID().toString());// 同一毫秒的几条也各有主键
				record.setFlag(0);
				record.setContent(object.getString("sc"));
				record.setImgurl(object.getString("imgurl"));
				record.setQ_id(object.getString("group"));
				// Type mapping: text is 0, image is 1, record is 2; any other value leaves the
				// record's default type.
				if (object.getString("type").equals("text")) {
					record.setType(0);
				}
				if (object.getString("type").equals("record")) {
					record.setType(2);
				}
				if (object.getString("type").equals("image")) {
					record.setType(1);
				}
				record.setSendOrRecieve(1);
				record.setSId(object.getString("sid"));
				record.setRId(null);
				record.setTime(object.getString("st"));
				record.setRName(object.getString("sn"));
				record.setUid(app.getUid());
				try {
					db.save(record);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Concatenates all lines of outline.txt in the app's files dir and deletes the file
	 * afterwards, so offline messages are imported only once. Returns an empty string when the
	 * file does not exist and null on an I/O error.
	 */
	private String readOutLine() {
		File file = new File(getActivity().getFilesDir(), "outline.txt");
		StringBuilder sb = new StringBuilder();
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fis));
				String line = "";

				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				file.delete();
			}
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the company id to the server and, asynchronously, replaces list with the parsed Word
	 * entries. Failures are ignored and list keeps its previous content.
	 */
	private void getWord() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + ","
				+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/Service.asmx/getLmsList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Keeps what lies between the outer braces and then everything from the first
				// bracket on; for {"d":[{...},{...}]} this leaves [{...},{...}], which Gson reads
				// as an ArrayList of Word.
				result = result.substring(result.indexOf("{") + 1,
						result.lastIndexOf("}"));
				if(result.indexOf("[") != -1){
					result = result.substring(result.indexOf("["));
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Word>>() {
					}.getType();
					List<Word> wordlist = gson.fromJson(result, type);
					list.clear();
					list.addAll(wordlist);
				}
			}
		});
	}

	@Override
	public void onResume() {
		if (adapter == null) {
			adapter = new ChatAdapter();
		}
		// The request returns later, so getCardNotice below may still see the keyword list from an
		// earlier response.
		getWord();
		getHistory();
		// Sorting has to happen before the helper rows are inserted, otherwise they would be moved
		// away from indices 0 to 3.
		sortHistorys();
		getNotice();
		getCardNotice();
		getGroup();
		chatListView.setAdapter(adapter);
		chatListView.setOnItemClickListener(this);

		super.onResume();
	}

	/**
	 * Relies on createDbUtil filling app.db, since db is read from app.db afterwards.
	 */
	private void initDB() {// 初始化数据库
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
	}

	private void initView() {
		chatListView = (SwipeMenuListView) chatLayout
				.findViewById(R.id.chat_list);
		chatListView.setSelector(R.drawable.bgbt);
		app = (CalviBexApp) getActivity().getApplication();
		FaceConversionUtil.getInstace().getFileText(getActivity());

	}

	/**
	 * Counts OutlineRecord rows whose rId matches and whose flag is 0; the adapter shows this
	 * number as the conversation's unread badge. Returns 0 if the query throws.
	 */
	public int getUnReadMsg(String rid) {
		if (app.db == null) {
			app.createDbUtil();
		}
		DbUtils dbUtils = app.db;
		int count = 0;
		try {
			dbUtils.createTableIfNotExist(OutlineRecord.class);
			dbUtils.createTableIfNotExist(ChatKeng.class);
			count = (int) dbUtils.count(Selector.from(OutlineRecord.class).where(
					"rId", "=", rid).and("flag", "=", 0));

		} catch (DbException e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Loads the user's non-group chat histories, then folds in every non-group offline record: a
	 * matching rid updates that history's image, preview, type and time, and an unknown rid gets a
	 * new history saved and appended. When no history exists for the user, historys becomes an
	 * empty list.
	 */
	private void getHistory() {// 读取历史记录
		Log.i("ChatFragment", "gethistor zhixing");
		try {
			db.createTableIfNotExist(OutlineRecord.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		System.currentTimeMillis();
		OutlineRecord firstRecord = null;

		try {
			ChatHistory firstHistory = db.findFirst(Selector.from(
					ChatHistory.class).where("uid", "=", app.getUid()));
			if (firstHistory != null) {
				historys = db.findAll(Selector.from(ChatHistory.class).where(
						"uid", "=", app.getUid()).and("q_id", "is", null));
				if (historys.size() != 0) {
					sortHistorys();
				}
			} else {
				this.historys = new ArrayList<ChatHistory>();
			}
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}

		// 在获取所有的离线记录
		outHistories = null;
		try {
			firstRecord = db.findFirst(Selector.from(OutlineRecord.class).where(
					"uid", "=", app.getUid()).and("q_id", "is", null));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (firstRecord != null) {
			try {
				this.outHistories = db.findAll(Selector.from(
						OutlineRecord.class).where("uid", "=", app.getUid())
						.and("q_id", "is", null));
			} catch (DbException e) {
				e.printStackTrace();
			}

			// 有离线消息
			int j;
			// Example: histories for rids A and B and a record for C; at j=0 and j=1 the rid
			// differs, and at the last index C is saved and appended. The loop then reaches the
			// new entry at j=2, which matches, so it is updated and the break ends the scan.
			// Whichever record for a rid comes last in the query result sets its preview.
			for (int i = 0; i < outHistories.size(); i++) {
				for (j = 0; j < historys.size(); j++) {
					if (!outHistories.get(i).getRId().equals(historys.get(j).getRid())) {
						if (j == historys.size() - 1) {
							// 最后一个了，添加离线消息至数据库
							ChatHistory history = new ChatHistory();
							history.setImgurl(getImageUrl(outHistories
									.get(i).getRId()));
							history.setLastContent(outHistories.get(i)
									.getContent());
							history.setType(outHistories.get(i).getType());
							history.setLastTime(outHistories.get(i)
									.getTime());
							history.setRid(outHistories.get(i).getRId());
							history.setRname(outHistories.get(i).getRName());
							history.setUid(app.getUid());
							try {
								db.save(history);
							} catch (DbException e) {
								e.printStackTrace();
							}
							historys.add(history);
						}
						continue;
					}
					ChatHistory history = historys.get(j);
					history.setImgurl(getImageUrl(outHistories.get(i)
							.getRId()));
					history.setLastContent(outHistories.get(i).getContent());
					history.setType(outHistories.get(i).getType());
					history.setLastTime(outHistories.get(i).getTime());
					history.setUid(app.getUid());
					try {
						db.update(history);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				}
				// With an empty history list the inner loop never runs, so this block creates the
				// first history; later records with the same rid then match it in the inner loop.
				if (historys.size() == 0) {
					// 添加离线消息至数据库
					ChatHistory history = new ChatHistory();
					history.setImgurl(getImageUrl(outHistories.get(i)
							.getRId()));
					history.setLastContent(outHistories.get(i).getContent());
					history.setType(outHistories.get(i).getType());
					history.setLastTime(outHistories.get(i).getTime());
					history.setRid(outHistories.get(i).getRId());
					history.setRname(outHistories.get(i).getRName());
					history.setUid(app.getUid());
					try {
						db.save(history);
					} catch (DbException e) {
						e.printStackTrace();
					}
					historys.add(history);
				}
			}
		}

	}

	/**
	 * Sorts newest first by comparing rhs before lhs on the parsed lastTime; pairs with a null
	 * element compare as equal.
	 */
	private void sortHistorys() {
		if (historys != null) {
			Collections.sort(historys, new Comparator<ChatHistory>() {
				public int compare(ChatHistory lhs, ChatHistory rhs) {
					if (lhs != null && rhs != null) {
						return Long.compare(dateParseToSeconds(rhs.getLastTime())
								.longValue(), dateParseToSeconds(
								lhs.getLastTime()).longValue());
					}
					return 0;
				}
			});
		}
	}

	/**
	 * Puts the notice helper row at index 0. With unread notices or any stored notices, it shows
	 * the newest notice split on "|": "Office|Meeting at 3" gives name "Office" and preview
	 * "Meeting at 3", and a text without "|" leaves the name empty. With no notices it shows a
	 * fixed placeholder text.
	 */
	private void getNotice() {
		try {
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		notices = new ArrayList<ChatKeng>();
		CalviBexApp app = (CalviBexApp) getActivity().getApplication();
		int noticeCount = 0;
		try { // 按照时间倒序检索
			notices.addAll(db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true)));

			noticeCount = (int) db.count(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));

			unReadNoticeCount = (int) db.count(Selector.from(ChatKeng.class)
					.where("readFlag", "=", 0).and("uid", "=", app.getUid())
					.orderBy("sendtime", true));

		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}

		String[] s = { "" };
		if (notices.size() != 0) {
			s = notices.get(0).getScontent().split("\\|");
		}

		// Drops an old notice row at the head; a fresh getHistory list holds no type 3 row, but
		// this stops a duplicate if the method runs twice on one list.
		if (historys.size() > 0) {
			if (historys.get(0).getType() == 3) {
				historys.remove(0);
			}
		}

		if (unReadNoticeCount != 0) {

			ChatHistory history = new ChatHistory();
			history.setType(3);

			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}

			try {
				ChatKeng chatKeng = db.findFirst(Selector.from(ChatKeng.class)
						.where("uid", "=", app.getUid()).orderBy("sendtime",
								true));
				if (chatKeng != null) {
					history.setLastTime(chatKeng.getSendtime());
				}
			} catch (Exception e) {

			}
			historys.add(0, history);

		} else if (noticeCount != 0) {
			ChatHistory history = new ChatHistory();
			history.setType(3);

			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}

			try {
				ChatKeng chatKeng = db.findFirst(Selector.from(ChatKeng.class)
						.where("uid", "=", app.getUid()).orderBy("sendtime",
								true));
				if (chatKeng != null) {
					history.setLastTime((chatKeng.getSendtime()));
				}
			} catch (DbException e) {

			}
			historys.add(0, history);

		} else {
			ChatHistory history = new ChatHistory();
			history.setType(3);
			history.setRname("通知助手");
			history.setLastContent("你未收到任何通知，点击查看通知列表");
			historys.add(0, history);
		}

	}

	private void getGroup() {
		ChatHistory history = new ChatHistory();
		history.setType(6);
		history.setRname("群助手");
		history.setLastContent("点击查看群列表");
		// Index 3 is valid because getNotice and getCardNotice have already inserted rows at 0, 1
		// and 2.
		historys.add(3, history);
	}

	/**
	 * Same scheme as getNotice for card notices, inserted at index 1, followed by the keyword
	 * helper (type 4) at index 2. The keyword row previews the first keyword entry when list has
	 * any, otherwise a fixed hint.
	 */
	private void getCardNotice() {
		try {
			db.createTableIfNotExist(ChatCardKeng.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		cardnotices = new ArrayList<ChatCardKeng>();
		CalviBexApp app = (CalviBexApp) getActivity().getApplication();
		int cardNoticeCount = 0;
		try { // 按照时间倒序检索
			cardnotices.addAll(db.findAll(Selector.from(
					ChatCardKeng.class).where("uid", "=", app.getUid())
					.orderBy("sendtime", true)));
			cardNoticeCount = (int) db.count(Selector.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));

			unReadCardNoticeCount = (int) db.count(Selector.from(
					ChatCardKeng.class).where("readFlag", "=", 0)
					.and("uid", "=", app.getUid())
					.orderBy("sendtime", true));

		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}

		String[] s = { "" };
		if (cardnotices.size() != 0) {
			s = cardnotices.get(0).getScontent().split("\\|");
		}

		if (historys.size() > 0) {
			// Unlike getNotice this only looks at index 0, where a fresh list holds the notice
			// row, so the check does not apply after getNotice has run.
			if (historys.get(0).getType() == 5) {
				historys.remove(0);
			}
		}

		if (unReadCardNoticeCount != 0) {

			ChatHistory history = new ChatHistory();
			history.setType(5);

			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}

			try {
				ChatCardKeng chatKeng = db.findFirst(Selector
						.from(ChatCardKeng.class)
						.where("uid", "=", app.getUid()).orderBy("sendtime",true));
				if (chatKeng != null) {
					history.setLastTime(chatKeng.getSendtime());
				}
			} catch (Exception e) {

			}
			historys.add(1, history);

		} else if (cardNoticeCount != 0) {
			ChatHistory history = new ChatHistory();
			history.setType(5);

			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}

			try {
				ChatCardKeng chatKeng = db.findFirst(Selector
						.from(ChatCardKeng.class)
						.where("uid", "=", app.getUid()).orderBy("sendtime",true));
				if (chatKeng != null) {
					history.setLastTime((chatKeng.getSendtime()));
				}
			} catch (DbException e) {

			}
			historys.add(1, history);

		} else {
			ChatHistory history = new ChatHistory();
			history.setType(5);
			history.setRname("接送助手");
			history.setLastContent("点击查看刷卡通知列表");
			historys.add(1, history);
		}

		ChatHistory history = new ChatHistory();
		history.setType(4);
		history.setRname("拦截助手");
		if(list.size() > 0){
			history.setLastContent(list.get(0).getScontent());
		}else{
			history.setLastContent("点击查看聊天关键词信息列表");
		}
		historys.add(2, history);

	}

	/**
	 * Despite the name, returns epoch milliseconds for a "yyyy-MM-dd HH:mm:ss" string, e.g.
	 * "2000-01-01 00:00:01" is one thousand more than the same time at second 0; returns null when
	 * parsing fails.
	 */
	public Long dateParseToSeconds(String date) {
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long resultSec = null;
		try {
			resultSec = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultSec;
	}

	/**
	 * Looks up the stored image url for a contact of the current user by rid.
	 */
	private String getImageUrl(String rid) {
		ContactsListDB contactsListDB = new ContactsListDB(getActivity());
		return contactsListDB.getImgurlByRid(app.getUid(), rid);
	}

	/**
	 * Replaces each non-null lastTime in place with its Timeutil.parseTime form.
	 */
	private void setTime() {
		for (int i = 0; i < historys.size(); i++) {
			if (historys.get(i).getLastTime() != null) {
				historys.get(i).setLastTime(
						Timeutil.parseTime(historys.get(i).getLastTime()));
			}
		}
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		// Loading, empty-uri and failure placeholders, memory and disk caching, EXIF rotation, and
		// RGB_565 bitmaps at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Types 3, 4, 5 and 6 are the helper rows and open their own list screens; every other row
		// opens ChatActivity with the row's rid and name.
		if (historys.get(position).getType() == 3) {// 跳到通知列表
			Intent intent = new Intent(getActivity(), NoticeActivityNew2.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			return;
		}
		if (historys.get(position).getType() == 4) {// 拦截助手
			Intent intent = new Intent(getActivity(), HaveKeyWordActivity.class);
			intent.putParcelableArrayListExtra("wordlist", (ArrayList<Word>) list);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			return;
		}
		if(historys.get(position).getType() == 5){
			Intent intent = new Intent(getActivity(),CardNoticeActivityNew.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			return;
		}
		if(historys.get(position).getType() == 6){
			Intent intent = new Intent(getActivity(),GroupNoticeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			return;
		}
		chatListView.setSelection(position);
		// 其他跳到聊天界面
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("rid", historys.get(position).getRid());
		intent.putExtra("rn", historys.get(position).getRname());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * Builds a swipe menu with one red delete item, so onMenuItemClick receives index 0 for it.
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	/**
	 * Converts dp to pixels with the screen density, e.g. 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// Positions 0 to 3 are the helper rows, which have no stored history to delete.
			if (position > 3) {
				try {
					db.delete(historys.get(position));
					// Also removes that contact's offline records for this user, so neither the
					// conversation nor its badge comes back on the next refresh.
					db.delete(OutlineRecord.class, WhereBuilder.b("uid", "=", app.getUid()).and("rId", "=", historys.get(position).getRid()));
					historys.remove(position);
					adapter.notifyDataSetChanged();
				} catch (DbException e) {
					Log.e("ChatFragment", e.getMessage());
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "此项不可删除", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 1:
			Toast.makeText(getActivity(), "无法删除", Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs the full refresh chain so the list and helper rows are rebuilt after any menu
		// action.
		getHistory();
		sortHistorys();
		getNotice();
		getCardNotice();
		getGroup();
		chatListView.setAdapter(adapter);
		return false;
	}

	/**
	 * Any of the four actions registered in onCreateView rebuilds the list with the same chain as
	 * onResume; errors while rebinding are swallowed.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getHistory();
			sortHistorys();
			getNotice();
			getCardNotice();
			getGroup();
			try {
				if (chatListView != null) {
					chatListView.setAdapter(adapter);
				}
			} catch (Exception e) {

			}
		}

	};

	/**
	 * Asks for confirmation, then deletes every ChatKeng row of the current user.
	 */
	private void deleteNotice() {// 删除通知
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("是否删除所有通知");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					db.delete(ChatKeng.class,
							WhereBuilder.b("uid", "=", app.getUid()));
				} catch (DbException e) {
					Log.e("ChatFragment", e.getMessage());
					((AlertDialog) dialog).setMessage("删除失败，请重试");
					e.printStackTrace();
				}
				((AlertDialog) dialog).setMessage("删除完成");
				adapter.notifyDataSetChanged();
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Binds historys rows to list items, reusing views through a ViewHolder. Rows 0 to 3 get fixed
	 * names, the preview depends on type (0 text with emoji conversion, 1 image, 2 voice, 3 to 6
	 * helper text) and the badge is hidden unless a rule below shows it.
	 */
	private class ChatAdapter extends BaseAdapter {// 适配器

		@Override
		public int getCount() {
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_chatlist_listitem, null);
				holder = new ViewHolder();
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.chatlist_pro);
				holder.name = (TextView) convertView
						.findViewById(R.id.chatlits_name);
				holder.lastContentView = (TextView) convertView
						.findViewById(R.id.chatlist_lastinfo);
				holder.lastTimeView = (TextView) convertView
						.findViewById(R.id.chatlist_lt);
				holder.xiaodian = (TextView) convertView
						.findViewById(R.id.chatlist_littlecurcle);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatar
						.getLayoutParams();

				// Avatar is sized square from an app-wide value, once when the row view is
				// inflated.
				params.height = app.gethWidth();
				params.width = app.gethWidth();
				holder.avatar.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Names for the helper positions are fixed here rather than read from the row.
			if (position == 0) {
				holder.name.setText("通知助手");
			} else if (position == 1) {
				holder.name.setText("接送助手");
			} else if (position == 2) {
				holder.name.setText("拦截助手");
			} else if (position == 3){
				holder.name.setText("群助手");
			} else {
				holder.name.setText(historys.get(position).getRname());
			}

			if (historys.get(position).getLastTime() != null) {
				holder.lastTimeView.setText(Timeutil.parseTime(historys.get(
						position).getLastTime()));
			}
			// Badge starts hidden on every bind, so a recycled view never keeps a count from
			// another row.
			holder.xiaodian.setVisibility(View.GONE);
			if (historys.get(position).getType() == 0) {// 最后一条信息
				holder.lastContentView.setText(FaceConversionUtil.getInstace()
						.getExpressionString(getActivity(),
								historys.get(position).getLastContent()));
			}
			if (historys.get(position).getType() == 1) {
				holder.lastContentView.setText("图片");
			}
			if (historys.get(position).getType() == 2) {
				holder.lastContentView.setText("语音");
			}
			if (historys.get(position).getType() == 3) {
				holder.avatar.setImageResource(R.drawable.chattongzhi);
				holder.lastContentView
						.setText(historys.get(position).getLastContent());

				if (unReadNoticeCount != 0) {
					holder.xiaodian.setVisibility(View.VISIBLE);
				}
				holder.xiaodian.setText("" + unReadNoticeCount);

			}
			if (historys.get(position).getType() == 5) {
				holder.avatar.setImageResource(R.drawable.cardnotice);
				holder.lastContentView.setText(historys.get(position).getLastContent());
				
				if(unReadCardNoticeCount != 0){
					holder.xiaodian.setVisibility(View.VISIBLE);
				}
				holder.xiaodian.setText(""+unReadCardNoticeCount);
			}
			// For conversation rows, finds whether any offline record belongs to this rid, then
			// shows the unread count from getUnReadMsg or hides the badge when it is 0.
			if (historys.get(position).getType() != 3 && historys.get(position).getType() != 5
					&& outHistories != null) {
				for (OutlineRecord outlineRecord : outHistories) {
					if (outlineRecord.getRId().equals(
							historys.get(position).getRid())) {
						holder.xiaodian.setVisibility(getUnReadMsg(outlineRecord.getRId()) > 0 ? View.VISIBLE : View.GONE);
						holder.xiaodian.setText(""
								+ getUnReadMsg(outlineRecord.getRId()));
						break;
					}
				}
			}
			// Types 4 and 6 also pass through here, but their fixed avatar is set just below.
			if (historys.get(position).getType() != 3 && historys.get(position).getType() != 5) {
				rimg = getAvatarUrl(historys.get(position).getRid());
				imageLoader.displayImage(rimg, holder.avatar, options);
			}
			
			if(historys.get(position).getType() == 4){
				holder.avatar.setImageResource(R.drawable.chatkey);
				holder.lastContentView.setText(historys.get(position).getLastContent());
			}
			
			if(historys.get(position).getType() == 6){
				holder.avatar.setImageResource(R.drawable.groupnotice);
				holder.lastContentView.setText(historys.get(position).getLastContent());
				if(historys.get(position).getLastTime() != null){
					holder.lastTimeView.setText(Timeutil.parseTime(historys.get(position).getLastTime()));
				}
			}

			// 统计群消息中未读的离线记录
			try {
				// Queries every offline record of the user on each bind; only position 3 uses the
				// result, counting unread (flag 0) records whose group id is non-empty.
				grouphelper = new ArrayList<OutlineRecord>();
				grouphelper = db.findAll(Selector.from(OutlineRecord.class)
						.where("uid", "=", app.getUid()));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			int showxiaodian = 0;
			for (int i = 0; i < grouphelper.size(); i++) {
				if (grouphelper.get(i).getQ_id() != null) {
					if (grouphelper.get(i).getFlag() == 0 && position == 3) {
						if (!grouphelper.get(i).getQ_id().isEmpty()){
							showxiaodian++;
						}
					
				}
			}
			}
			if (position == 3) {
				if (showxiaodian == 0) {
					holder.xiaodian.setVisibility(View.GONE);
				} else {
					holder.xiaodian.setVisibility(View.VISIBLE);
					// The group row badge shows as a dot without a number.
					holder.xiaodian.setText("");
				}
			}
			return convertView;
		}

		/**
		 * Builds a path under the sdcard portrait folder from the last segment of the row's image
		 * url, e.g. ".../a/b.jpg" gives "mnt/sdcard/calvibex/img/portrait/b.jpg"; a null url gives
		 * no.gif.
		 */
		private String getlocal(int positon) {
			String url = historys.get(positon).getImgurl();
			String ls = "mnt/sdcard/calvibex/img/portrait/no.gif";
			if (url != null) {
				ls = "mnt/sdcard/calvibex/img/portrait"
						+ url.substring(url.lastIndexOf("/"));
			}
			return ls;
		}

		class ViewHolder {
			CircleImageView avatar;
			TextView name;
			TextView lastTimeView;
			TextView lastContentView;
			TextView xiaodian;
		}
	}

	/**
	 * Resolves an avatar url by rid: the user's own image first, then teachers, then classmates of
	 * every class. Returns null when nothing matches, which makes the image loader show its
	 * empty-uri placeholder.
	 */
	private String getAvatarUrl(String rid) {
		if (app.getUid() != null && app.getUid().equals(rid)) {
			return app.getImageUrl();
		}
		if (app.getTeachers() != null) {
			for (Teacher t : app.getTeachers()) {
				if (t.getUid().equals(rid)) {
					return t.getImageurl();
				}
			}
		}
		if (app.getClasses() != null && app.getClasses().size() > 0) {
			for (MultipleClassEntry mce : app.getClasses()) {
				for (Classmate cm : mce.getClassbaby()) {
					if (cm.getUid().equals(rid)) {
						return cm.getImageurl();
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子 FragmentManager
		try {
			// Setting the field fails quietly if the platform's Fragment has no field of that
			// name; both exceptions are ignored.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
