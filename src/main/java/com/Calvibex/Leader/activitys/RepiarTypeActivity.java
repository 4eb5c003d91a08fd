/*
 * Shows repair reports for the current company in a two-page ViewPager, with two buttons acting as
 * tabs. onCreate shows a loading dialog and calls getMessage, which posts the company id and
 * credentials. It then pulls the JSON array out of the response and splits the records by their
 * progress field into two lists. initData wraps those lists in one fragment each and attaches them
 * through MAdapter. Button clicks, swipes and action-bar tabs all end in setTabSelection or the
 * pager, and the Handler turns empty or failed loads into a dismissed dialog plus a toast.
 */
package com.Calvibex.Leader.activitys;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.Baoxiu;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.fragments.IsSolveFragment;
import com.Calvibex.Leader.fragments.UnSolveFragment;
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

public class RepiarTypeActivity extends FragmentActivity implements ActionBar.TabListener,ViewPager.OnPageChangeListener {
	
	
	private CalviBexApp app;
	private ViewPager vp;
	private ActionBar bar;
	private List<Fragment> list;
	private MAdapter adapter;
	
	private Button issolve,unsolve;
	
	
	/**
	 * Records whose getJindu() is "3", shown on page 1 by IsSolveFragment; getMessage refills this
	 * list in place rather than replacing it.
	 */
	private List<Baoxiu> doneList=new ArrayList<Baoxiu>();
	/**
	 * 未报修
	 */
	private List<Baoxiu> undoneList=new ArrayList<Baoxiu>();
	


	private int oldSelect;
	private int tabSelected;
	
	public static final int CHECKNET=5;//查询连接是否有网络
	public static final int CMODE_FIRST=6;//一般状态
	public static final int CMODE_REFRESH=7;//刷新
	public static final int CMODE_LOADMORE=8;//载入更多
	protected static final int LOADFAILURE = 9;
	
	/**
	 * Full result of the last successful load, created in initViews and cleared and refilled by
	 * getMessage before it is split.
	 */
	private List<Baoxiu> baoxius;
	protected ProgressDialog mDialog;//加载提示
	//主要用来发送子线程更新UI
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only the empty-result and failure codes are handled, and any other code is ignored.
			// Both paths close the dialog themselves because initData, which normally closes it,
			// is not reached.
			switch (msg.what) {
			case CMODE_LOADMORE:
				dismissProgressDialog();
				Toast.makeText(RepiarTypeActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			case LOADFAILURE:
				dismissProgressDialog();
				Toast.makeText(RepiarTypeActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);//两页由getMessage重新建出，系统不再恢复旧的Fragment（它们的列表来自构造参数）
		setContentView(R.layout.activity_repiar_type);
		vp=(ViewPager) findViewById(R.id.vp);
		
		// initView must run before showProgressDialog, which uses the mDialog it creates;
		// initViews must run before getMessage, which reads app and baoxius.
		initView();
		showProgressDialog(R.string.loading);
		initViews();
		getMessage(0);
		
	}
	
	
	private void initViews() {
		issolve=(Button)findViewById(R.id.issolve);
		unsolve=(Button)findViewById(R.id.unsolve);
		
		app=(CalviBexApp)getApplication();//得到全局变量
		if (baoxius==null) {
			baoxius=new ArrayList<Baoxiu>();
		}
		
	}
	
	/**
	 * 获取报修信息
	 */
	public void getMessage(final int tab) {
		//第一步 请求消息的数据
		RequestParams params=new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// synnum joins company id and password with '|', e.g. id 12 and password abc give
		// "12|abc".
		params.addBodyParameter("synnum",app.getComid()+"|"+app.getPassword());
		final HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,"https://api.example/Service.asmx/GetAllBaoXiu",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failure only reports through the Handler; lists and pages keep whatever the
				// last successful load left.
				mHandler.sendEmptyMessage(LOADFAILURE);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// Keeps the text between the first '{' and the last '}', so the response must
				// contain such a pair. For {"d":[{...}]} body is "d":[{...}], and the array taken
				// below is [{...}].
				String body=result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
				// A body without '[' counts as no data: the lists stay as they were and the
				// Handler shows the no-more-data toast.
				if (body.indexOf("[")!=-1) {
					// Takes everything from the first '[' to the end of body, so the array must be
					// the last thing inside the outer braces.
					String array=body.substring(body.indexOf("["));
					Gson gson=new Gson();
					Type type = new TypeToken<ArrayList<Baoxiu>>(){}.getType();
					ArrayList<Baoxiu> list=gson.fromJson(array, type);
					for (Baoxiu m : list) {
						m.setUid(app.getUid());
					}
					// Clearing and refilling keeps the same list objects, which are handed to the
					// new fragments on every load.
					baoxius.clear();
					doneList.clear();
					undoneList.clear();
					baoxius.addAll(list);
					if (baoxius!=null&&baoxius.size()>0) {
						for (int i = 0; i <baoxius.size() ; i++) {
							// Progress "3" marks a record as done; any other value sends it to
							// undoneList.
							if (baoxius.get(i).getJindu().equals("3")) {
								doneList.add(baoxius.get(i));//添加已报修的
							}else{
								undoneList.add(baoxius.get(i));
							}
						}
					}
					initData();
				}else{
					mHandler.sendEmptyMessage(CMODE_LOADMORE);
				}
				// Only a call with tab 1 resets the selection to page 0; onCreate passes 0.
				if (tab==1) {
					setTabSelection(0);//默认未保修这个Tab
				}
			}
		});
		
	}
	
	
	private void initData() {
		list=new ArrayList<Fragment>();
		// Page 0 is UnSolveFragment over undoneList and page 1 IsSolveFragment over doneList;
		// setTabSelection and MAdapter rely on this order.
		list.add(new UnSolveFragment(undoneList));
		list.add(new IsSolveFragment(doneList));
		
		adapter=new MAdapter(getSupportFragmentManager());
		// The dialog is closed here so it stays up until the pages exist.
		dismissProgressDialog();
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
	}


	public void onClick(View v){
		switch (v.getId()) {
		case R.id.chatSettingBack:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		// The issolve button selects page 0 and unsolve page 1; oldSelect is copied after
		// setTabSelection has set tabSelected.
		case R.id.issolve:
			setTabSelection(0);
			oldSelect=tabSelected;
			break;
		case R.id.unsolve:
			setTabSelection(1);
			oldSelect=tabSelected;
			break;
		}
	}
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。
	 */
	private void setTabSelection(int index) {
		// Indices other than 0 and 1 only update tabSelected. When called from onPageSelected,
		// setCurrentItem targets the page already shown, so ViewPager does not fire onPageSelected
		// again and the calls do not loop.
		tabSelected = index;
		switch (index) {
		case 0:
			issolve.setBackgroundResource(R.drawable.chatsetting_check);
			unsolve.setBackgroundResource(R.drawable.chatsetting_normal);
			vp.setCurrentItem(0);
			break;
		case 1:
			issolve.setBackgroundResource(R.drawable.chatsetting_normal);
			unsolve.setBackgroundResource(R.drawable.chatsetting_check);
			vp.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private class MAdapter extends FragmentPagerAdapter {

		public MAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public int getCount() {
			// Returns 0 until initData has built the fragment list.
			return list != null ? list.size() : 0;
		}

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		vp.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * arg1:当前页面偏移的百分比，arg2:当前页面偏移的像素
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		setTabSelection(position);
		oldSelect=tabSelected;
	}
	private void initView() {
		// Cancelable by back and by an outside touch, so the user can close it while the request
		// keeps running.
		mDialog = new ProgressDialog(this, R.style.Dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showProgressDialog(int startTextResId) {
		try {
			// The custom layout is set after show because ProgressDialog installs its own layout
			// when first shown. Errors are swallowed so a dialog problem cannot abort onCreate.
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			mDialog.setCancelable(true);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		} catch (Exception e) {
			// 防止弹出个超级大的异常
		}
	}
	
	
	public void setProgressDialogSuccess(int successTextResId) {
		// Acts only while the dialog is showing, swapping the spinner for the checkmark in
		// progress_bar_dialog.
		if(mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}
	public void dismissProgressDialog() {
		// The isShowing check lets both initData and the Handler call this, even after the user
		// has cancelled the dialog.
		if(mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
}
