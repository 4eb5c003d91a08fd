/*
 * Shows the news list for one class: it first fills the list from rows cached in the local xUtils
 * database for the current user and class, then pages items in from a web service ten at a time.
 * startAccessInternet sends the request and merges the parsed items into the shared newss list
 * according to its mode, then posts REFRESH to the handler. The handler swaps the loading
 * placeholder for the list or an empty-state image, redraws the adapter and closes the
 * pull-to-refresh header. Pulling down reloads page one, scrolling to the bottom loads the next
 * page, a tap opens the item, and a long press deletes it on the server after confirmation.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CustomDialog;
import com.Calvibex.Leader.entrys.News;
import com.Calvibex.Leader.utils.Timeutil;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClassNewsActivity extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

	private ListView newslist;
	private classAdapter adapter;
	/**
	 * Read from the launching intent's "classid" extra; it filters the cache query, is sent with
	 * every request and is stamped on each parsed item.
	 */
	private String classid;
	/**
	 * Page number last requested, starting at 1; LOADMORE moves it forward before sending and
	 * moves it back if the request fails.
	 */
	private int page = 1;
	/**
	 * Backing list for the adapter, also read by the click handlers by position, so every mode of
	 * startAccessInternet writes into this same list.
	 */
	private List<News> newss;
	private TextView footerTextView;
	private static final int LOADDOWN = 1;
	private static final int LOADMORE = 2;
	private static final int FIRST_LOAD = 0;
	/**
	 * REFRESH and LOADDOWN share the value 1, and REFRESH doubles as the handler's message code.
	 */
	private static final int REFRESH = 1;
	private DbUtils db;
	private static final String TAG = "ClassNews";
	private ProgressBar bar;
	/**
	 * Placeholder holding the progress bar and the empty-state image; it is hidden as soon as any
	 * items are present.
	 */
	private LinearLayout pl;
	private ImageView tx;

	private PtrClassicFrameLayout ptrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_dynamic_classnews);
		app = (CalviBexApp) getApplication();
		classid = getIntent().getStringExtra("classid");
		// Reuses the application's DbUtils when it already exists, otherwise gets one from
		// createDbUtil.
		if (((CalviBexApp) getApplication()).db == null) {
			db = app.createDbUtil();
		} else {
			db = ((CalviBexApp) getApplication()).db;
		}
		try {
			db.createTableIfNotExist(News.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// init must run after db and classid are set, because it queries the cache with both.
		init();
		LinearLayout layout = setfooterView();
		newslist.addFooterView(layout);
		// 直接从网络请求数据
		if (newss.size() == 0) {
			startAccessInternet(FIRST_LOAD);
		}
	}

	@Override
	protected void onResume() {
		// The adapter is created once and reattached on every resume.
		if (adapter == null) {
			adapter = new classAdapter();
		}
		newslist.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * Decodes a drawable resource as RGB_565, two bytes per pixel, to lower memory use for the
	 * empty-state image.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * 初始化方法
	 */
	private void init() {
		imageLoader =  ImageLoader.getInstance();
		// Loading shows ic_default, while an empty URI or a failed load shows ic_empty; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		application = (CalviBexApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.classnews_pl);
		bar = (ProgressBar) findViewById(R.id.classnews_pb);
		tx = (ImageView) findViewById(R.id.classnews_tx);
		newslist = (ListView) findViewById(R.id.classnewslistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.classnews_ptrlayout);
		setptr();

		newslist.setOnScrollListener(this);
		newslist.setOnItemLongClickListener(this);
		try {
			newss = db.findAll(Selector.from(News.class)
					.where("uid", "=", application.getUid())
					.and("classid", "=", classid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An empty cache result is replaced by a fresh list; a non-empty one hides the placeholder
		// at once.
		if (newss.size() == 0) {
			newss = new ArrayList<News>();
		} else {
			pl.setVisibility(View.GONE);
		}
		newslist.setOnItemClickListener(this);
	}

	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startAccessInternet(REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull may only start while the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		
		// The header must be pulled to 1.2 times its height before releasing starts a refresh.
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		
		ptrFrame.setDurationToClose(100);
		
		ptrFrame.setDurationToCloseHeader(500);
		
		// With false, the refresh starts on release rather than as soon as the threshold is
		// crossed.
		ptrFrame.setPullToRefresh(false);
		
		ptrFrame.setKeepHeaderWhenRefresh(true);

	}

	/**
	 * Both application and app are assigned from getApplication(), so they refer to the same
	 * object.
	 */
	private CalviBexApp application;
	private CalviBexApp app;

	/**
	 * 访问网络的方法
	 */
	private void startAccessInternet(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", classid);
		// Page one is always requested for the initial load and for pull-to-refresh.
		if (mode == FIRST_LOAD || mode == REFRESH) {
			page = 1;
		}

		if (mode == LOADMORE) {
			page++;
		}
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", page + "");
		// Sends the company id and the password joined by a vertical bar.
		params.addBodyParameter("synnum", application.getComid() + "|"
				+ application.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.example/AppService.asmx/GetNewsByClassid1", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							if (result.contains("{") && result.contains("}")) {
								// Keeps the text between the first "{" and the last "}", then from
								// the first "[" onward; for x{"d":[1,2]}y the body is "d":[1,2]
								// and json is [1,2].
								String body = result.substring(
										result.indexOf("{") + 1,
										result.lastIndexOf("}"));
								if (body.indexOf("[") != -1) {
									String json = body.substring(body.indexOf("["));
									// Arrays of nine characters or fewer, such as "[]", count as
									// no data and leave the list unchanged.
									if (json.length() > 9) {
										Gson gson = new Gson();
										Type type = new TypeToken<ArrayList<News>>() {
										}.getType();
										ArrayList<News> list = gson.fromJson(json, type);
										// Stamps each item with the user, company and class so the
										// cache query in init can find it again.
										for (News news : list) {
											news.setUid(application.getUid());
											news.setComid(application.getComid());
											news.setClassid(classid);
										}
										if (mode == FIRST_LOAD) {
											newss.clear();
											newss.addAll(list);
											try {
												db.saveAll(newss);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										if (mode == REFRESH) {
												newss.clear();
												newss.addAll(list);
												try {
													// Deletes every cached row whose uid matches the
													// current user, whatever its class, then saves the
													// new first page.
													db.delete(
															News.class,
															WhereBuilder
																	.b("uid",
																			"=",
																			application
																					.getUid()));
													db.saveAll(newss);
												} catch (DbException e) {
													e.printStackTrace();
												}
										}
										if (mode == LOADMORE) {
											// Appended pages are only held in memory; they are not
											// written to the cache.
											newss.addAll(list);
										}
									}
								} else {
									if (mode == LOADMORE) {
										footerTextView.setText("没有更多了");
									}
								}
								// Any exception while parsing is swallowed, and this message is
								// then not sent.
								handler.sendEmptyMessage(REFRESH);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mode == LOADMORE) {
							// Undoes the increment so that the next attempt asks for the same
							// page; for example, page 3 goes to 4 for the request and back to 3
							// here.
							page--;
							footerTextView.setText("无法加载，请检查网络");
						}
						// Sent in every mode so the placeholder and pull header still update after
						// a failure.
						handler.sendEmptyMessage(REFRESH);
						print("访问网络失败");
					}

				});
	}

	private void print(String message) {
		Log.i(TAG, message);
	}

	public void back(View v) {
		stopActivity();
	}

	private void stopActivity() {
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	private void startActivity(int i) {
		Intent intent = new Intent(this, ClassNewsItemActivity.class);
		intent.putExtra("id", newss.get(i).getId());
		intent.putExtra("title", newss.get(i).getTitle());
		intent.putExtra("content", newss.get(i).getCentent());
		intent.putExtra("time", newss.get(i).getLasttime());
		intent.putExtra("teaname", newss.get(i).getTeaname());
		intent.putExtra("zid", newss.get(i).getTeaid());
		// The detail screen receives each field as its own extra, plus where set to 0.
		intent.putExtra("where", 0);
		startActivity(intent);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the last news item belong to the footer; with 10 items the footer sits at
		// position 10, and 10 <= 9 fails, so the click is ignored.
		if (position <= newss.size() - 1) {
			startActivity(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The finish animation is set here, and the key still goes on to the default handling.
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	class classAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newss.size();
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
			ViewHolder holder;
			// View-holder pattern: a row is inflated once and its child views are cached in its
			// tag for reuse.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = View.inflate(ClassNewsActivity.this
						.getApplicationContext(), R.layout.new_park_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.teachername = (TextView) convertView
						.findViewById(R.id.news_teachername);
				holder.iv_park = (ImageView) convertView.findViewById(R.id.iv_park);
				holder.lasttiem = (TextView) convertView
						.findViewById(R.id.news_lasttiem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(newss.get(position).getTitle());
			if(newss.get(position).getImgsrc() != null && !newss.get(position).getImgsrc().isEmpty()){
				imageLoader.displayImage(newss.get(position).getImgsrc().toString().trim(), holder.iv_park, options);
			}else{
				// Rows without an image URL cycle through 11 bundled pictures by position;
				// position 13 gives 13 % 11 = 2, which is newpic3.
				switch (position%11) {
				case 0:
					holder.iv_park.setImageResource(R.drawable.newpic1);
					break;
				case 1:
					holder.iv_park.setImageResource(R.drawable.newpic2);
					break;
				case 2:
					holder.iv_park.setImageResource(R.drawable.newpic3);
					break;
				case 3:
					holder.iv_park.setImageResource(R.drawable.newpic4);
					break;
				case 4:
					holder.iv_park.setImageResource(R.drawable.newpic5);
					break;
				case 5:
					holder.iv_park.setImageResource(R.drawable.newpic6);
					break;
				case 6:
					holder.iv_park.setImageResource(R.drawable.newpic7);
					break;
				case 7:
					holder.iv_park.setImageResource(R.drawable.newpic8);
					break;
				case 8:
					holder.iv_park.setImageResource(R.drawable.newpic9);
					break;
				case 9:
					holder.iv_park.setImageResource(R.drawable.newpic10);
					break;
				case 10:
					holder.iv_park.setImageResource(R.drawable.newpic11);
					break;
				}
				selectpic++;
			}
			holder.teachername.setText("作者："+newss.get(position).getTeaname());
			holder.lasttiem.setText(Timeutil.parseTime(newss.get(position).getLasttime()));
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView teachername;
			TextView lasttiem;
			ImageView iv_park;
		}

	}

	private LinearLayout setfooterView() {
		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		// Starts hidden and is shown when a next-page load begins; it later shows either an
		// end-of-list or a network-error message.
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		layout.addView(footerTextView);
		return layout;
	}
	
	@Override
	protected void onDestroy() {
		try {
			if (tx != null) {
				// The cast is inside the try block, so a background that is not a BitmapDrawable
				// just ends the cleanup.
				BitmapDrawable bd = (BitmapDrawable) tx.getBackground();
				tx.setBackgroundResource(0);
				if (bd != null) {
					bd.setCallback(null);
					bd.getBitmap().recycle();
				}
			}
		} catch (Exception e) {
		
		}
		super.onDestroy();
	}

	/*
	 * 处理滑动加载
	 */
	private int selectpic = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only once scrolling stops at the bottom and the rows fill the list's
		// height, so a short list that fits on screen never pages.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom
				&& isFullScreen()) {
			footerTextView.setVisibility(View.VISIBLE);
			startAccessInternet(LOADMORE);
		}

	}

	boolean isBottom;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this is true when the footer row is in view.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
	}

	private boolean isFullScreen() {
		// Sums the heights of the child views now attached; for example, three 100px rows in an
		// 800px list give 300, which is not full.
		int allItemHeight = 0;
		for (int i = 0; i < newslist.getChildCount(); i++) {
			allItemHeight = allItemHeight + newslist.getChildAt(i).getHeight();
		}
		if (allItemHeight >= newslist.getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// With no items, the progress bar is replaced by the bundled empty-state image.
				if (newss.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(ClassNewsActivity.this,
							R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				// Closes the pull header; a first load or a load-more call also lands here, where
				// this call just ends the refresh state.
				ptrFrame.refreshComplete();
				break;

			}
		};
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The footer row has no item and cannot be deleted.
		if (position > newss.size() - 1) {// 页脚
			return false;
		}
		new CustomDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要删除这条班级新闻吗？")
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
																	int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
																	int which) {
								deleteNews(position);
								dialog.dismiss();
							}
						}).create().show();
		// Returning true consumes the long press, so the tap handler does not also open the item.
		return true;
	}

	/**
	 * 删除
	 **/
	public void deleteNews(int position) {
		RequestParams params = new RequestParams();
		// The position was fixed when the long press happened, and the item is read from newss at
		// that position.
		params.addBodyParameter("id", newss.get(position).getId());
		params.addBodyParameter("synnum",
				app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
						"https://app.example/AppService.asmx/DelClassContent", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ClassNewsActivity.this, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("======：" + result);
						// Skips past the second ">" and reads up to the next "<"; for
						// <?xml?><r>1</r>, the flag is "1".
						String content = result
								.substring(result.indexOf(">",
										result.indexOf(">") + 1) + 1);
						String flag = content.substring(0, content.indexOf("<"));
						if (flag.equals("1")) {
							Toast.makeText(ClassNewsActivity.this, "删除成功",
									Toast.LENGTH_SHORT).show();
							// After a successful delete, page one is reloaded from the server;
							// flags other than "1" or "0" produce no message.
							startAccessInternet(REFRESH);
						} else if (flag.equals("0")) {
							Toast.makeText(ClassNewsActivity.this, "删除失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}


}
