/*
 * Shows a leader's directory as an expandable list of class groups with one row per pupil, and a
 * search mode that filters pupils by name into a flat list. Groups come from a list cached on the
 * application object, or from a POST whose response is trimmed down to a JSON array and parsed
 * with Gson. After each network load, the groups are stored back on the application, the chat
 * helper receives a contact map, and one IM registration request is sent per entry. Tapping a row
 * asks the IM server whether that uid is registered and opens a chat if it is; the phone button
 * offers to dial. A main-thread Handler closes the refresh header and hides the keyboard when the
 * callbacks and the cancel button post their message codes.
 */
package com.Calvibex.Leader.hyphenate.chatui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.customer.PinnedHeaderExpandableListView;
import com.Calvibex.Leader.entrys.Contact;
import com.Calvibex.Leader.entrys.ContactGroup;
import com.Calvibex.Leader.entrys.ImisRegister;
import com.Calvibex.Leader.hyphenate.DemoHelper;
import com.Calvibex.Leader.hyphenate.chatui.widget.ContactItemView;
import com.Calvibex.Leader.utils.DisplayUtil;
import com.Calvibex.Leader.utils.SoftUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mogujie.tt.utils.IMUIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment_new extends Fragment implements
		ExpandableListView.OnChildClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * Endpoint that the six-argument imRegister posts to, once for each contact after every
	 * successful directory load.
	 */
	private static final String imRegisterURL = "https://im.school.example/login/teamtalk_regist_with_kindergarten";// IM注册地址

	private PinnedHeaderExpandableListView contactsListview;
	public Button cancleSearchBt;
	private EditText searchEdittext;
	private LinearLayout searchResultlayout;
	private PtrClassicFrameLayout ptrFrame;
	private ListView searchResultListview;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Groups that ContactAdapter reads on every call. After a load, or when taken from the
	 * application cache, this is the same list object as the application's cache, so the clear and
	 * addAll in getContactInfo change the cache as well.
	 */
	private List<ContactGroup> contactList;
	/**
	 * Flat copies of the pupils whose name matches the current search text. It is rebuilt on each
	 * text change and read by SearchAdapter and by the search-row click listener.
	 */
	private List<Contact> search;

	private View mView;

	private SearchAdapter searchAdapter;

	private ContactAdapter adapter;

	private ContactItemView applicationItem;

	private SharedPreferences sharedPreferences;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private CalviBexApp app;



	/**
	 * Caches the activity, its application context and the app object, and builds the image
	 * options once, before any row can be drawn.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		mActivity = getActivity();
		app = (CalviBexApp) mActivity.getApplication();
		initImageLoader();
	}
	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_me_contacts2, null);
		// Fresh lists on every view creation; the cached-data branch below may replace contactList
		// again.
		contactList = new ArrayList<>();
		search = new ArrayList<Contact>();
		initView();
		SoftUtils.hideSoft(mActivity);
		// Only the first view creation fetches from the network. Later ones reuse the
		// application's cached groups. The adapter set in initView reads the contactList field on
		// each call, so reassigning the field and then notifying is enough to show the cached
		// groups.
		if (app.getContactList()==null) {
			getContactInfo();
		}else {
			contactList=app.getContactList();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		return mView;
	}

	private void initView() {
		searchEdittext = (EditText) mView.findViewById(R.id.me_contacts_search);
		cancleSearchBt = (Button) mView.findViewById(R.id.cancleserch);
		searchResultlayout = (LinearLayout) mView.findViewById(R.id.search_bg);
		searchResultListview = (ListView) mView
				.findViewById(R.id.searchResultlistview);
		ptrFrame = (PtrClassicFrameLayout) mView
				.findViewById(R.id.contacts_ptrlayout);
		// The search box starts out non-focusable, so a tap reaches onClick as a click. showSearch
		// then makes it focusable before the keyboard opens.
		clearSearchFocus();

		searchEdittext.addTextChangedListener(this);
		searchEdittext.setOnClickListener(this);
		cancleSearchBt.setOnClickListener(this);
		contactsListview = (PinnedHeaderExpandableListView) mView
				.findViewById(R.id.contacts_expandablelistView);
		contactsListview.setOnHeaderUpdateListener(this);

		adapter = new ContactAdapter();
		searchAdapter = new SearchAdapter();
		if (adapter != null) {
			contactsListview.setAdapter(adapter);
		}
		if (searchAdapter != null) {
			searchResultListview.setAdapter(searchAdapter);
		}
		searchResultListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes search. That matches the rows on screen because
						// every change to search is followed by notifyDataSetChanged.
						String username = search.get(position).uid;
						imRegister(username);
					}
				});
		// Pull-to-refresh reloads from the network. Both the success and failure callbacks post
		// message 6, so the header closes after every request ends.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				getContactInfo();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Lets a pull start only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);

		// A resistance of 1.7 slows the drag. A refresh fires once the header is pulled to 1.2
		// times its height, and setPullToRefresh(false) means it starts on release rather than as
		// soon as that height is reached. The header stays visible until refreshComplete.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Set on each resume, which just replaces the same listener.
		contactsListview.setOnChildClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text clears the results. Any other text rebuilds them. The adapter is notified in
		// both cases so the list matches the box at once.
		if (TextUtils.isEmpty(s)) {
			if (search != null) {
				search.clear();
			}
		} else {
			setSearchDate(s);
		}
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_contacts_search:
			// A tap on the box enters search mode only while the cancel button is hidden, that is,
			// when search mode is not already on.
			if (cancleSearchBt.getVisibility() == View.GONE) {
				showSearch();
				showSoft();
			}
			break;

		case R.id.cancleserch:
			cancleSearch();
			// Message 2 makes the Handler hide the keyboard for the search box.
			handler.sendEmptyMessage(2);
			break;
		}
	}

	/**
	 * 搜索数据
	 * 
	 * @param s
	 */
	private void setSearchDate(Editable s) {
		if (search != null) {
			search.clear();
		}
		for (int i = 0; i < contactList.size(); i++) {
			for (int j = 0; j < contactList.get(i).classbaby.size(); j++) {
				if (contactList.get(i).classbaby.get(j).babyname.contains(s)) {
					Contact entry = new Contact();
					entry.imageurl = contactList.get(i).classbaby.get(j).imageurl;
					entry.uid = contactList.get(i).classbaby.get(j).uid;
					entry.babyname = contactList.get(i).classbaby.get(j).babyname;
					entry.sex = contactList.get(i).classbaby.get(j).sex;
					entry.fmobile = contactList.get(i).classbaby.get(j).fmobile;
					entry.jh = contactList.get(i).classbaby.get(j).jh;
					entry.powerid = contactList.get(i).classbaby.get(j).powerid;
					entry.n_id = contactList.get(i).classbaby.get(j).n_id;
					search.add(entry);
				}
			}
		}
	}

	/**
	 * 重置搜索框内容
	 */
	public void cancleSearch() {
		// Setting empty text runs afterTextChanged, which clears search and notifies the search
		// adapter. The focus and visibility are then reset to show the full list.
		searchEdittext.setText("");
		clearSearchFocus();
		cancleSearchBt.setVisibility(View.GONE);
		searchResultlayout.setVisibility(View.GONE);
		contactsListview.setVisibility(View.VISIBLE);
	}

	private void showSearch() {
		// Focusability has to be turned back on before requestFocus, because a non-focusable view
		// cannot take focus.
		searchEdittext.setFocusable(true);
		searchEdittext.setFocusableInTouchMode(true);
		searchEdittext.requestFocus();
		cancleSearchBt.setVisibility(View.VISIBLE);
		searchResultlayout.setVisibility(View.VISIBLE);
		contactsListview.setVisibility(View.GONE);
	}

	// 清除焦点
	private void clearSearchFocus() {
		searchEdittext.setFocusable(false);
		searchEdittext.setFocusableInTouchMode(false);
	}

	/**
	 * Built when the fragment is constructed, so messages are handled on the main thread, where
	 * the adapter and the refresh frame may be touched. Code 6 redraws the groups and closes the
	 * refresh header, and code 2 hides the keyboard.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				ptrFrame.refreshComplete();
				break;
			case 2:
				SoftUtils.hideSoft(searchEdittext, mContext);
				break;

			case 6:
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			}
		}
	};

	/*
	 * 键盘弹起
	 */
	private void showSoft() {
		/* 软键盘的实现 */
		InputMethodManager imm = (InputMethodManager) searchEdittext
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is toggled first and then explicitly requested for the search box.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		/* 接受软键盘输入的编辑文本或其它视图 */
		imm.showSoftInput(searchEdittext, 0);
	}

	/**
	 * 初始化图片加载工具
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// A placeholder is shown while loading, and a fallback image for an empty or failed URL.
		// Both memory and disk caching are on, and RGB_565 stores two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.no).showImageOnFail(R.drawable.no)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 通讯录搜索适配器
	 * 
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows search. getItem and getItemId return fixed values, so the click
			// listener reads search directly instead.
			return search.size();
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

			ViewHolder holder = null;

			// Rows are inflated only when no recycled view is passed in, so the views are looked
			// up and the avatar resized once per new row. Recycled rows reuse the holder stored in
			// the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.layout_me_contacts_child, null);

				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView.findViewById(R.id.child_pro);
				holder.phonebutton = (Button) convertView
						.findViewById(R.id.phonebutton);
				holder.unlive = (TextView) convertView.findViewById(R.id.unlive);

				// 改变图片的大小
				ViewGroup.LayoutParams params = holder.image
						.getLayoutParams();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				Display display = getActivity()
						.getWindowManager().getDefaultDisplay();
				display.getMetrics(displayMetrics);
				// Forces the avatar to 45 dp square, converted to pixels with the screen density.
				params.width = DisplayUtil.dip2px(45, displayMetrics.density);
				params.height = DisplayUtil.dip2px(45, displayMetrics.density);

				holder.name = (TextView) convertView.findViewById(R.id.child_name);
				holder.tv_zhicheng = (TextView) convertView
						.findViewById(R.id.tv_zhicheng);
				holder.tv_haoma = (TextView) convertView.findViewById(R.id.tv_haoma);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(search.get(position).babyname);

			imageLoader.displayImage(search.get(position).imageurl,
					holder.image, options);

			// fmobile must not be null, because length() is called on it below.
			final String fmobile = search.get(position).fmobile;
			String result = "";
			// 号码按 3-4-4 分段显示，过短的号码原样显示
			if (fmobile.length() >= 7) {
				// For example, "13812345678" becomes "138 1234 5678". A seven-character number
				// such as "1381234" becomes "138 1234 " with a trailing space.
				result = fmobile.substring(0, 3) + " "
						+ fmobile.substring(3, 7) + " "
						+ fmobile.substring(7);
			} else {
				result = fmobile;
			}
			holder.tv_haoma.setText(result);
			// The format check only picks the dialog's message. The call button is added in either
			// case and dials the raw number.
			final Boolean ifphone = isMobileNO(fmobile);
			holder.phonebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage(fmobile);
					if (ifphone) {
						builder.setMessage(fmobile);
					} else {
						builder.setMessage("号码格式不正确");
					}
					builder.setPositiveButton("呼叫",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// ACTION_CALL dials straight away instead of opening the
									// dialer, and it needs the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
											.parse("tel:" + fmobile));
									startActivity(intent);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});

			return convertView;
		}

		class ViewHolder {
			CircleImageView image;
			TextView name, tv_zhicheng, tv_haoma, unlive;
			Button phonebutton;
		}

	}

	/**
	 * 通讯录分组及用户item适配器
	 * 
	 */
	class ContactAdapter extends BaseExpandableListAdapter {

		// 得到child的内容
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.layout_me_contacts_child, null);

				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView.findViewById(R.id.child_pro);
				holder.phonebutton = (Button) convertView
						.findViewById(R.id.phonebutton);
				holder.unlive = (TextView) convertView.findViewById(R.id.unlive);

				// 改变图片的大小
				ViewGroup.LayoutParams params = holder.image
						.getLayoutParams();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				Display display = getActivity()
						.getWindowManager().getDefaultDisplay();
				display.getMetrics(displayMetrics);
				params.width = DisplayUtil.dip2px(45, displayMetrics.density);
				params.height = DisplayUtil.dip2px(45, displayMetrics.density);

				holder.name = (TextView) convertView.findViewById(R.id.child_name);
				holder.tv_zhicheng = (TextView) convertView
						.findViewById(R.id.tv_zhicheng);
				holder.tv_haoma = (TextView) convertView.findViewById(R.id.tv_haoma);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Same row building as SearchAdapter, but indexed into the pupils of the given group.
			holder.name.setText(contactList.get(groupPosition).classbaby
					.get(childPosition).babyname);

			imageLoader.displayImage(
					contactList.get(groupPosition).classbaby
							.get(childPosition).imageurl, holder.image, options);

			final String fmobile = contactList.get(groupPosition).classbaby
					.get(childPosition).fmobile;
			String result = "";
			// 号码按 3-4-4 分段显示，过短的号码原样显示
			if (fmobile.length() >= 7) {
				result = fmobile.substring(0, 3) + " "
						+ fmobile.substring(3, 7) + " "
						+ fmobile.substring(7);
			} else {
				result = fmobile;
			}
			holder.tv_haoma.setText(result);
			final Boolean ifphone = isMobileNO(fmobile);
			holder.phonebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage(fmobile);
					if (ifphone) {
						builder.setMessage(fmobile);
					} else {
						builder.setMessage("号码格式不正确");
					}
					builder.setPositiveButton("呼叫",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
											.parse("tel:" + fmobile));
									startActivity(intent);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});

			return convertView;
		}

		class ViewHolder {
			CircleImageView image;
			TextView name, tv_zhicheng, tv_haoma, unlive;
			Button phonebutton;
		}

		// 得到child的数量
		@Override
		public int getChildrenCount(int groupPosition) {
			// If the group's pupil list is null or the index is out of range, the exception is
			// swallowed and the group shows no children. A null list happens, for example, when
			// Gson finds no classbaby field.
			int num = 0;
			try {
				num = contactList.get(groupPosition).classbaby.size();
			} catch (Exception e) {
			}
			return num;
		}

		// 得到group内容
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return contactList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The id is just the position, and hasStableIds returns false, so the list does not
			// rely on ids across data changes.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolderGroup holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext.getApplicationContext(),
						R.layout.layout_me_contacts_group, null);
				holder = new ViewHolderGroup();
				holder.textView = (TextView) convertView
						.findViewById(R.id.group_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGroup) convertView.getTag();
			}
			// Shows the class name followed by the pupil count, for example "Class 1(25)".
			holder.textView.setText(contactList.get(groupPosition).classname
					+ "(" + contactList.get(groupPosition).classbaby.size()
					+ ")");
			return convertView;
		}

		class ViewHolderGroup {
			public TextView textView;

		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public View getPinnedHeader() {
		// A separate header view, inflated from the same layout as the group rows, which the list
		// draws pinned at the top.
		View headerView = View.inflate(mContext
				.getApplicationContext(), R.layout.layout_me_contacts_group,
				null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		TextView tv = (TextView) headerView.findViewById(R.id.group_text);
		try {
			// The pinned header shows only the class name, without the count. If the index is out
			// of range, for example while the list is empty, the exception is swallowed and the
			// header keeps its previous text.
			tv.setText(contactList.get(firstVisibleGroupPos).classname);
		} catch (Exception e) {

		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Uses the pupil's uid to look up IM registration. Returning false leaves the click to the
		// list's default handling.
		final String username = contactList.get(groupPosition).classbaby.get(childPosition).uid;
		imRegister(username);

		return false;

	}

	/**
	 * 解析数据
	 * 
	 * @param s
	 * @return
	 */
	private List<ContactGroup> parseJson(String s) {
		// Builds the groups with org.json instead of Gson. All eight contact keys are read with
		// getString, so a missing key throws. The catch then returns only the groups completed
		// before that point.
		List<ContactGroup> gList = new ArrayList<ContactGroup>();
		try {
			JSONArray array = new JSONArray(s);
			for (int j = 0; j < array.length(); j++) {
				JSONObject subobject = array.getJSONObject(j);
				ContactGroup group = new ContactGroup();
				group.classid = subobject.getString("classid");
				group.classname = subobject.getString("classname");
				List<Contact> list = new ArrayList<Contact>();
				for (int i = 0; i < subobject.getJSONArray("classbaby").length(); i++) {
					JSONObject object = subobject.getJSONArray("classbaby")
							.getJSONObject(i);
					Contact contact = new Contact();

					contact.n_id = object.getString("n_id");
					contact.uid = object.getString("uid");
					contact.babyname = object.getString("babyname");
					contact.sex = object.getString("sex");
					contact.imageurl = object.getString("imageurl");
					contact.fmobile = object.getString("fmobile");
					contact.jh = object.getString("jh");
					contact.powerid = object.getString("powerid");
					list.add(contact);
				}
				group.classbaby = list;
				gList.add(group);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return gList;
	}

	/**
	 * 获取通讯录信息
	 */
	private void getContactInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		// synnum is the company id and the password joined with a comma.
		params.addBodyParameter("synnum", app.getComid()+","+app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"https://api.school.example/AppService.asmx/GetLeaderDirectories",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						String s = "";
						try {
							s = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
						} catch (Exception e) {
						}
						String json = "";
						if (s.indexOf("[") != -1) {
							json = s.substring(s.indexOf("["));
						}
						try {
							Gson gson = new Gson();

							Type listType = new TypeToken<List<ContactGroup>>() {
							}.getType();
							// Gson returns null for empty input, so addAll then throws. That
							// exception is caught after contactList has already been cleared,
							// which leaves the list empty.
							List<ContactGroup> list = gson.fromJson(json, listType);
							// 清空并重新填充通讯录
							contactList.clear();
							contactList.addAll(list);
							
							// Keyed by n_id, so two entries with the same n_id leave only the
							// later one in the map.
							Map<String, EaseUser> map=new HashMap<String, EaseUser>();
							for (int i = 0; i < contactList.size(); i++) {
								for (int j = 0; j < contactList.get(i).classbaby
										.size(); j++) {
									EaseUser user = new EaseUser(
											contactList.get(i).classbaby.get(j).n_id);
									user.setAvatar(contactList.get(i).classbaby
											.get(j).imageurl);
									user.setNickname(contactList.get(i).classbaby
											.get(j).babyname);
									map.put(contactList.get(i).classbaby.get(j).n_id, user);
								}
							}
							// The kindergarten and grade ids saved under the "LoginActivity"
							// preferences are passed to every registration, with empty strings if
							// they are absent.
							SharedPreferences sp=getActivity().getSharedPreferences("LoginActivity", Context.MODE_APPEND);
							String kindergarten_id = sp.getString("kindergarten_id", "");
							String grade_id = sp.getString("grade_id", "");
							
							// Sends one registration POST per pupil on every load, for example 60
							// requests for three groups of twenty.
							for (int i = 0; i < contactList.size(); i++) {
								for (int j = 0; j < contactList.get(i).classbaby
										.size(); j++) {
									imRegister(contactList.get(i).classbaby.get(j).n_id,
											contactList.get(i).classbaby.get(j).babyname,
											ToPinyin(contactList.get(i).classbaby.get(j).babyname),
											contactList.get(i).classbaby
											.get(j).imageurl,kindergarten_id,grade_id);
								}
							}
							// Hands the chat helper the whole n_id-to-user map built above.
							DemoHelper.getInstance().setContactList(map);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when parsing failed, so the cache gets whatever contactList
						// holds. Message 6 then redraws the list and closes the header.
						app.setContactList(contactList);
						handler.sendEmptyMessage(6);

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// On failure, the current list is kept and only the refresh header is
						// closed.
						handler.sendEmptyMessage(6);
					}
				});
	}

	/**
	 * 验证手机号码
	 * 
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Requires exactly eleven digits: a 1, then 3, 5 or 8, then nine more digits. matches()
		// tests the whole string, so "13812345678" passes, while "17012345678" and " 13812345678"
		// fail.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	
	
	
	private HttpUtils utils = new HttpUtils();
	public String lastResult = "";
	
	/**
	 * Endpoint that reports whether a user name is registered with the IM server.
	 */
	private String isimRegisterURL = "https://im.school.example/login/judge_user_regist_or_not";
	/**
	 * Posts the uid and parses the reply into ImisRegister. Code 1 opens a chat with the returned
	 * peer. Any other code shows a toast, and a network failure gives no feedback.
	 */
	public void imRegister(String user_name) {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", user_name);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, isimRegisterURL, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				ImisRegister imisRegister = gson.fromJson(responseInfo.result, ImisRegister.class);
				if (imisRegister.getCode()==1) {
					String peerNick=imisRegister.getUser().getNick();
					String peerId = imisRegister.getUser().getId();
					// The session key is "1_" plus the peer id, for example "42" gives "1_42" with
					// peer 42. parseInt needs the id to be numeric.
					IMUIHelper.openChatActivity(getActivity(), 1+"_"+peerId, Integer.parseInt(peerId), peerNick);
				}else {
					Toast.makeText(mContext, "该用户没有开通", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}
	
	
	/**
	 * Registers one contact with the IM server using a fixed password and app_type "3", with the
	 * pinyin nickname made by ToPinyin. Success and failure are only logged.
	 */
	public void imRegister(String user_name, String nick_name,
			String nick_name_pinyin, String head_img,String kindergarten_id,String grade_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", user_name);
		params.addBodyParameter("password", "YOUR_DEFAULT_PASSWORD");
		params.addBodyParameter("nick_name", nick_name);
		params.addBodyParameter("nick_name_pinyin", nick_name_pinyin);
		params.addBodyParameter("app_type", "3");
		params.addBodyParameter("head_img", head_img);
		params.addBodyParameter("kindergarten_id", kindergarten_id);
		params.addBodyParameter("grade_id", grade_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, imRegisterURL, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("哈哈", "注册成功");
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("哈哈", e.toString());
			}
		});
	}
	
	
	/**
	 * 汉字转换为拼音
	 * @param chinese
	 * @return
	 */
	public static String ToPinyin(String chinese) {
		// Characters above code 128 are looked up as lowercase pinyin without tones, taking the
		// first reading when a character has several. Characters with no reading are kept as they
		// are, and ASCII is copied through. For example, "Li王" gives "Liwang". If the format
		// throws, that character is dropped.
		String pinyinStr = "";
		char[] newChar = chinese.toCharArray(); // 转为单个字符
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < newChar.length; i++) {
			if (newChar[i] > 128) {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(
							newChar[i], defaultFormat);
					// 非汉字字符没有拼音，原样保留
					pinyinStr += pinyins != null ? pinyins[0] : String.valueOf(newChar[i]);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinStr += newChar[i];
			}
		}
		return pinyinStr;
	}
	
	
}
