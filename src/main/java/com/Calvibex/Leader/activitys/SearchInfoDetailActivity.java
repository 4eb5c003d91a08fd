/*
 * Loads the questions of one survey, chosen by the "id" intent extra, and shows each as a row with
 * four radio options. Picking an option stores the letter A to D in that row's list item. The post
 * button then joins the question ids and the chosen letters and sends them. detailList is shared
 * by the load callback, the adapter and sortAnswer. The handler's message 1 is the single point
 * where loading ends, on success or failure. sortAnswer must run before postAnswer because it
 * fills the question and answer fields that postAnswer sends.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.MyListView;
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
import java.util.ArrayList;
import java.util.List;

public class SearchInfoDetailActivity extends BaseActivity {
	private ImageView detailBack,noContent;
    private Button post;
    private TextView detailTitle;
    private String id;
    private MyListView detailListview;
    /**
     * Filled in place by the load callback and read by the adapter and sortAnswer, so all three
     * see the same list instance.
     */
    private List<SearchinfoDetail> detailList;
    private CalviBexApp app;
    /**
     * Pipe-joined strings built by sortAnswer and read by postAnswer; they keep whatever the last
     * click produced.
     */
    private String question,answer;
    /**
     * Recomputed from scratch on every post click; the initial true matters only before the first
     * click.
     */
    private boolean isAllSelected = true;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_searchinfodetail);
        this.initViews();
	}
	
	private void initViews() {
		this.noContent = (ImageView) this.findViewById(R.id.nocontent);
		this.detailBack =(ImageView)this.findViewById( R.id.searchDetailBack);
		this.detailBack.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				SearchInfoDetailActivity.this.finish();
				// Called after finish so the closing uses the slide animations instead of the
				// default transition.
				SearchInfoDetailActivity.this.overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			}
		});
		
		this.post = (Button) this.findViewById(R.id.post);
		this.post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rebuilds isAllSelected, question and answer from the current selections, so the
				// check below and postAnswer both see this click's state.
				sortAnswer();
                if(isAllSelected){
                	postAnswer();
                }else{
                	ToastUtil.showText(getApplicationContext(), "还有问题没有回答哦");
                }
			}
		});
		
		this.detailTitle = (TextView) this.findViewById(R.id.searchDetailtitle);
		this.detailTitle.setText(this.getIntent().getStringExtra("title"));
		
		this.detailListview = (MyListView)this.findViewById(R.id.searchDetail_listview);
		// Sent as name_id in both the load request and the submit request.
		this.id = this.getIntent().getStringExtra("id");
		this.detailList = new ArrayList<SearchinfoDetail>();
		this.app = (CalviBexApp) this.getApplication();
				
		this.loadSearchinfoDetail();
	}
	private void loadSearchinfoDetail() {
		this.showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
	    params.addBodyParameter("comid", this.app.getComid());
	    params.addBodyParameter("name_id", this.id);
	    // The synnum parameter is comid and password joined by a comma, for example "12,secret".
	    params.addBodyParameter("synnum", this.app.getComid()+","+this.app.getPassword());
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.survey.example/LBBService.asmx/GetWjdc", params,
	    	new RequestCallBack<String>() {			
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtil.showText(SearchInfoDetailActivity.this, "网络异常，请检查网络");
					// Message 1 is sent even on failure, so the handler still dismisses the
					// progress dialog and shows the empty-state image.
					handler.sendEmptyMessage( 1 );
				}				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					String finalResult="";
					try{
						// Keeps the text between the first '{' and the last '}'. If either brace
						// is missing, substring throws, and finalResult stays empty so no list is
						// parsed. For example, a response of x{"d":[{…}]}y becomes "d":[{…}].
						finalResult=	result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
					}catch(Exception e){}
					// Gson is given everything from the first '[' on, so the JSON array must be
					// the last thing before the closing brace. If there is no '[' the list keeps
					// its old contents.
					if(finalResult.indexOf("[")!=-1){
						String message = finalResult.substring(finalResult.indexOf("["));
						Gson gson = new Gson();
				        Type listType = new TypeToken<List<SearchinfoDetail>>(){}.getType();
						ArrayList<SearchinfoDetail> details = gson.fromJson(message,listType);
				        // Clearing and then adding replaces the contents while keeping the same
				        // list object that the adapter reads.
				        SearchInfoDetailActivity.this.detailList.clear();
				        SearchInfoDetailActivity.this.detailList.addAll( details );					
					}		
					handler.sendEmptyMessage( 1 );	
				}	
			});
	}
		
	//按列表顺序拼接题目id和所选答案，以|分隔；有未答的题目时isAllSelected为false
	private void sortAnswer(){
		// Reset first so that an earlier incomplete attempt does not block a later post after
		// everything is answered.
		this.isAllSelected=true;
		StringBuilder questions = new StringBuilder();
		StringBuilder answers = new StringBuilder();		
		for(int i=0;i<this.detailList.size();i++){		
			// The id is appended even when the question is unanswered. With ids 5, 7, 9 and
			// answers A, none, C, this gives question "5|7|9", answer "A|C" and isAllSelected
			// false.
			questions.append(this.detailList.get(i).getId()+"|");
			if(!TextUtils.isEmpty(this.detailList.get(i).getSelectedAnswer())){
				answers.append(this.detailList.get(i).getSelectedAnswer()+"|");
			}else{
				this.isAllSelected=false;
			}					
		}		
		if(questions.length()!=0){
			// Drops the trailing '|'. The length guard is needed because deleteCharAt(-1) on an
			// empty builder would throw.
			questions.deleteCharAt(questions.length()-1);
		}
		if(answers.length()!=0){
			answers.deleteCharAt(answers.length()-1);
		}	
		this.question =  questions.toString();
		this.answer =  answers.toString();	
	}
	private void postAnswer() {	
		// With nothing loaded or nothing answered, this returns silently: no request, no dialog
		// and no message.
		if(TextUtils.isEmpty(this.question)||TextUtils.isEmpty(this.answer)){
			return;
		}
		this.showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
	    params.addBodyParameter("comid", this.app.getComid());
	    params.addBodyParameter("uid",this.app.getUid());
	    params.addBodyParameter("question", this.question);
	    // The answer string is sent under the parameter name "faction".
	    params.addBodyParameter("faction", this.answer);	    
	    params.addBodyParameter("name_id", this.id);  
	    params.addBodyParameter("synnum", this.app.getComid()+","+this.app.getPassword());	    
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.survey.example/LBBService.asmx/InsertWjdcAnswer", params,
		new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(SearchInfoDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				SearchInfoDetailActivity.this.dismissProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String response =	responseInfo.result;
				String state="";
				try{
				// Skips past the first '>'. The next line then takes the text between the next '>'
				// and the last '<'. For example, <?xml ...?><int>1</int> gives "1". If parsing
				// fails, state stays "".
				String message =	response.substring(response.indexOf(">")+1);
				state = message.substring(message.indexOf(">")+1, message.lastIndexOf("<"));  
				}catch(Exception e){}
				// Only "0", "1" and "2" produce a message. Any other state, including "", just
				// dismisses the dialog.
				if(state.equals("0")){
					Toast.makeText(SearchInfoDetailActivity.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				}else if(state.equals("1")){
					Toast.makeText(SearchInfoDetailActivity.this, "提交成功！",Toast.LENGTH_SHORT).show();
					// Only a successful submit closes the screen. Busy or duplicate replies leave
					// the answers in place for another try.
					SearchInfoDetailActivity.this.finish();
				}else if(state.equals("2")){
					Toast.makeText(SearchInfoDetailActivity.this, "不能重复提交问卷！",Toast.LENGTH_SHORT).show();
				}
				SearchInfoDetailActivity.this.dismissProgressDialog();
				
			}
			
		});		
		
	}
	
	  
    /**
     * Decodes a raw resource as RGB_565, which uses two bytes per pixel instead of four. It is
     * used here for the empty-state image.
     */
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
	 * Created during field initialization on the main thread, so handleMessage runs on the UI
	 * thread. That lets the network callbacks touch views through it.
	 */
	private Handler handler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	        switch ( msg.what ) {
	            case 1:
	            	// A non-empty list shows the post button and a new adapter. An empty list
	            	// hides the post button, so a survey without questions cannot be submitted.
	            	if(SearchInfoDetailActivity.this.detailList.size()>0){
	            		SearchInfoDetailActivity.this.post.setVisibility(View.VISIBLE);
	            		SearchInfoDetailActivity.this.noContent.setVisibility(View.GONE);
	            		SearchInfoDetailActivity.this.detailListview.setAdapter( new SearchinfoDetailAdapter() );
	            	}else {
 					   SearchInfoDetailActivity.this.post.setVisibility(View.GONE);
 					   SearchInfoDetailActivity.this.noContent.setVisibility(View.VISIBLE);
 				       SearchInfoDetailActivity.this.noContent.setImageBitmap(readBitMap(SearchInfoDetailActivity.this, R.drawable.nomessage));
					}
	            	SearchInfoDetailActivity.this.dismissProgressDialog();
	                break;
	            default:
	                break;
	        }
	    }
	};
	
	/**
	 * Reads the outer detailList directly, so its contents must not change between adapter
	 * creation and drawing except through the handler.
	 */
	class SearchinfoDetailAdapter extends BaseAdapter {
	
		@Override
		public int getCount() {
			return SearchInfoDetailActivity.this.detailList.size();
		}

		@Override
		public Object getItem(int position) {
			return SearchInfoDetailActivity.this.detailList.get( position );
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	        if ( convertView == null ) {
	        	// A row view is inflated only when there is none to recycle. Its child views are
	        	// cached in a ViewHolder stored as the view's tag.
	        	convertView = SearchInfoDetailActivity.this.getLayoutInflater().inflate( R.layout.item_searchdetail, null);
	        	holder = new ViewHolder();  
	            holder.qName = (TextView)convertView.findViewById(R.id.qName);
	            holder.rg= (RadioGroup)convertView.findViewById(R.id.rg);
	            holder.a= (RadioButton)convertView.findViewById(R.id.a);
	            holder.b= (RadioButton)convertView.findViewById(R.id.b);
	            holder.c= (RadioButton)convertView.findViewById(R.id.c);
	            holder.d= (RadioButton)convertView.findViewById(R.id.d);	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag(); 
	        }
	        try {
	            SearchinfoDetail  msg = SearchInfoDetailActivity.this.detailList.get( position );
	            holder.qName.setText(msg.getWj_question());
	            holder.a.setText(msg.getAnswer1());
	            holder.b.setText(msg.getAnswer2());
	            holder.c.setText(msg.getAnswer3());
	            holder.d.setText(msg.getAnswer4());
                
	            // A new listener is set on every bind and captures the final position. A recycled
	            // row therefore writes its selection into the item it currently shows.
	            holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                    @Override  
                    public void onCheckedChanged(RadioGroup group, int checkedId) {  
                        // Maps the checked button id to the letter that sortAnswer later joins
                        // into the answer string. Other ids leave the item's selection unchanged.
                        switch (checkedId) {  
                        case R.id.a:    
                            SearchInfoDetailActivity.this.detailList.get(position).setSelectedAnswer("A");  
                            break;  
                        case R.id.b:    
                        	SearchInfoDetailActivity.this.detailList.get(position).setSelectedAnswer("B");  
                            break;  
                        case R.id.c:  
                        	SearchInfoDetailActivity.this.detailList.get(position).setSelectedAnswer("C");  
                            break;   
                        case R.id.d:  
                        	SearchInfoDetailActivity.this.detailList.get(position).setSelectedAnswer("D");  
                            break;   
                        default:  
                            break;  
                        }  
                    }  
                });            	        	
	        } catch (Exception e) {

	        }
	        return convertView;
		}
		
	}	  
	/**
	 * Caches one row's question text, radio group and four option buttons, so that findViewById
	 * runs only when a row is inflated.
	 */
	class ViewHolder{
        TextView qName;
        RadioGroup rg;
        RadioButton a;
        RadioButton b;
        RadioButton c;
        RadioButton d;       
    }	    
}
