/*
 * Lets the user exchange beans (爱心豆) for one product. Product id, name, bean cost, money and image
 * URL come from the launching Intent. The screen shows the image and name, and fetches the user's
 * bean balance from a web service. On submit, the click handler checks network, balance, name,
 * address and phone in turn, then posts the exchange request. Both requests are asynchronous
 * xUtils HttpUtils calls whose callbacks write fields the click handler reads. A reply whose
 * payload starts with 1 closes the screen with a slide animation.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.Bean;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JiFenChangeActivity extends Activity {
	private EditText change_name,change_adress,change_call;
	private ImageView change_submit;
	/**
	 * Product values are filled from the Intent in init. The form values are copied from the
	 * EditTexts only after every check passes. submitMessage sends all of them as body parameters.
	 */
	private String name="",address="",phone="",cid="",cname="",count="",money="",shopurl="";
	private CalviBexApp app;
	private DbUtils dbUtils;
	private List<Bean> beans;
	// ImageLoader 图片显示控件
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * The balance fetched by getDou stays -1 until a reply containing "[" arrives, so the click
	 * handler can tell "not loaded yet" apart from a real balance of 0.
	 */
	private int mBeanCount=-1;//-1：爱心豆还没取到
	/**
	 * Cost of the product, parsed from the n_Integral extra in init; a submit is refused while
	 * mBeanCount is below it.
	 */
	private int sBeanCount;	
	private TextView shoptext;
	private ImageView shopimage;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ji_fen_change);
		change_name=(EditText)findViewById(R.id.change_name);
		change_adress=(EditText)findViewById(R.id.change_adress);
		change_call=(EditText)findViewById(R.id.change_call);
		change_submit=(ImageView)findViewById(R.id.change_submit);	
		shopimage=(ImageView)findViewById(R.id.shopimage);
		shoptext=(TextView)findViewById(R.id.shoptext);
		app = (CalviBexApp) this.getApplication();
		// init must run first, because it creates imageLoader and options and reads shopurl and
		// cname, which the following lines use.
		init();
		getDou();
		imageLoader.displayImage(shopurl, shopimage, options);
		
		shoptext.setText("产品简介："+cname);
	
		change_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: network, balance loaded,
				// balance enough, name, address, phone. Only the last branch submits. A balance
				// still at -1 triggers getDou again, so a later tap can pass.
				if (isNetworkAvailable(JiFenChangeActivity.this)) {
					if (mBeanCount<0) {
						Toast.makeText(JiFenChangeActivity.this, "爱心豆获取失败，请重试！", Toast.LENGTH_SHORT).show();
						getDou();
					} else if (mBeanCount<sBeanCount) {
						Toast.makeText(JiFenChangeActivity.this, "您的爱心豆不足，请充值！", Toast.LENGTH_SHORT).show();					
					} else if (TextUtils.isEmpty(change_name.getText())) {
						Toast.makeText(JiFenChangeActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(change_adress.getText())) {
						Toast.makeText(JiFenChangeActivity.this, "地址不能为空！", Toast.LENGTH_SHORT).show();
					} else if (!isMobileNO(change_call.getText().toString())) {
						Toast.makeText(JiFenChangeActivity.this, "号码格式不正确！", Toast.LENGTH_SHORT).show();
					} else {
						// Values are copied only here, so submitMessage sends exactly the text
						// that passed validation.
						name=change_name.getText().toString();
						address=change_adress.getText().toString();
						phone=change_call.getText().toString();
						submitMessage();				
					}

				} else {
					Toast.makeText(JiFenChangeActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT)
					.show();
				}

			}
		});
	}	
	public void back(View v) {
		stopActivity();
	}
	
	/**
	 * Called by the back handler and after a successful exchange; the slide animation is applied
	 * right after finish.
	 */
	public void stopActivity() {
		this.finish();
		this.overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
	/** 
     * 验证手机格式 
     */  
	public boolean isMobileNO(String mobiles) {  
		// matches() must cover the whole input, so only strings of exactly 11 digits pass:
		// 13000000000 passes, 12000000000 fails on the second digit, and any 12-digit number fails
		// on length.
		String telRegex = "[1][3-9]\\d{9}";
		// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
		if (TextUtils.isEmpty(mobiles)) 
			return false;
		else 
			return mobiles.matches(telRegex);
	}  	
	
	//提交信息
	public void submitMessage(){
		RequestParams params =new RequestParams(); 			
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", name);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("address", address);
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("cname", cname);
		params.addBodyParameter("count", count);
		params.addBodyParameter("money", money);
		// synnum joins the company id and password with "|"; getDou sends the same form.
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());			
		HttpUtils http =new HttpUtils();
		 http.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/SaveIntegrall",
                 params,
                 new RequestCallBack<String>() {                	 
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("JiFenChangeActivity", "发送失败");
						Toast.makeText(JiFenChangeActivity.this, "兑换失败，请重试！", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						String str=resultInfo.result;	
						Log.i("JiFenChangeActivity", str);
						// Drops everything up to and including the second ">". For a reply like
						// <?xml ...?><string ...>1</string>, the first ">" closes the declaration
						// and the second closes the string tag. That leaves "1</string>", which
						// starts with "1<" and counts as success; any other leading value shows
						// the failure toast.
						str = str.substring(str.indexOf(">", str.indexOf(">") + 1) + 1);
						if (!str.startsWith("1<")) {
							Toast.makeText(JiFenChangeActivity.this, "兑换失败，请重试！", Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(JiFenChangeActivity.this, "兑换成功！", Toast.LENGTH_SHORT).show();	
						stopActivity();
					}
    	});
	}
	
	public void init(){
		imageLoader=ImageLoader.getInstance();
		// Shows a placeholder while loading and the empty image for a missing URL or a failed
		// load, caching in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
		.showImageOnFail(R.drawable.ic_empty) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();	
		Intent intent=getIntent();
		cid=intent.getStringExtra("n_id");
		cname=intent.getStringExtra("s_Name");
		count=intent.getStringExtra("n_Integral");
		money=intent.getStringExtra("n_Money");
		shopurl=intent.getStringExtra("s_imageurl");
		// count must be a decimal integer string, otherwise parseInt throws and onCreate does not
		// complete.
		sBeanCount=Integer.parseInt(count);
	}
	
	//获取爱心豆
	public void getDou(){
		 SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");       
		 Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
		 // lasttime sends the current local time in the yyyy-MM-dd HH:mm:ss form.
		 String   lastTime   =   formatter.format(curDate);    
		RequestParams params = new RequestParams();
		params.addBodyParameter("zid", app.getUid());
		params.addBodyParameter("lasttime", lastTime);
		params.addBodyParameter("synnum", app.getComid() +"|"+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/Service.asmx/GetZanCountById150810", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				// Keeps the text between the first "{" and the last "}", then from the first "["
				// on. A reply without "[" leaves mBeanCount unchanged.
				str = str.substring(str.indexOf("{") + 1,str.lastIndexOf("}"));
				if(str.indexOf("[")!=-1){
					str = str.substring(str.indexOf("["));
					// Any reply holding an array counts as loaded, so the balance becomes 0 even
					// when no entry is parsed below.
					mBeanCount=0;

					// Only strings longer than 9 characters are parsed; an empty array "[]" (2
					// characters) keeps the balance at 0.
					if (str.length()>9) {
						Gson gson=new Gson();
						Type type=new TypeToken<ArrayList<Bean>>(){}.getType(); 
						ArrayList<Bean> beans=gson.fromJson(str, type);
						for (Bean bean : beans) {
							bean.setUid(app.getUid());
						}
						// Only the first bean's count is kept, trimmed before parsing; the uid set
						// on each bean stays in this local list.
						mBeanCount=Integer.parseInt(beans.get(0).getBeancount().trim()
								) ;
					}
				}

			}

			// A failed request leaves mBeanCount as it was, so a never-loaded balance is still
			// caught by the click handler's reload branch.
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}
	
	   //判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports CONNECTED. A null ConnectivityManager, a
        // null array or no connected network all fall through to false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
