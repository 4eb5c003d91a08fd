/*
 * Shows a class's photo albums in a grid, loading pages of ten from a web service and caching the
 * current album list in the local database per user and class. onCreate and initView show cached
 * rows first; each request in startAccessInternet merges its response into the shared photos list
 * according to its mode and then posts REFRESH to the main-thread handler, which switches between
 * the grid and an empty placeholder. Pull-to-refresh, the create-album result and reaching the
 * grid's end all reuse that request with different modes. The popup's delete entry and a long
 * press toggle delete marks on the items, and clicking a mark deletes that album and reloads the
 * first page on success.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.PullToRefreshView;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.Photo;
import com.Calvibex.Leader.entrys.PhotoDetail;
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

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册列表
 */

public class ClassPhotos extends Activity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Request modes passed to startAccessInternet; LOADDOWN shares the value 1 with REFRESH, but
     * REFRESH is only used as a handler message code, so the two never meet.
     */
    private static final int LOADDOWN = 1;
    private static final int LOADMORE = 2;
    private static final int FIRST_LOAD = 0;
    private static final String TAG = "ClassPhotos";
    private static final int REFRESH = 1;
    /**
     * Label inside the progress row built by CreateProgressLayout.
     */
    private TextView ptv;
    private ProgressBar pbar;
    private LinearLayout pblayout;
    /**
     * Backing list shared by the adapter, the handler, item clicks and the network callbacks; it
     * is mutated in place so the adapter keeps seeing the same list.
     */
    private List<Photo> photos;
    /**
     * Footer label whose visibility and text are changed by the scroll and request-failure paths.
     */
    private TextView footerTextView;
    /**
     * Loading/empty container that is shown instead of the grid when the list is empty.
     */
    private LinearLayout pl;
    private ProgressBar bar;
    private ImageView tx;
    private GridView photoslist;
    private MyAdapter adapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AlertDialog dialog;
    protected static final int DELETESUCCESS = 5;
    private String classid;
    /**
     * Last page requested; LOADMORE increments it before sending, and a first load or changed
     * refresh resets it to 1.
     */
    private int page = 1;
    private Button popButton;
    private PopupWindow popupWindow;
    private View popView;
    private TextView deleteAlbum, createAlbum;
    /**
     * Activity copy of the delete-mark flag; every change is pushed to the adapter through
     * setIsShowDelete.
     */
    private boolean isShowDelete;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Edge flags recomputed on every onScroll call; only isBottom is read, in
     * onScrollStateChanged.
     */
    private boolean isTop;
    private boolean isBottom;
    private DbUtils db;
    private RelativeLayout photolayout;
    private CalviBexApp app;
    private ImageView image_photonull;
    /**
     * Created on the main thread, so messages posted from the request callbacks are handled where
     * views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // A non-empty list hides the loading container and shows the grid; an empty
                    // one hides the spinner and shows the empty image in its place.
                    if (photos.size() > 0) {
                        pl.setVisibility(View.GONE);
                        photoslist.setVisibility(View.VISIBLE);
                    } else {
                        pl.setVisibility(View.VISIBLE);
                        photoslist.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        tx.setVisibility(View.VISIBLE);
                        Bitmap bm = readBitMap(ClassPhotos.this, R.drawable.nomessage);
                        tx.setImageBitmap(bm);
                    }
                    // Any refresh leaves delete mode, so marks never stay visible on a reloaded
                    // list.
                    isShowDelete = false;
                    adapter.setIsShowDelete(isShowDelete);
                    adapter.notifyDataSetChanged();
                    break;
                case DELETESUCCESS:
                    // After a deletion the first page is fetched again, which also rewrites the
                    // cached rows.
                    startAccessInternet(FIRST_LOAD);
                    Toast.makeText(getApplicationContext(), "删除相册成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dynamic_classphoto);
        app = (CalviBexApp) getApplication();
        // Reuses the application's database handle when one exists, otherwise asks the application
        // to create it.
        if (app.db == null) {
            db = app.createDbUtil();
        } else {
            db = app.db;
        }
        try {
            // Tables must exist before initView queries cached Photo rows.
            db.createTableIfNotExist(Photo.class);
            db.createTableIfNotExist(PhotoDetail.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // classid has to be read before initView, whose cache query and requests depend on it.
        classid = getIntent().getStringExtra("classid");
        initView();
        initPopView();
        setfooterView();
        photoslist.setOnScrollListener(this);
        // initView may already have started a first load when the cache was empty; onResume then
        // starts another one as well.
        if (photos.size() == 0) {

            startAccessInternet(FIRST_LOAD);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topmenubt:
                // The popup is not focusable, so this button toggles it open and closed.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(popButton, -185, 35);
                } else {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the footer label hidden, with full-width layout, 10px padding and 16sp text.
     */
    private void setfooterView() {
        footerTextView = new TextView(this);
        footerTextView.setText("加载中...");
        footerTextView.setVisibility(View.GONE);
        footerTextView.setPadding(10, 10, 10, 10);
        footerTextView.setTextSize(16);
        footerTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Fetches the first page again each time the screen returns to the foreground, including
        // after CreateAlbumActivity finishes.
        startAccessInternet(FIRST_LOAD);
        super.onResume();
    }

    /**
     * 读取一个inputStream

     * @param context
     * @param resId   资源id
     * @return
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving memory; the
        // purgeable flags let older platforms reclaim the pixel data.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void initPopView() {
        popView = View.inflate(getApplication(), R.layout.popphoto, null);
        // Popup sized to its content; the create entry opens the album editor with request code 1,
        // which onActivityResult checks.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        createAlbum = (TextView) popView.findViewById(R.id.create_album);
        deleteAlbum = (TextView) popView.findViewById(R.id.delete_album);
        createAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), CreateAlbumActivity.class).putExtra("classid", classid), 1);
                popupWindow.dismiss();
            }
        });
        deleteAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips delete mode; setIsShowDelete also redraws the grid.
                if (isShowDelete) {
                    isShowDelete = false;
                } else {
                    isShowDelete = true;
                }
                adapter.setIsShowDelete(isShowDelete);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the create screen (request code 1) triggers a refresh that
        // replaces the list when the newest album differs.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startAccessInternet(LOADDOWN);
        }
    }

    //初始化ViewId
    private void initView() {
        imageLoader = ImageLoader.getInstance();
        // Placeholder images cover loading, empty URI and failure; images are cached in memory and
        // on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        pl = (LinearLayout) findViewById(R.id.classphoto_pl);
        bar = (ProgressBar) findViewById(R.id.classphoto_pb);
        tx = (ImageView) findViewById(R.id.classphoto_tx);
        photoslist = (GridView) findViewById(R.id.classphoto_listview);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        photolayout = (RelativeLayout) findViewById(R.id.photolayout);
        popButton = (Button) findViewById(R.id.topmenubt);
        // Builds the progress row before anything else uses pblayout.
        CreateProgressLayout();
        try {
            // Cached albums are keyed by the signed-in user and the class, matching the uid and
            // classid stamped on rows in the request callback.
            photos = db.findAll(Selector.from(Photo.class).where("uid", "=", app.getUid()).where("classid", "=", classid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // With no cached rows a fresh list is installed and the network is queried; otherwise the
        // cached rows are shown at once without the loading container.
        if (photos.size() == 0) {
            photos = new ArrayList<Photo>();
            startAccessInternet(FIRST_LOAD);
        } else {
            pl.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MyAdapter();
            }
            photoslist.setAdapter(adapter);
        }
        // Pull listeners: header pull refreshes with LOADDOWN and footer pull loads the next page
        // with LOADMORE.
        photoslist.setOnItemClickListener(this);
        //上拉加载 下拉刷新 listener
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    /**
     * @param mode 0第一次加载 1刷新 2加载更多
     */
    private void startAccessInternet(final int mode) {
        // Every request asks for ten albums; synnum joins the company id and password with a '|'
        // separator.
        RequestParams params = new RequestParams();
        params.addBodyParameter("classid", classid);
        params.addBodyParameter("num", "10");
        // First load and refresh always ask for page 1; for example, with page at 3, LOADMORE
        // sends page 4, and a failure brings page back to 3.
        if (mode == FIRST_LOAD || mode == LOADDOWN) {
            params.addBodyParameter("page", "1");
        }
        if (mode == LOADMORE) {
            page++;
            params.addBodyParameter("page", page + "");
        }
        params.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/AppService.asmx/GetPhotoAlbumByClassID", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        String result = info.result;
                        // Keeps only the text from the first '[' to the last ']' and removes
                        // backslashes; for "x[1,2]y" the slice is "[1,2]".
                        if (result.indexOf("[") != -1) {
                            String getlistResultJson = result.substring(result.indexOf("["),
                                    result.lastIndexOf("]") + 1).replace("\\", "");
                            // Parsing only happens when the slice is longer than nine characters;
                            // shorter slices leave the list unchanged but still trigger REFRESH
                            // below.
                            if (getlistResultJson.length() > 9) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<Photo>>() {
                                }.getType();
                                // 准备发往Activity显示的数据
                                ArrayList<Photo> perlist = gson.fromJson(getlistResultJson, type);
                                System.out.println("===========：" + perlist.size());
                                // Stamping uid and classid lets these rows be found and deleted by
                                // the same keys used in initView.
                                for (Photo photo : perlist) {
                                    photo.setUid(app.getUid());
                                    photo.setClassid(classid);
                                }
                                // A first load replaces both the in-memory list and this user's
                                // cached rows for the class with the new page.
                                if (mode == FIRST_LOAD) {
                                    photos.clear();
                                    page = 1;
                                    photos.addAll(perlist);
                                    try {
                                        db.delete(Photo.class, WhereBuilder.b("uid", "=", app.getUid()).and("classid", "=", classid));
                                        db.saveAll(photos);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A refresh replaces the list only when the newest album id
                                // changed; with an empty current list or empty response nothing
                                // changes.
                                if (mode == LOADDOWN) {
                                    if (perlist.size() > 0 && photos.size() > 0) {
                                        if (!perlist.get(0).getId().equals(photos.get(0).getId())) {
                                            photos.clear();
                                            page = 1;
                                            photos.addAll(perlist);
                                            try {
                                                db.delete(Photo.class, WhereBuilder.b("uid", "=", app.getUid()).and("classid", "=", classid));
                                                db.saveAll(photos);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                                // Load-more appends the page in memory only; the cache keeps just
                                // the page-1 rows written by a first load or refresh.
                                if (mode == LOADMORE) {
                                    if (perlist != null && perlist.size() != 0) {
                                        photos.addAll(perlist);
                                    } else {
                                        Toast.makeText(ClassPhotos.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        } else {
                            // A reply without a JSON array is treated as "no albums": a first load
                            // empties the list and the cached rows, and load-more reports the end.
                            if (mode == FIRST_LOAD) {
                                photos.clear();
                                page = 1;
                                try {
                                    db.delete(Photo.class, WhereBuilder.b("uid", "=", app.getUid()).and("classid", "=", classid));
                                    db.saveAll(photos);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mode == LOADMORE) {
                                Toast.makeText(ClassPhotos.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Every successful reply, whatever its content, ends with a REFRESH so the
                        // view matches the list.
                        handler.sendEmptyMessage(REFRESH);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Undoes the increment made before sending, so the next load-more asks for
                        // the same page again.
                        if (mode == LOADMORE) {
                            page--;
                            footerTextView.setText("无法加载，请检查网络");
                        }
                        handler.sendEmptyMessage(REFRESH);
                    }
                });
        // The handler's REFRESH branch calls adapter methods, so an adapter must be attached by
        // the time that message is handled.
        if (adapter == null) {
            adapter = new MyAdapter();
            photoslist.setAdapter(adapter);
        }
    }

    /**
     * 完成退出
     *
     * @param v
     */
    public void back(View v) {
        stopActivity();
    }

    /**
     * Finishes with a slide animation pair that reverses the one used when opening an album.
     */
    private void stopActivity() {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }

    /**
     * Builds a horizontal row holding a spinner and the "album being created" label.
     */
    private void CreateProgressLayout() {
        pblayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pblayout.setLayoutParams(params);
        pblayout.setOrientation(LinearLayout.HORIZONTAL);
        pbar = new ProgressBar(this);
        pblayout.addView(pbar);
        ptv = new TextView(this);
        LinearLayout.LayoutParams parg = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ptv.setLayoutParams(parg);
        ptv.setText("相册创建中");
        pblayout.addView(ptv);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnvalue;
        // The back key opens TableActivity instead of finishing this screen, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(ClassPhotos.this, TableActivity.class);
            startActivity(intent);
            returnvalue = true;
        } else {
            returnvalue = super.onKeyDown(keyCode, event);
        }
        return returnvalue;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int postion, long arg3) {
        // Ignores positions past the end of the list, for example a click that arrives after the
        // list shrank.
        if (postion <= photos.size() - 1) {
            Intent intent = new Intent(getApplicationContext(), ClassPhotoListActivity.class);
            //相册id
            intent.putExtra("photoid", photos.get(postion).getId());
            intent.putExtra("photoname", photos.get(postion).getTitle());
            intent.putExtra("photosize", photos.get(postion).getSumcount());
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }


    }

    /**
     * Reads the activity's photos list directly, so getCount and getView reflect every in-place
     * change once notifyDataSetChanged is called.
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Separate from the activity's field; only setIsShowDelete updates it.
         */
        boolean isShowDelete;

        public void setIsShowDelete(boolean isShowDelete) {
            this.isShowDelete = isShowDelete;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder vh = null;
            // Inflates a row once and keeps its child views in a ViewHolder tag so recycled rows
            // skip the findViewById calls.
            if (view == null) {
                vh = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.layout_dynamic_classphoto_listitem, null);
                vh.title = (TextView) view.findViewById(R.id.classphoto_item_title);
                vh.delete = (ImageView) view.findViewById(R.id.delete_markView);
                vh.imagep = (ImageView) view.findViewById(R.id.classphoto_item_image);
                vh.count = (TextView) view.findViewById(R.id.classphoto_item_count);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // Every bound row takes its mark visibility from the flag, so recycled rows cannot
            // keep a stale mark.
            vh.delete.setVisibility(this.isShowDelete ? View.VISIBLE : View.GONE);
            vh.title.setText(photos.get(position).getTitle());
            vh.count.setText(photos.get(position).getSumcount() + "张");
            // The image loader fills the cell asynchronously, using the placeholders from
            // initView.
            imageLoader.displayImage(photos.get(position).getPhotourl(), vh.imagep, options);
            // The listener captures this position, so the album deleted is the one at that index
            // when the mark is clicked.
            vh.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (photos.size() > 0) {
                        deletePhotoAlbum(photos.get(position).getId());
                    }

                }
            });
            return view;
        }

        class ViewHolder {
            TextView title;
            ImageView delete;
            ImageView imagep;
            TextView count;

        }
    }

    /**
     * Posts the album id with the company id and synnum; any successful HTTP reply is treated as a
     * deletion, while failures are ignored.
     */
    private void deletePhotoAlbum(final String id) {
        CalviBexApp app = (CalviBexApp) getApplication();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, "https://service.example/AppService.asmx/DelPhotoAlbum", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                handler.sendEmptyMessage(DELETESUCCESS);
            }
        });

    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the bitmap held as tx's background, if there is one; any exception during
            // release, including a background that is not a BitmapDrawable, is ignored.
            if (tx != null) {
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

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Load-more needs all three: the scroll has stopped, the last item is visible, and the
        // rows fill the grid's height, so a short list does not page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom
                && isFullScreen()) {
            footerTextView.setVisibility(View.VISIBLE);
            // 加载更多
            startAccessInternet(LOADMORE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom is reached when the visible range ends at the last item, for example 12 + 8
        // == 20.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        View firstVisibleItemView = absListView.getChildAt(0);
        if (firstVisibleItemView != null && firstVisibleItemView.getTop() == absListView.getTop()) {
            isTop = true;
        } else {
            isTop = false;
        }
    }

    /**
     * Adds the height of the first child in each row after the first; with 3 columns and 7
     * children, i=3 adds child 3 and i=6 adds child 6, and the total is compared with the grid's
     * height.
     */
    private boolean isFullScreen() {
        int fullItem = 0;
        int line = 0;
        int columns = photoslist.getNumColumns();
        for (int i = 0; i < photoslist.getChildCount(); i++) {
            if (line != i / columns) {
                line = i / columns;
                fullItem += photoslist.getChildAt(line * columns).getHeight();
            }
        }
        return fullItem >= photoslist.getHeight();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   int position, long l) {
        // A long press toggles delete mode the same way the popup's delete entry does; returning
        // false reports the press as not consumed.
        if (isShowDelete) {
            isShowDelete = false;
        } else {
            isShowDelete = true;
        }
        adapter.setIsShowDelete(isShowDelete);
        return false;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits one second before requesting; the refresh indicator is closed right away, while
        // the list changes later when the REFRESH message arrives.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载更多
                Log.i("TAG", classid + "打oo法");
                startAccessInternet(LOADMORE);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same delay pattern as the footer, but uses LOADDOWN, which replaces the list only when
        // the newest album differs.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 下拉刷新
                Log.i("TAG", classid + "打rr法");
                startAccessInternet(LOADDOWN);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
