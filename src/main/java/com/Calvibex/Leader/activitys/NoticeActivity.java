/*
 * Shows the current user's notices in a pull-to-refresh list, cached in a local database table
 * filtered by uid. On creation the cache is read, and an empty cache triggers a network load
 * tagged SUCESS; each resume, each pull and each return from the send screen triggers a load
 * tagged CHANGE. getDateFromNet parses the reply, replaces the shared notices list and the cached
 * rows, then posts its tag to handler. handler then hides the progress layout or shows the
 * empty-state image, and refreshes the adapter. The title-bar button toggles a popup whose two
 * entries open the notice-sending and company-notice screens.
 */
package com.Calvibex.Leader.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.NoticeEntry;
import com.Calvibex.Leader.utils.VeDate;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter, the network callback and handler all read and write the notices list, so
 * getdateFromDB must assign it before the adapter first asks for its count.
 */
public class NoticeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView noticelistview;
	private MyNoticeAdapter adapter;
	private List<NoticeEntry> notices;
	private LinearLayout pblayout;
	private ProgressBar bar;
	private ImageView text;
	private DbUtils db;
	/**
	 * Request code passed to startActivityForResult when SendNoticeActivity is opened.
	 */
	private static final int SENDNOTICE = 1;
	private static final int SENDNOTICE_RESULT = 2;
	private static final int FAIL = 3;

	/**
	 * SUCESS and CHANGE serve both as the model argument of getDateFromNet and as the what of the
	 * handler message, so they must stay distinct from FAIL.
	 */
	private static final int SUCESS = 6;

	private static final int CHANGE = 7;

	private PtrClassicFrameLayout ptrFrame;

	private PopupWindow popupWindowclass;

	private View popViewclass;

	private TextView uploadPhoto;

	private TextView sendSpeech;
	/**
	 * Set by the delayed reload in onActivityResult so that the next CHANGE message shows one
	 * toast for the send result, then goes back to 0.
	 */
	private int setchange = 0;
	private int isSucess = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice2);
		CalviBexApp app = (CalviBexApp) getApplication();
		// Reuses the application's database helper when one exists, so all screens share one
		// DbUtils.
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		try {
			// The table must exist before getdateFromDB queries it and before the callback deletes
			// or saves rows.
			db.createTableIfNotExist(NoticeEntry.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		initViewss();

		// The popup view must be inflated before its two entries can be looked up and given
		// listeners.
		initPopViewClass();
		uploadPhoto = (TextView) popViewclass
				.findViewById(R.id.dynamic_uploadphoto);
		sendSpeech = (TextView) popViewclass
				.findViewById(R.id.dynamic_sendspeech);
		uploadPhoto.setOnClickListener(this);
		sendSpeech.setOnClickListener(this);

		titleView.setText("通知列表");
		doneBt.setText("通知");
	}

	@SuppressWarnings("deprecation")
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of
		// the empty-state image.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	private void initViewss() {
		noticelistview = (ListView) findViewById(R.id.noticelistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.notice_ptrlayout);
		// 背影色
		noticelistview.setSelector(getResources()
				.getDrawable(R.drawable.bgbt));
		noticelistview.setOnItemClickListener(this);

		titleView = (TextView) findViewById(R.id.toptitle);
		doneBt = (Button) findViewById(R.id.done);
		pblayout = (LinearLayout) findViewById(R.id.progress_layout);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		text = (ImageView) findViewById(R.id.progress_text);
		// refresh
		setptr();
		// Runs after the progress views are bound, because an empty cache is handled by leaving
		// pblayout visible, and a filled cache hides it.
		getdateFromDB();

	}

	private void setptr() {

		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads with CHANGE, so handler also closes the header through
				// refreshComplete.
				getDateFromNet(NoticeActivity.CHANGE);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

		});

		ptrFrame.setLastUpdateTimeRelateObject(this);

		ptrFrame.setResistance(1.7f);

		// The header has to be pulled to 1.2 times its height before a release starts a refresh.
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);

		ptrFrame.setDurationToClose(100);

		ptrFrame.setDurationToCloseHeader(500);

		// False means the refresh starts when the finger is released, not while still pulling.
		ptrFrame.setPullToRefresh(false);

		ptrFrame.setKeepHeaderWhenRefresh(true);

	}

	@Override
	protected void onResume() {
		// The adapter is created once and reused, while the list is refetched on every resume.
		if (adapter == null) {
			adapter = new MyNoticeAdapter();
		}
		getDateFromNet(NoticeActivity.CHANGE);
		noticelistview.setAdapter(adapter);
		super.onResume();
	}

	// 根据sid查询用户所属组织的通知信息
	@Override
	protected void getDateFromNet(final int model) {
		final CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", app.getUid());
		// Asks the service for up to 50 notices; synnum joins the company id and password with a
		// '|'.
		params.addBodyParameter("num", 50 + "");
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());

		// Connection timeout of 50000 ms.
		HttpUtils utils = new HttpUtils(50000);
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.service.example/LBBService.asmx/GetNoticeBySid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Keeps the text from the first '[' to the last ']' inclusive, so a JSON
						// array wrapped in other markup is cut out before Gson parses it; a reply
						// with no '[' goes to the else branch.
						if (result.indexOf("[") != -1) {
							String json = result
									.substring(result.indexOf("["),
											result.lastIndexOf("]") + 1);

							Type type = new TypeToken<ArrayList<NoticeEntry>>() {
							}.getType();
							Gson gson = new Gson();
							ArrayList<NoticeEntry> list = gson
									.fromJson(json, type);
							for (NoticeEntry entry : list) {
								// scontent carries "title|body": "A|B" gives title A and content
								// B, and "B" alone gets the default title; with "A|B|C" the part C
								// is dropped.
								String[] parts = entry
										.getScontent().split("\\|");
								if(parts.length<2){
									entry.setTitle("通知");
									entry.setScontent(parts[0]);
								}else{
									entry.setTitle(parts[0]);
									entry.setScontent(parts[1]);
								}
								// Stamps each entry with the uid so that the uid-filtered delete
								// and find match these rows later.
								entry.setUid(app.getUid());
							}
							switch (model) {
							case CHANGE:
								// A non-empty list is replaced outright, and the cache is
								// rewritten by deleting this user's rows before saving the new
								// ones.
								if (notices.size() > 0) {
									notices.clear();
									notices.addAll(list);
									try {
										db.delete(
												NoticeEntry.class,
												WhereBuilder.b("uid", "=", app
														.getUid()));
										db.saveAll(list);
									} catch (DbException e) {
										e.printStackTrace();
									}
								} else {
					
									// With an empty list the loop in checkReadCount runs zero
									// times and returns true, so this branch always replaces the
									// list and the cache.
									if (checkReadCount(notices, list)) {
										notices.clear();
										notices.addAll(list);
									
										try {
											db.delete(
													NoticeEntry.class,
													WhereBuilder.b("uid", "=",
															app.getUid()));
											db.saveAll(list);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}
								// Publishes the notice count after a CHANGE load; a SUCESS load
								// writes itema instead.
								MyConstant.itemb =  notices.size();
								break;
								
							case SUCESS:
								if (notices.size() > 0) {
									notices.clear();
									notices.addAll(list);
									try {
										db.delete(
												NoticeEntry.class,
												WhereBuilder.b("uid", "=", app
														.getUid()));
										db.saveAll(list);
									} catch (DbException e) {
										e.printStackTrace();
									}
								} else {
									if (checkReadCount(notices, list)) {
										notices.clear();
										notices.addAll(list);
									
										try {
											db.delete(
													NoticeEntry.class,
													WhereBuilder.b("uid", "=",
															app.getUid()));
											db.saveAll(list);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}
								MyConstant.itema =  notices.size();
								break;
							default:
								break;
							}

						} else {
							// An empty reply on CHANGE clears both the list and the cached rows;
							// on SUCESS the list is left as it is.
							if (model == CHANGE) {
								notices.clear();
								try {
									db.delete(NoticeEntry.class, WhereBuilder.b("uid", "=", app.getUid()));
								} catch (DbException e) {
									e.printStackTrace();
								}
							}

						}
						// The handler reacts to the same tag, so the UI update always follows the
						// list change.
						handler.sendEmptyMessage(model);
					}
				});
	}

	private void getdateFromDB() {
		CalviBexApp app = (CalviBexApp) getApplication();
		try {
			notices = app.db.findAll(Selector.from(NoticeEntry.class).where(
					"uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An empty cache gets a fresh list and a SUCESS load, with the progress layout kept on
		// screen until handler runs.
		if (notices.size() == 0) {
			notices = new ArrayList<NoticeEntry>();
			getDateFromNet(SUCESS);
		} else {
			pblayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final  Intent data) {
		showProgressDialog(R.string.loading);
		 // Waits 4*1000 = 4000 ms before reloading, while the loading dialog stays up until the
		 // CHANGE message dismisses it.
		 handler.postDelayed(new Runnable() {
			
			 @Override
			 public void run() {
			 setchange = 1;
			 // The result code from the send screen decides the toast that handler shows: 2
			 // reports success and 1 reports failure.
			 isSucess = resultCode;
			 getDateFromNet(CHANGE);
			 }
		 }, 4*1000);

		if (pblayout.getVisibility() == View.VISIBLE) {
		}
	}

	

	@Override
	public void send(View v) {
		if (!popupWindowclass.isShowing()) {
			// Anchors the popup below doneBt, shifted 120 px left and 20 px down; a second tap
			// closes it.
			popupWindowclass.showAsDropDown(doneBt, -120, 20);
		} else {
			popupWindowclass.dismiss();
		}
		super.send(v);
	}

	private void initPopViewClass() {
		popViewclass = View.inflate(getApplication(),
				R.layout.newpoplayout, null);
		popupWindowclass = new PopupWindow(popViewclass,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, NoticeItemActivity.class);
		// Takes the entry from the adapter by position; putExtra accepts it only as a Serializable
		// or Parcelable object.
		NoticeEntry notice = (NoticeEntry) parent.getAdapter().getItem(
				position);
		intent.putExtra("notice", notice);
		startActivity(intent);
	}

	class MyNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared list directly, so notifyDataSetChanged must follow any change to
			// notices.
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_index_notice_group, null);
				holder = new ViewHolder();
				holder.noticeauthor = (TextView) convertView
						.findViewById(R.id.notice_author);
				holder.noticetitle = (TextView) convertView
						.findViewById(R.id.notice_title);
				holder.noticecontent = (TextView) convertView
						.findViewById(R.id.notice_content);
				holder.noticescan = (TextView) convertView
						.findViewById(R.id.notice_scan);
				holder.noticetime = (TextView) convertView
						.findViewById(R.id.notice_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.noticeauthor.setText("发布人  "
					+ notices.get(position).getSendname());
			holder.noticetitle.setText("通知："
					+ notices.get(position).getTitle());
			holder.noticecontent.setText(notices.get(position).getScontent());
			holder.noticescan.setText("阅读  "
					+ notices.get(position).getLbbnum() + "次");
			// The send time is parsed and reformatted through VeDate, then split into date and
			// time at the space.
			String timeString = notices.get(position).getSendtime().trim();
			String[] array = VeDate.dateToStrLong(
					VeDate.strToDateLong(timeString)).split(" ");
			String[] date = array[0].split("-");
			// Characters 2 to 4 of a four-digit year keep its last two digits, so the date shows
			// as yy-MM-dd above the time.
			date[0] = date[0].substring(2, 4);
			holder.noticetime.setText(date[0] + "-" + date[1] + "-" + date[2]
					+ "\n" + array[1]);
			return convertView;
		}

		class ViewHolder {
			TextView noticeauthor;
			TextView noticetitle;
			TextView noticecontent;
			TextView noticescan;
			TextView noticetime;
		}
	}

	/**
	 * Compares read counts position by position over the old list's length; for old counts [3,5]
	 * and new [3,6] it returns false at index 1, and the caller keeps the old list.
	 */
	private boolean checkReadCount(List<NoticeEntry> old,
			ArrayList<NoticeEntry> refresh) {
		for (int i = 0; i < old.size(); i++) {
			if (!old.get(i).getLbbnum().equals(refresh.get(i).getLbbnum())) {
				return false;
			}
		}
		return true;
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SUCESS:
				// An empty result hides the spinner and shows the no-message image in place of the
				// progress text; otherwise the whole progress layout is hidden.
				if (notices.size() == 0) {
					try {
						bar.setVisibility(View.GONE);
					} catch (Exception e) {
					}
					Bitmap bm = readBitMap(NoticeActivity.this,
							R.drawable.nomessage);
					text.setImageBitmap(bm);
				} else {
					pblayout.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
				break;
			case CHANGE:
				// Closes the pull header whether or not a pull started this load.
				ptrFrame.refreshComplete();
				if (notices.size() > 0) {
					pblayout.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					Bitmap bm = readBitMap(NoticeActivity.this,
							R.drawable.nomessage);
					text.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				// Only a reload started from onActivityResult sets setchange, so plain pulls and
				// resumes show no toast.
				if (setchange ==1){
					setchange = 0;				
					if(isSucess==2){
						Toast.makeText(NoticeActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					}else if(isSucess==1){
						Toast.makeText(NoticeActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case FAIL:
				// A failed request closes the header and dialog and hides the progress layout, so
				// a failed first load leaves an empty list rather than a spinner.
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "加载失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				pblayout.setVisibility(View.GONE);
				return;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both entries close the popup after starting their screen; only the send screen is opened
		// for a result, which comes back through onActivityResult.
		switch (v.getId()) {
		case R.id.dynamic_uploadphoto:
			Intent intent = new Intent(NoticeActivity.this,
					SendNoticeActivity.class);
			startActivityForResult(intent, SENDNOTICE);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			popupWindowclass.dismiss();
			break;
		case R.id.dynamic_sendspeech: {
			Intent intent2 = new Intent(NoticeActivity.this,
					CompanyNoticeActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			popupWindowclass.dismiss();
			break;
		}
		default:
			break;
		}
	}

}
