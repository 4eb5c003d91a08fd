/*
 * Shows a paged list of merchants fetched by POST from a web service, with a category and sort
 * filter panel and a header bar that slides away during vertical swipes. onCreate calls init,
 * which starts location updates, builds the three sort options, requests the category list through
 * gettype and asks for the first page through startload. Each startload callback parses the JSON
 * array out of the response into businesses and posts its mode to mHandler, which updates the list
 * or the empty image. The current category id, category position and sort position live in static
 * fields of CalviBexApp: grid picks set them, refresh and load-more read them, and onDestroy
 * resets them.
 */
package com.Calvibex.Leader.activitys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.entrys.Business;
import com.Calvibex.Leader.entrys.Businesstype;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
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

/**
 * 商家排行
 */
public class SellerActivity extends BaseActivity implements  Animator.AnimatorListener,View.OnClickListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	/*=============================================================================
	 * 控件
	 *============================================================================= */
	//图片和读取提示
	private ImageView nomessage;
	
	//商品列表
	private ListView sellerlist;
	
	//上下拉刷新
	private PtrClassicFrameLayout ptrFrame;
	
	//最上层布局
	private RelativeLayout rl_sellertitle;
	
	//第一层布局
	private LinearLayout seller_up;
	
	//第二层布局
	private LinearLayout seller_down;
	
	//下拉布局
	private LinearLayout seller_pop;
	
	//分类选择
	private RelativeLayout seller_start;
	
	//多重选择
	private RelativeLayout seller_end;

	//分类选择
	private TextView tv_teach;
	
	//多级选择
	private TextView tv_multiple;
	
	//灰色背景
	private TextView tv_gray;
	
	//分类选择GridView
	private GridView sellergv;
	
	//加载更多
	private TextView footerTextView;

	/*=============================================================================
	 * 全局对象
	 *============================================================================= */
	//数据适配器
	private Adapter adapter=new Adapter();
	
	//分页数
	private int currentPage = 1;
	
	//是否在底部
	boolean isBottom;
	
	//是否滚动状态
	private boolean isscroll=true;

	//商户实体类
	private List<Business> businesses=new ArrayList<Business>();
	
	//商家类型
	private List<Businesstype> businesstypes=new ArrayList<Businesstype>();
	/**
	 * Merchant categories filled by gettype from the server; the category panel opens only once
	 * this list is non-empty.
	 */
	private List<Businesstype> businesstypesteach=new ArrayList<Businesstype>();
	
	//图片二级缓存
	private ImageLoader imageLoader;
	/**
	 * Shared by every merchant row: shows placeholder images while loading or on failure and
	 * caches in memory and on disk with 2-byte RGB_565 pixels.
	 */
	private DisplayImageOptions options;
	
	//Gridadapter
	private MyGridAdapter gvadapter;
	
	/**
	 * Supplies the uid, comid and password sent with each request, so it must be set before
	 * startload or gettype run.
	 */
	private CalviBexApp app;
	
	/*=============================================================================
	 * Handle
	 *============================================================================= */
	protected static final int CMODE_LOADMORE = 8;
	/**
	 * The three load modes double as Handler message codes: startload posts its mode back so the
	 * matching case in mHandler runs, so they must stay distinct from the other codes 5, 9, 16, 17
	 * and 40.
	 */
	protected static final int CMODE_REFRESH = 7;
	protected static final int CMODE_FIRST = 6;

	/**
	 * Posted when a first load or refresh returns no usable array; shows the empty image.
	 */
	protected static final int LOADFAILURE= 9;

	/**
	 * Posted when a first load or refresh fails at the network level; toasts and shows the empty
	 * image.
	 */
	protected static final int LOADFAILURETYPE = 16;
	protected static final int LOOKNUM = 17;
	/**
	 * Posted when load-more finds no further rows; it only shows a toast.
	 */
	protected static final int CHECKNET = 5;


	

	/*=============================================================================
	 * 百度地图
	 *============================================================================= */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Lets the location listener record only the first fix after creation or after each onResume,
	 * although fixes arrive every second.
	 */
	private boolean isFirst = true;
	LocationClient mLocClient;
	
	/**
	 * Request callbacks post here to change views; every message first dismisses the progress
	 * dialog shown before loading.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			dismissProgressDialog();
			switch (msg.what) {
			//网络访问
			case CMODE_FIRST:
				nomessage.setVisibility(View.GONE);
				sellerlist.setVisibility(View.VISIBLE);
				
				// Attaches the adapter again although onCreate already did; the list then reads
				// the freshly filled businesses.
				sellerlist.setAdapter(adapter);
				break;
			case CMODE_LOADMORE:
				nomessage.setVisibility(View.GONE);
				sellerlist.setVisibility(View.VISIBLE);
				
				adapter.notifyDataSetChanged();
				break;
			case CMODE_REFRESH:
				// Stops the pull-to-refresh header once the new rows are in place.
				ptrFrame.refreshComplete();
				
				nomessage.setVisibility(View.GONE);
				sellerlist.setVisibility(View.VISIBLE);
				
				adapter.notifyDataSetChanged();
				break;

			case LOADFAILURE:
				nomessage.setVisibility(View.VISIBLE);
				sellerlist.setVisibility(View.INVISIBLE);
				
				// Decodes the empty-state picture each time a load fails, through readBitMap with
				// 2-byte pixels.
				Bitmap bm=readBitMap(SellerActivity.this,R.drawable.nomessage);
				nomessage.setImageBitmap(bm);
				break;

			case CHECKNET:
				Toast.makeText(SellerActivity.this,"没有更多数据了", Toast.LENGTH_SHORT).show();
				break;

			//定位结果
			case 40:
				// Code 40 is sent by the location listener after recording the first fix; here it
				// is only logged, and the coordinates take effect on the next startload.
				Log.i("TAG",longitude+"经s纬"+latitude);
			
				break;
			case LOADFAILURETYPE:
				Toast.makeText(SellerActivity.this,"加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				
				nomessage.setVisibility(View.VISIBLE);
				sellerlist.setVisibility(View.INVISIBLE);
				Bitmap bmt=readBitMap(SellerActivity.this,R.drawable.nomessage);
				nomessage.setImageBitmap(bmt);
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);
		// Shown before the first request; mHandler dismisses it on the first message it handles.
		showProgressDialog(R.string.loading);
		
		// init must run first: initheight measures views that init looks up.
		init();
		initheight();

		//设置适配器
		sellerlist .setAdapter(adapter);
	}
	/**
	 * 初始化控件
	 */
	private void init() {

		app=(CalviBexApp)getApplication();

		//初始化图片二级缓存
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		seller_start=(RelativeLayout)findViewById(R.id.seller_start);
		seller_end=(RelativeLayout)findViewById(R.id.seller_end);
		
		rl_sellertitle=(RelativeLayout)findViewById(R.id.rl_sellertitle);
		
		seller_up=(LinearLayout)findViewById(R.id.seller_up);
		seller_down=(LinearLayout)findViewById(R.id.seller_down);

		seller_pop=(LinearLayout)findViewById(R.id.seller_pop);

		sellerlist=(ListView)findViewById(R.id.sellerlist);
		// The activity tracks whether the list reached its end to trigger load-more.
		sellerlist.setOnScrollListener(this);
		// The footer sits at position businesses.size(), which onItemClick skips, and shows
		// load-more status text.
		sellerlist.addFooterView(setsellerfooterView());
		

		ptrFrame=(PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);

		sellergv = (GridView) findViewById(R.id.sellergv);

		tv_gray=(TextView) findViewById(R.id.tv_gray);
		tv_teach=(TextView)findViewById(R.id.tv_teach);
		tv_multiple=(TextView)findViewById(R.id.tv_multiple);

		nomessage=(ImageView)findViewById(R.id.nomessage);
		
		
		seller_start.setOnClickListener(this);
		seller_end.setOnClickListener(this);

		seller_pop.setOnClickListener(this);
		tv_gray.setOnClickListener(this);
		sellerlist.setOnItemClickListener(this);
		//刷新控件
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull-to-refresh reloads page 1 with the category and sort currently stored in
				// CalviBexApp.
				startload(CMODE_REFRESH,CalviBexApp.sellertag,CalviBexApp.sellermultiple);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh starts only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});


		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms; the listener keeps just the first one per isFirst cycle.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// Fixes arrive asynchronously, so the first startload below may run before any fix and
		// send the fallback coordinates.
		mLocClient.start();

		//设置排序方式
		for(int i=0;i<3;i++){
			// Builds the sort options with ids 0, 1 and 2; a grid position here is sent unchanged
			// as the sort parameter.
			Businesstype multiple=new Businesstype();
			multiple .setId(""+i);
			
			switch (i) {
			case 0:
				multiple .setName("综合");
				break;
			case 1:
				multiple .setName("距离");
				break;
			case 2:
				multiple .setName("折扣");
				break;

			}
			businesstypes.add(multiple);
		}
		//获取商家分类
		gettype();

		// First page starts with category "0" and sort 0, the same defaults onDestroy restores in
		// CalviBexApp.
		startload(CMODE_FIRST,"0",0);
		
	}
	/**
	 * 读取图片流
	 * @param context
	 * @param resId
	 * @return
	 */
	   public static Bitmap readBitMap(Context context, int resId) {
		  BitmapFactory.Options opt = new BitmapFactory.Options();
		  // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for the decoded picture.
		  opt.inPreferredConfig = Bitmap.Config.RGB_565;
		  opt.inPurgeable = true;
		  opt.inInputShareable = true;
		  //获取资源图片
		  InputStream is = context.getResources().openRawResource(resId);
		  return BitmapFactory.decodeStream(is,null,opt);
		 }
	
	/**
	 * 计算布局高度
	 */
	private int height2;
	/**
	 * Measures the title bar and the filter bar with UNSPECIFIED specs, giving their natural
	 * heights before layout, and pushes the list frame down by their sum so it starts below both.
	 * The title height is kept in height2 for the slide animation.
	 */
	private void initheight() {

		//获取1层布局高度
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		seller_up.measure(w, h);
		rl_sellertitle.measure(w, h);
		int height=seller_up.getMeasuredHeight();
		
		
		height2=rl_sellertitle.getMeasuredHeight();
		
		// For example, a 120 px filter bar and a 50 px title give a 170 px top margin.
		setMarginTop(height+height2);
	}
	/**
	 * 设置刷新布局的高度
	 * @param marginTop
	 */
	public void setMarginTop(int marginTop){
		// Replaces the frame's layout params entirely, filling the parent both ways with only the
		// given top margin; any other layout rules on the frame are dropped.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParam.setMargins(0, marginTop, 0, 0);
		ptrFrame.setLayoutParams(layoutParam);
		ptrFrame.invalidate();
	}
	
	/*=============================================================================
	 * 滑动时隐藏和显示筛选栏的动画
	 *=============================================================================
	 */
	/**
	 * 触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through slideHeader before normal dispatch; its result is ignored, so
		// the gesture still reaches the list.
		slideHeader(ev);
		return super.dispatchTouchEvent(ev);
	}
	// 一个标示动画是否在运行，一个标示title是显示还是隐藏状态
	private boolean mIsAnim = false;
	private boolean mIsTitleHide = false;//第一次进来的时候不需要往上移动，Title栏显示
	// 每次需要拿两次点来进行比较
	private float lastX = 0;
	/**
	 * Position of the previous touch event; each move compares against it and then overwrites it.
	 */
	private float lastY = 0;
	/**
	 * 手指点击事件
	 * @param event
	 * @return
	 */
	private boolean slideHeader(MotionEvent event) {
		// 如果动画正在进行则不处理
		if (mIsAnim) {
			// Moves during the 200 ms animation are ignored, so the header state cannot flip
			// twice.
			return false;
		}
		int action = event.getAction();
		// 获取x，y坐标
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		// A new touch only records the start point.
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 先保存上一次的坐标
			float ddY = Math.abs(y - lastY);
			// A move counts only when it shifts more than 8 px vertically and less than 8 px
			// horizontally since the previous event. For example, from (100,300) to (103,290)
			// gives ddx 3 and ddY 10, an upward swipe, which hides the bar if it is shown.
			float ddx = Math.abs(x - lastX);
			boolean down = y > lastY ? true : false;
			lastX = x;
			lastY = y;
			//这里判断上滑下滑，由坐标决定
			//如果上滑就让他隐藏，下滑就让他显示
			isUp = (ddx < 8 && ddY > 8 && !mIsTitleHide && !down);
			isDown = (ddx < 8 && ddY > 8 && mIsTitleHide && down);
			// Hiding slides seller_up up by the height of seller_down and shrinks the list margin
			// at once. With seller_up 120 px, seller_down 60 px and a 50 px title the margin
			// becomes 110 px.
			if (isUp) {
				//真正动画开始~~
				ObjectAnimator tranAnimator1 = ObjectAnimator.ofFloat(
						seller_up, "translationY", 0,
						-seller_down.getHeight());
				tranAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
				tranAnimator1.setDuration(200);
				tranAnimator1.start();
				
				// onAnimationEnd clears mIsAnim and, after a show, restores the margin.
				tranAnimator1.addListener(this);

				
				setMarginTop(seller_up.getHeight()-seller_down.getHeight()+height2);
			
			} else if(isDown){
				//真正动画开始~~
				ObjectAnimator tranAnimator1 = ObjectAnimator.ofFloat(
						seller_up, "translationY",
						-seller_down.getHeight(), 0);
				// Showing slides seller_up back to 0; the list margin is restored only in
				// onAnimationEnd, so the list is not pushed down before the bar is back.
				tranAnimator1.setDuration(200);
				tranAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
				tranAnimator1.start();
				tranAnimator1.addListener(this);
				
			}else{
				// Any other move, such as a sideways one or one in the direction already applied,
				// leaves the state untouched.
				return false;
			}
			// Reached only after an animation starts, so mIsTitleHide matches the direction just
			// animated.
			mIsTitleHide = !mIsTitleHide;
			// 运行标示要一定要在这里改变状态
			mIsAnim = true;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Returns false in every case; dispatchTouchEvent ignores it.
		return false;
	}
	/**
	 * Set on each qualifying move; onAnimationEnd reads isDown to know whether the bar was being
	 * shown.
	 */
	private boolean isDown=false;
	private boolean isUp=false;
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	/**
	 * 动画结束的过程
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		// After a show the margin returns to the full bar height plus the title: 120 px and 50 px
		// give 170 px again.
		if(isDown){
			setMarginTop(seller_up.getHeight() +height2);
		}

		// Allows the next swipe to be handled.
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
	/*=============================================================================
	 * 点击事件
	 *============================================================================= */
	@Override
	public void onClick(View v) {
		// Both filter buttons toggle the same popup panel: when open, either closes it and resets
		// both arrows; when closed, each fills the grid with its own list.
		switch (v.getId()) {
		case R.id.tv_gray:
			anim();
			break;
			//内容筛选
		case R.id.seller_start:
			if(seller_pop.getVisibility()==View.VISIBLE){
				
				Drawable drawable = getResources().getDrawable(R.drawable.down_arrow);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());  
				tv_teach.setCompoundDrawables(null, null, drawable, null);
				tv_multiple.setCompoundDrawables(null, null, drawable, null);
				
				
				seller_pop.setVisibility(View.GONE);
				doAnim(2);
			}else if(seller_pop.getVisibility()==View.GONE){
				// The category panel opens only after gettype has filled the list; before that the
				// click does nothing.
				if(businesstypesteach!=null&&businesstypesteach.size()>0){
					
				Drawable drawable = getResources().getDrawable(R.drawable.arrow_dowm_blue);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());  
				tv_teach.setCompoundDrawables(null, null, drawable, null);
				
				seller_pop.setVisibility(View.VISIBLE);
				
				// Mode 0 makes the grid highlight and set the category selection.
				gvadapter=new MyGridAdapter(SellerActivity.this, businesstypesteach,0);
				sellergv.setAdapter(gvadapter);
				doAnim(1);
				}
			}
			break;

		case R.id.seller_end:
			if(seller_pop.getVisibility()==View.VISIBLE){
				
				Drawable drawable = getResources().getDrawable(R.drawable.down_arrow);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());  
				tv_multiple.setCompoundDrawables(null, null, drawable, null);
				tv_teach.setCompoundDrawables(null, null, drawable, null);
				
				seller_pop.setVisibility(View.GONE);
				doAnim(2);
			}else if(seller_pop.getVisibility()==View.GONE){
				Drawable drawable = getResources().getDrawable(R.drawable.arrow_dowm_blue);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());  
				tv_multiple.setCompoundDrawables(null, null, drawable, null);
				
				seller_pop.setVisibility(View.VISIBLE);
				
				// Mode 1 shows the three sort options built in init, so no emptiness check is
				// made.
				gvadapter=new MyGridAdapter(SellerActivity.this, businesstypes,1);
				sellergv.setAdapter(gvadapter);
				doAnim(1);
			}

			break;
		}
	}
	
	/**
	 * Closes the popup the same way the close branches in onClick do; used by the gray overlay and
	 * after a grid pick.
	 */
	private void anim() {
		Drawable drawable = getResources().getDrawable(R.drawable.down_arrow);
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());  
		tv_teach.setCompoundDrawables(null, null, drawable, null);
		tv_multiple.setCompoundDrawables(null, null, drawable, null);
		
		seller_pop.setVisibility(View.GONE);
		doAnim(2);
	}
		/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//点击底部加载提示时不跳转
		if (position >= businesses.size()) {
			// The footer row sits one past the last merchant and opens nothing.
			return;
		}
		Intent intent=new Intent(this,SellerItemActivity.class);
		Bundle bundle=new Bundle();
		// The chosen merchant is passed whole as a Serializable extra under the key seller.
		bundle.putSerializable("seller", businesses.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}
	/**
	 * 下拉的时候的动画
	 * @param type 1是加载，2是关闭
	 */
	public void doAnim(int type){
		
		Animation animation=null;
		if(type==1){
			 animation =  AnimationUtils.loadAnimation(SellerActivity.this, R.anim.in_lefttoright);
		}else if(type==2){
			animation =  AnimationUtils.loadAnimation(SellerActivity.this, R.anim.out_righttoleft);
		}
			seller_pop.startAnimation(animation);
		
		// The animation runs on later frames, so a listener attached after startAnimation still
		// gets onAnimationEnd.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The gray overlay appears only after the panel finishes opening and disappears
				// after it closes, so tapping it to close works only while open.
				if(type==1){
					
					tv_gray.setVisibility(View.VISIBLE);
				}else{
					
					tv_gray.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/*=============================================================================
	 * 网络访问
	 * @param mode 加载类型
	 * @param tag 标签
	 * @param multiple 筛选
	 *============================================================================
	 */
	public void startload(final int mode,String tag,int multiple){
			//封装数据
			RequestParams params=new RequestParams();
			
			//坐标
			params.addBodyParameter("longitude",longitude==null?"116.39507":longitude+"");
			
			// Before the first location fix both coordinates are null, so fixed fallback values
			// are sent; after a fix every request uses the recorded ones.
			params.addBodyParameter("latitude",latitude==null?"39.91582":latitude+"");
			
			//标签ID
			params.addBodyParameter("type", tag);
			//筛选状态
			params.addBodyParameter("sort",multiple+"");
			//加载数量
			params.addBodyParameter("num", "15");
			//登录ID
			params.addBodyParameter("uid", app.getUid());
			//加载第几页
			if(mode==CMODE_FIRST||mode==CMODE_REFRESH){
				
				// First load and refresh restart paging at page 1.
				currentPage=1;
				params.addBodyParameter("page", "1");
			}
			if(mode==CMODE_LOADMORE){
				// Load-more advances the page before sending: after a first load, the first
				// load-more asks for page 2.
				currentPage++;
				params.addBodyParameter("page", currentPage+"");
			}
			// Credentials are sent as comid and password joined by a vertical bar.
			params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
			// 15000 ms timeout, with a new HttpUtils per request.
			HttpUtils http=new HttpUtils(15000);
			http.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/GetBusiness",params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					// Ends the pull-to-refresh indicator for every mode.
					ptrFrame.refreshComplete();
					
					if(mode==CMODE_LOADMORE){
						//这一页没取到：下次滑到底部再取这一页
						currentPage--;
						// Re-arms load-more so the next idle stop at the bottom retries: if page 3
						// fails, currentPage drops back to 2 and the retry asks for 3 again.
						isscroll=true;
						footerTextView.setText("无法加载，请检查网络");
					}else{
						
						// A network failure on first load or refresh shows the toast and empty
						// image through the handler.
						mHandler.sendEmptyMessage(LOADFAILURETYPE);
					}
					
				}

				public void onSuccess(ResponseInfo<String> responseInfo) {
					String  result=responseInfo.result;
					String body="";

					//截取json
					if (result.contains("{")) {  
						// Takes the text between the first opening brace and the last closing
						// brace, dropping whatever surrounds the JSON. For x{"d":[...]}y the body
						// is "d":[...] and the array starts at its first bracket. A result with no
						// brace leaves body empty and goes to the no-data branch.
						body=result.substring(result.indexOf("{") + 1,  
								result.lastIndexOf("}"));  
					} 

					//空数组或过短的数组同没有数组一样处理
					if (body.indexOf("[") != -1 && body.substring(body.indexOf("[")).length()>9) {
						
						/*
						 * 数组对象
						 */
						String array = body.substring(body.indexOf("["));
						// Only array text longer than nine characters is parsed; an empty [] (2
						// characters) or any array up to 9 characters is handled by the else
						// branch as no data.
						if (array.length()>9) {
							Gson gson=new Gson();
							Type type = new TypeToken<ArrayList<Business>>(){}.getType(); 
							// Gson maps each element onto a Business by field name.
							ArrayList<Business> restlist=gson.fromJson(array, type);
							// First load and refresh replace the list; load-more appends to it.
							switch (mode) {
							case CMODE_FIRST:
								businesses.clear();
								businesses.addAll(restlist);
								
								break;
							case CMODE_REFRESH:
								businesses.clear();
								businesses.addAll(restlist);
								
								break;
							case CMODE_LOADMORE:
								businesses.addAll(restlist);
								
								break;
							}
							// Posts the mode so mHandler updates the list views.
							mHandler.sendEmptyMessage(mode);
							// Load-more is allowed again only after a successful page.
							isscroll=true;
						}
					}else{
						ptrFrame.refreshComplete();
						//判断加载状态
						if(mode==CMODE_FIRST||mode==CMODE_REFRESH){

							// No usable array on first load or refresh shows the empty image.
							mHandler.sendEmptyMessage(LOADFAILURE);
						}else if(mode==CMODE_LOADMORE){
							// At the end of data isscroll stays false, so further scrolling to the
							// bottom sends no request until a later successful first load or
							// refresh re-arms it.
							footerTextView.setText("没有更多了");
							mHandler.sendEmptyMessage(CHECKNET);
						}
					}
				}
			});
	}
	/**
	 * 获取商家分类
	 */
	public void gettype(){
		// Fetches the merchant categories, called once from init; sends the same credential pair
		// as startload.
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils http=new HttpUtils(15000);
		http.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/GetBusiness_type", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				String  result=responseInfo.result;
				
					String body = "";
					// Same brace-and-bracket extraction as startload; arrays of 9 characters or
					// fewer leave the category list unchanged.
					if (result.contains("{")) {
						body = result.substring(result.indexOf("{") + 1,  
								result.lastIndexOf("}"));  
					}
					if (body.indexOf("[") != -1) {
						/*
						 * 数组对象
						 */
						String array = body.substring(body.indexOf("["));

						if (array.length()>9) {
							Gson gson=new Gson();
							Type type = new TypeToken<ArrayList<Businesstype>>(){}.getType(); 
							ArrayList<Businesstype> restlist=gson.fromJson(array, type);

							// Replaces the category list, so a repeat call never duplicates
							// entries.
							businesstypesteach.clear();
							businesstypesteach.addAll(restlist);
							
						}

					}else{
						// Shown only when the body has no bracket at all.
						Toast.makeText(SellerActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				
			}
		});
	}
	//列表数据适配器
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts only merchants; the ListView adds the footer row on top of this count.
			return businesses.size();
		}

		@Override
		public Object getItem(int position) {
			return businesses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 显示商家条目
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the row views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {		
				holder = new ViewHolder();	
				convertView = View.inflate(SellerActivity.this, R.layout.item_sellerrank, null);
				holder.seller_circle=(CircleImageView)convertView.findViewById(R.id.seller_circle);
				holder.seller_name=(TextView)convertView.findViewById(R.id.seller_name);
				holder.seller_brief=(TextView)convertView.findViewById(R.id.seller_brief);
				holder.seller_tag=(TextView)convertView.findViewById(R.id.seller_tag);
				holder.seller_adress=(TextView)convertView.findViewById(R.id.seller_adress);
				holder.seller_distance=(TextView)convertView.findViewById(R.id.seller_distance);
				holder.seller_discount=(TextView)convertView.findViewById(R.id.seller_discount);
				convertView.setTag(holder);			
			} else {			
				holder = (ViewHolder) convertView.getTag();			
			}
			//加载图标
			imageLoader.displayImage(businesses.get(position).getImgurl(), holder.seller_circle, options);
			//加载名字
			 holder.seller_name.setText(businesses.get(position).getName());
			 //加载简介
			 holder.seller_brief.setText(businesses.get(position).getContent());
			 //加载标签
			 holder.seller_tag.setText(businesses.get(position).getType());
			//加载地址
			 holder.seller_adress.setText(businesses.get(position).getAddress());
			//加载距离
			 holder.seller_distance.setText(businesses.get(position).getDistance()+"米");
			 //加载折扣
			 holder.seller_discount.setText(businesses.get(position).getDiscount());
			// Every field is rewritten on each call, so a recycled row never keeps its previous
			// merchant's data; the distance is the server's number with 米 appended.
			return convertView;		
		}
class ViewHolder {	
			CircleImageView seller_circle;
			TextView seller_name;
			TextView seller_brief;
			TextView seller_tag;
			TextView seller_adress;
			TextView seller_distance;
			TextView seller_discount;
		}
	}
	//Grid适配器
	class  MyGridAdapter extends BaseAdapter{
		Context context;
		List<Businesstype> gvbusinesstypes;
		/**
		 * 0 means the grid lists categories, 1 means sort options; it decides which CalviBexApp
		 * selection is highlighted and set on click.
		 */
		int selectnum;


		public MyGridAdapter(Context context, List<Businesstype> businesstypes,int selectnum) {
			super();
			this.context = context;
			this.gvbusinesstypes = businesstypes;
			this.selectnum=selectnum;
		}

		@Override
		public int getCount() {

			return gvbusinesstypes.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Same holder reuse as the merchant list.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(SellerActivity.this).inflate(
						R.layout.horizontalscroll, null);

				holder.class_zu  = (TextView) convertView.findViewById(R.id.class_zu);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
 
			// The cell whose position equals the stored selection gets white text and the pressed
			// background; every other cell gets black text and the normal background.
			if(selectnum==0){
			if(CalviBexApp.sellerteach==position){
				
				holder.class_zu.setTextColor(getResources().getColor(R.color.white));
				holder.class_zu.setBackgroundResource(R.drawable.hayyptypepress);
			}else{
				
				holder.class_zu.setTextColor(getResources().getColor(R.color.black));
				holder.class_zu.setBackgroundResource(R.drawable.happytype);
			}
			}else{
				if(CalviBexApp.sellermultiple==position){
					
					holder.class_zu.setTextColor(getResources().getColor(R.color.white));
					holder.class_zu.setBackgroundResource(R.drawable.hayyptypepress);
				}else{
					
					holder.class_zu.setTextColor(getResources().getColor(R.color.black));
					holder.class_zu.setBackgroundResource(R.drawable.happytype);
				}
			}
			 holder.class_zu.setText(gvbusinesstypes.get(position).getName());

			 // The click is set on each cell's text view, so each pick handles its own position.
			 holder.class_zu.setOnClickListener(new View.OnClickListener() {
				  
				  @Override
				  public void onClick(View v) {
					  // Dismissed by mHandler when the reload answers.
					  showProgressDialog(R.string.loading);
					  if(selectnum==0){
						  
						  // A new category resets the sort to 0 and stores the category's server
						  // id as the tag, then reloads page 1.
						  CalviBexApp.sellerteach=position;
						  CalviBexApp.sellermultiple=0;
						  
						  CalviBexApp.sellertag=gvbusinesstypes.get(position).getId();
						  startload(CMODE_REFRESH,CalviBexApp.sellertag,CalviBexApp.sellermultiple);
					  }else{
						  // A new sort keeps the current category tag.
						  CalviBexApp.sellermultiple=position;
						  startload(CMODE_REFRESH,CalviBexApp.sellertag,position);
					  }
					  
					  
					  // Resetting the adapter redraws the grid so the new selection is
					  // highlighted.
					  sellergv.setAdapter(gvadapter);
					  //延时执行收起动画
					  new Handler().postDelayed(new Runnable() {        
						  // The panel closes after a 50 ms delay.
						  public void run() {
							anim();
						  }      
					 }, 50); 
				  }
			 });
			return convertView;
		}

		class ViewHolder {
			TextView class_zu;
		}
  }

	/*=============================================================================
	 * 加载更多数据
	 *============================================================================= */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the list stops at the bottom and no load-more is pending;
		// isscroll is cleared at once so a second stop cannot send a duplicate request.
		if (scrollState == SCROLL_STATE_IDLE && isBottom && isscroll) {
			isscroll=false;
			footerTextView.setVisibility(View.VISIBLE);
			footerTextView.setText("加载中······");
			startload(CMODE_LOADMORE,CalviBexApp.sellertag,CalviBexApp.sellermultiple);
		} 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount, so this holds when the footer row is visible: first
		// visible 10 plus 6 visible rows equals 16 items.
		isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	/**
	 * Called once from init; keeps the footer's text view for load-more status messages.
	 */
	private View setsellerfooterView() {
		View layout = View.inflate(SellerActivity.this, R.layout.footer_view,null);
		footerTextView = (TextView) layout.findViewById(R.id.footer_text);
		return layout;
	}

	/*=============================================================================
	 * 获取定位地址
	 *============================================================================= */
	private Double latitude;
	/**
	 * Null until the first location fix; startload sends fallback coordinates meanwhile.
	 */
	private Double longitude;
	
	//百度地图
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null){
				return;
			}
			// Only the first fix in each cycle is stored; onResume sets isFirst again.
			if (isFirst) {
				isFirst = false;
				Log.i("TAG",location.getLatitude()+"经s纬"+location.getLongitude());
				//获取定位的经纬度
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				// Tells mHandler the fix arrived; no reload is started.
				mHandler.sendEmptyMessage(40);
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * 重新进入页面时允许再次记录定位
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreate, so a fix is recorded again each time the screen
		// returns to the front.
		isFirst=true;
	}
	
	/**
	 * 销毁清空
	 */
	@Override
	protected void onDestroy() {
		// Stops location updates so the listener is no longer called after the activity is gone.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		// Resets the shared filter selection to the defaults the first load uses, so the next
		// visit starts from them.
		CalviBexApp.sellerteach=0;
		CalviBexApp.sellermultiple=0;
		CalviBexApp.sellertag="0";
		super.onDestroy();
	}

}
