/*
 * Shows a company's recipe list in a horizontal Gallery and the selected recipe's page in a
 * WebView. loadData posts the company id and a synnum credential string, parses the Food list out
 * of the reply, refills titleList and requests the first entry's page. Selecting an item calls
 * getWebUrl, which posts that item's nid and loads the returned URL. A long press asks for
 * confirmation and calls deleteFood, which reloads the list when the server reports success;
 * titleList is shared by the adapter and all three request methods, so every position passed
 * around indexes into its current contents.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CustomDialog;
import com.Calvibex.Leader.entrys.Food;
import com.Calvibex.Leader.utils.ToastUtil;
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

public class FoodActivity extends Activity {
	/**
	 * Endpoint that turns one recipe nid into the page URL shown in webFood.
	 */
	private String DETAILURL ="https://app2016.service.example/LBBService.asmx/GetComBookByNid";
	/**
	 * Endpoint that returns the whole recipe list for the company id.
	 */
	private String FoodURl ="https://app2016.service.example/LBBService.asmx/GetComBook";
	private Gallery gallery;
	private WebView webFood;
	private GalleryAdapter adapter;
 	/**
 	 * Backing list for GalleryAdapter; it is cleared and refilled on each successful load and
 	 * never reassigned after onCreate, so the adapter keeps reading the same list object.
 	 */
 	private List<Food> titleList;
	/**
	 * Container of the progress spinner and its text, also reused to show the empty-list message.
	 */
	private LinearLayout pro;
	private ProgressBar pro1;
	private TextView tv_pro;
	/**
	 * Application object supplying comid and password for every request.
	 */
	private CalviBexApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food);
		gallery=(Gallery)findViewById(R.id.gallery);
		
		webFood=(WebView)findViewById(R.id.webFood);
		pro=(LinearLayout)findViewById(R.id.pro);
		tv_pro = (TextView) findViewById(R.id.tv_pro);
		pro1=(ProgressBar)findViewById(R.id.pro1);
		app = (CalviBexApp) getApplication();
		titleList = new ArrayList<Food>();
		// The adapter exists before loadData so the callback can notify it; it is attached to the
		// gallery only at the end of a successful response.
		adapter = new GalleryAdapter();
		// Settings and the progress client are installed before any URL can be loaded.
		initWebView();//初始化WebView
		loadData();//请求数据
		gallery.setPadding(10, 0, 10, 0);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//选中触发
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Fetches and loads the page for the recipe at this position in titleList.
				getWebUrl(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		
	    //长按触发删除
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new CustomDialog.Builder(FoodActivity.this)//创建自定义对话框
				.setTitle("提示")
				.setMessage("确定要删除这条食谱信息吗？")
				.setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// position was captured when the long press happened; deleteFood
								// reads titleList at that index when OK is pressed.
								deleteFood(position);
								dialog.dismiss();
							}
						}).create().show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// Registers with the application's activity list; onDestroy removes it again.
		CalviBexApp app = (CalviBexApp) this.getApplication();
		app.addActivity(this);
	}
	//解析内容并设置
	private void getWebUrl(int position) {
		RequestParams requestParams = new RequestParams();
		// get throws if position is outside titleList; callers pass a gallery position, or 0 only
		// after a non-empty load.
		requestParams.addBodyParameter("nid",titleList.get(position).getNid());
		// synnum here is comid and password joined by a comma.
		requestParams.addBodyParameter("synnum",app.getComid()+","+app.getPassword());
		Log.i("---------","-------nidnid"+titleList.get(position).getNid());
		HttpUtils  httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,DETAILURL, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showText(getApplicationContext(), "网络异常，请检查网络");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("aaaaaaaa"+result.toString());
				String body  = result.substring(result.indexOf(">")+1);
				String url = body.substring(body.indexOf(">")+1,body.lastIndexOf("<"));
				Log.i("---------","---------ssss2222"+url);
				webFood.loadUrl(url);
			}
		});
	}

	private void initWebView() {
		WebSettings setting = webFood.getSettings();
		//设置支持Js
		setting.setJavaScriptEnabled(true);
		//设置编码
		setting.setDefaultTextEncodingName("utf-8");
		webFood.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// pro is visible while progress is under 100 and hidden once the page reports 100.
				if (newProgress>=100) {
					pro.setVisibility(View.GONE);
				}else {
					pro.setVisibility(View.VISIBLE);//加载进度指示器
				}
				
			}
		});
		
	}

	private void loadData() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("comid",app.getComid());
		// Same comma-joined credential as the detail request.
		requestParams.addBodyParameter("synnum",app.getComid()+","+app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, FoodURl, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showText(getApplicationContext(), "网络异常，请检查网络");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String json = responseInfo.result;
				// Stays empty if the braces cannot be cut out, which then falls into the
				// no-content branch.
				String body = "";
				try {
					 // Strips the outer object; e.g. {"d":[{...}]} becomes "d":[{...}]. With no
					 // '}', lastIndexOf gives -1 and substring throws, which the catch swallows.
					 body  = json.substring(json.indexOf("{")+1,json.lastIndexOf("}"));
				} catch (Exception e) {
					
				}
				if(body.indexOf("[")!=-1){
					// Keeps everything from the first '[' on, so the example gives [{...}], which
					// Gson reads as a List<Food> through the TypeToken.
					String array=body.substring(body.indexOf("["));
					Gson gson = new Gson();
					Type type = new TypeToken<List<Food>>() {
					}.getType();
					ArrayList<Food> foods = gson.fromJson(array, type);
					// Clearing and refilling in place lets a reload after a delete drop the
					// removed entry.
					titleList.clear();
					titleList.addAll(foods);
					adapter.notifyDataSetChanged();
					/**
					 * 加载第一个webview；一条也没有时（如删掉了最后一条）提示暂无
					 */
					if (titleList.isEmpty()) {
						pro.setVisibility(View.VISIBLE);
						pro1.setVisibility(View.GONE);
						tv_pro.setText("暂无食谱内容");
					} else {
						// Shows the first recipe's page right after loading.
						getWebUrl(0);
					}
				}else{
					// Only the spinner is hidden and the message replaced; pro keeps its current
					// visibility.
					pro1.setVisibility(View.GONE);
					tv_pro.setText("暂无食谱内容");
				}
				// Runs on every successful reply, including the no-array case, so the gallery gets
				// the adapter even when the list is empty.
				gallery.setAdapter(adapter);
			}
		});
	}

	//点击触发事件
	public void click(View v){//界面点击事件
		// Click handler for views in the layout; only the back button is handled, finishing with a
		// slide animation.
		switch (v.getId()) {
		case R.id.foodBack:
			this.finish();//返回
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalviBexApp app = (CalviBexApp) this.getApplication();
		app.removeActivity(this);
	}
	
	//gallery适配器
	class GalleryAdapter extends BaseAdapter{
		
		private int selectItem;
		public void setSelectItem(int position){
			selectItem=position;
		}
		@Override
		public int getCount() {
			// The count follows titleList directly, so changes appear after notifyDataSetChanged.
			return titleList.size();
		}
		@Override
		public Object getItem(int position) {
			return titleList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// Inflates item_food only when no recycled view is given; otherwise reuses the holder
			// kept in the view's tag.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_food,null);
				vh = new ViewHolder();
				vh.food_item = (LinearLayout) convertView.findViewById(R.id.food_item);
				vh.tv_title = (TextView) convertView.findViewById(R.id.title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// Title and add time are read from titleList at draw time, not cached in the holder.
			vh.tv_title.setText(titleList.get(position).getTitle());
			vh.tv_time.setText(titleList.get(position).getAddTime());
			return convertView;
		}
		
	}
	 /**
	  * 内部类承载布局
	  *
	  */
	 class ViewHolder{
		 LinearLayout food_item;
		 TextView tv_title;
		 TextView tv_time;
	 }
	 /**
		 * 删除食谱的网络请求
		 * @param position 要删除的食谱位置
		 */
		public void deleteFood(int position) {

			RequestParams params = new RequestParams();

			params.addBodyParameter("nid", titleList.get(position).getNid());

			// This request joins comid and password with '|'.
			params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());

			HttpUtils httpUtils = new HttpUtils();

			httpUtils.send(HttpRequest.HttpMethod.POST,

					"https://app2016.service.example/LBBService.asmx/DelBookContent",

					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

							Toast.makeText(FoodActivity.this, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("======："+result);
							// Skips past the second '>' in the reply; e.g. <?xml ...?><int
							// ...>1</int> leaves 1</int>.
							String body = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
							// The text up to the next '<' is the status, "1" in the example.
							String state = body.substring(0, body.indexOf("<"));
							// "1" reloads the list from the server; "0" shows a failure toast; any
							// other status shows nothing.
							if (state.equals("1")) {

								Toast.makeText(FoodActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

								loadData();

							} else if (state.equals("0")) {

								Toast.makeText(FoodActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

							}

						}

					});

		}
}
