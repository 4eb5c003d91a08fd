/*
 * Shows the results of one survey, chosen by the "id" intent extra, in the same screen layout as
 * the answering screen with the post button hidden. It loads the per-question data from the
 * percentage service and parses the response the same way. It hands off to the handler through
 * message 1. For each option, a row shows the option text, a respondent count derived from the
 * total people and the percentage, the percentage itself, and a progress bar set to that
 * percentage. If the list is empty, only the no-content image is shown.
 */
package com.Calvibex.Leader.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.SearchinfoDetail;
import com.Calvibex.Leader.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SearchInfoDetail_result extends BaseActivity {
	private ImageView detailBack,noContent;
    private TextView detailTitle;
    private String id;
    private ListView detailListview;
    private List<SearchinfoDetail> detailList;
    private CalviBexApp app;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Reuses the answering screen's layout, which is why its post button has to be hidden
        // below.
        this.setContentView(R.layout.activity_searchinfodetail);
        this.initViews();
	}	
	private void initViews() {
		this.noContent =(ImageView) this.findViewById(R.id.nocontent);
		this.detailBack =(ImageView)this.findViewById( R.id.searchDetailBack);
		Button tempBtn  =(Button)this.findViewById( R.id.post);
		// The button is hidden and otherwise ignored; this screen sends nothing back.
		tempBtn.setVisibility(View.GONE);		
		this.detailBack.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				SearchInfoDetail_result.this.finish();
				SearchInfoDetail_result.this.overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			}
		});
		this.detailTitle = (TextView) this.findViewById(R.id.searchDetailtitle);
		this.detailTitle.setText(this.getIntent().getStringExtra("title"));
		this.detailListview = (ListView)this.findViewById(R.id.searchDetail_listview);
		this.id = this.getIntent().getStringExtra("id");
		this.detailList = new ArrayList<SearchinfoDetail>();
		this.app = (CalviBexApp) this.getApplication();
		this.loadSearchinfoDetail();
	}
	
	private void loadSearchinfoDetail() {
		this.showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
	    // Only name_id and synnum are sent; unlike the questions request, comid is not sent.
	    params.addBodyParameter("name_id", this.id);
	    params.addBodyParameter("synnum", this.app.getComid()+","+this.app.getPassword());
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.survey.example/LBBService.asmx/GetWjdcPercentage", params,
	    	new RequestCallBack<String>() {			
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtil.showText(SearchInfoDetail_result.this, "网络异常");
					// Message 1 is posted on failure too, so the progress dialog is always
					// dismissed and the empty image appears.
					handler.sendEmptyMessage( 1 );
				}
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					String finalResult="";
					try{
						// Same extraction as the answering screen: keep the text between the first
						// '{' and the last '}', then parse from the first '[' as a
						// SearchinfoDetail list. A missing brace leaves finalResult empty.
						finalResult=	result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
					}catch(Exception e){}
					if(finalResult.indexOf("[")!=-1){
						String message = finalResult.substring(finalResult.indexOf("["));
						Gson gson = new Gson();
				        Type listType = new TypeToken<List<SearchinfoDetail>>(){}.getType();
						ArrayList<SearchinfoDetail> details = gson.fromJson(message,listType);
				        SearchInfoDetail_result.this.detailList.clear();
				        SearchInfoDetail_result.this.detailList.addAll( details );				
					}			
					handler.sendEmptyMessage( 1 );	
				}	
			});
	}
	
	  
    public static Bitmap readBitMap(Context context, int resId){ 
           BitmapFactory.Options opt = new BitmapFactory.Options(); 
           opt.inPreferredConfig = Bitmap.Config.RGB_565;  
           opt.inPurgeable = true; 
           opt.inInputShareable = true; 
           //获取资源图片 
           InputStream is = context.getResources().openRawResource(resId); 
           return BitmapFactory.decodeStream(is,null,opt); 
       } 
	
	/**
	 * Message 1 is the only handled code. There is no post button to toggle here, only the list or
	 * the empty image.
	 */
	private Handler handler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	        switch ( msg.what ) {
	            case 1:
	            	if(SearchInfoDetail_result.this.detailList.size()>0){	            		
	            		SearchInfoDetail_result.this.noContent.setVisibility(View.GONE);
	            		SearchInfoDetail_result.this.detailListview.setAdapter( new SearchinfoDetailAdapter() );
	            	}else {
   					   SearchInfoDetail_result.this.noContent.setVisibility(View.VISIBLE);
   				       SearchInfoDetail_result.this.noContent.setImageBitmap(readBitMap(SearchInfoDetail_result.this, R.drawable.nomessage));
					}	            	
	            	SearchInfoDetail_result.this.dismissProgressDialog();
	                break;
	            default:
	                break;
	        }
	    }
	};
	
	class SearchinfoDetailAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return SearchInfoDetail_result.this.detailList.size();
		}

		@Override
		public Object getItem(int position) {
			return SearchInfoDetail_result.this.detailList.get( position );
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	        if ( convertView == null ) {
	        	// Uses a row layout with a percent label and a progress bar for each of the four
	        	// options.
	        	convertView = SearchInfoDetail_result.this.getLayoutInflater().inflate( R.layout.item_searchdetail_result, null);
	        	holder = new ViewHolder();  
	            holder.qName = (TextView)convertView.findViewById(R.id.qName);
	            holder.a= (TextView)convertView.findViewById(R.id.a);
	            holder.b= (TextView)convertView.findViewById(R.id.b);
	            holder.c= (TextView)convertView.findViewById(R.id.c);
	            holder.d= (TextView)convertView.findViewById(R.id.d);
				holder.a_percent = (TextView) convertView.findViewById(R.id.a_percent);
				holder.b_percent = (TextView) convertView.findViewById(R.id.b_percent);
				holder.c_percent = (TextView) convertView.findViewById(R.id.c_percent);
				holder.d_percent = (TextView) convertView.findViewById(R.id.d_percent);

				holder.progressBar_a= (ProgressBar) convertView.findViewById(R.id.progressBar_a);
				holder.progressBar_b= (ProgressBar) convertView.findViewById(R.id.progressBar_b);
				holder.progressBar_c= (ProgressBar) convertView.findViewById(R.id.progressBar_c);
				holder.progressBar_d= (ProgressBar) convertView.findViewById(R.id.progressBar_d);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag(); 
	        }
	        try {
	            SearchinfoDetail  msg = SearchInfoDetail_result.this.detailList.get( position );
	            holder.qName.setText(msg.getWj_question());
	            holder.a.setText(msg.getAnswer1());
	            holder.b.setText(msg.getAnswer2());
	            holder.c.setText(msg.getAnswer3());
	            holder.d.setText(msg.getAnswer4());

				// A null or empty column clears the label and zeroes the bar. Without this, a
				// recycled row would keep the previous question's figures.
				if(msg.getColumn1()!=null&&!TextUtils.isEmpty(msg.getColumn1())){
					// The count is people times percent divided by 100, computed in float, turned
					// into a string, then rounded half-up to a whole number. For example, people
					// "37" and column "24.32" give 8.9984, shown as "( 9人 )24.32%". A non-numeric
					// value throws, and the catch below leaves the rest of the row as it was.
					BigDecimal count1 = new BigDecimal("" + Integer.valueOf(msg.getPeople()) * Float.parseFloat(msg.getColumn1())/100);
					holder.a_percent.setText("( "+ count1.setScale(0, BigDecimal.ROUND_HALF_UP)+"人" + " )" + msg.getColumn1() + "%");
					// The percentage is truncated to an int for the bar, so 24.32 becomes 24.
					holder.progressBar_a.setProgress((int)(Float.parseFloat(msg.getColumn1())));
				}else{
					holder.a_percent.setText("");
					holder.progressBar_a.setProgress(0);
				}

				if(msg.getColumn2()!=null&&!TextUtils.isEmpty(msg.getColumn2())){
					// Same count and rounding as option A, using column2 for option B.
					BigDecimal count2 = new BigDecimal("" + Integer.valueOf(msg.getPeople()) * Float.parseFloat(msg.getColumn2())/100);
					holder.b_percent.setText("( "+ count2.setScale(0, BigDecimal.ROUND_HALF_UP)+"人" + " )" +  msg.getColumn2() + "%");
					holder.progressBar_b.setProgress((int)(Float.parseFloat(msg.getColumn2())));
				}else{
					holder.b_percent.setText("");
					holder.progressBar_b.setProgress(0);
				}

				if(msg.getColumn3()!=null&&!TextUtils.isEmpty(msg.getColumn3())){
					// Same count and rounding as option A, using column3 for option C.
					BigDecimal count3 = new BigDecimal("" + Integer.valueOf(msg.getPeople()) * Float.parseFloat(msg.getColumn3())/100);
					holder.c_percent.setText("( "+ count3.setScale(0, BigDecimal.ROUND_HALF_UP)+"人" + " )" + msg.getColumn3() + "%");
					holder.progressBar_c.setProgress((int)(Float.parseFloat(msg.getColumn3())));
				}else{
					holder.c_percent.setText("");
					holder.progressBar_c.setProgress(0);
				}

				if(msg.getColumn4()!=null&&!TextUtils.isEmpty(msg.getColumn4())){
					// Same count and rounding as option A, using column4 for option D.
					BigDecimal count4 = new BigDecimal("" + Integer.valueOf(msg.getPeople()) * Float.parseFloat(msg.getColumn4())/100);
					holder.d_percent.setText("( "+ count4.setScale(0, BigDecimal.ROUND_HALF_UP)+"人" + " )" + msg.getColumn4() + "%");
					holder.progressBar_d.setProgress((int)(Float.parseFloat(msg.getColumn4())));
				}else{
					holder.d_percent.setText("");
					holder.progressBar_d.setProgress(0);
				}
	        } catch (Exception e) {

	        }
	        return convertView;
		}
		
		/**
		 * Caches one result row's question, the four option labels, four percent labels and four
		 * bars, so they are looked up only on inflation.
		 */
		class ViewHolder{
			ProgressBar progressBar_a;
			ProgressBar progressBar_b;
			ProgressBar progressBar_c;
			ProgressBar progressBar_d;
	        TextView qName;
	        TextView a;
	        TextView b;
	        TextView c;
	        TextView d;
			TextView a_percent;
			TextView b_percent;
			TextView c_percent;
			TextView d_percent;
	    }	    
		
	}
	
}
