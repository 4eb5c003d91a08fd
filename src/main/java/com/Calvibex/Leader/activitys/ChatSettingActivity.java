/*
 * Shows a grid of words loaded from one of two server lists and lets the user add or delete them.
 * Tab 0 (`blackWord` button) uses the GetKeyword/UpdateKeyword endpoints and tab 1 (`keyWord`
 * button) uses GetT_Keyword/UpdateT_Keyword; switching tabs swaps `KEYURL`/`UPDATEURL` and
 * reloads. `getKeyWord` clears `wordlist`, fetches and parses the reply, then posts message 1 so
 * the handler refreshes the adapter and ends the progress dialog and pull-to-refresh.
 * `updatetKeyWord` posts an add ("1") or delete ("2") and, on a server reply, posts message 2 to
 * reload the list.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.utils.SoftUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingActivity extends BaseActivity {


		/**
		 * Both URLs start on tab 0's endpoints and are replaced by `setTabSelection`.
		 */
		private String KEYURL="https://app.example/LBBService.asmx/GetKeyword";
		private String UPDATEURL="https://app.example/LBBService.asmx/UpdateKeyword";
		/**
		 * Overlay shown while the search field is tapped; tapping it hides the keyboard and the
		 * overlay.
		 */
		private View hideSoft;
		private Button blackWord, keyWord;
		private EditText search;
		private int tabSelected, oldSelect;
		private GridView keyContent;
		private MyAdapter adapter;
		private CalviBexApp app;
		private List<String> wordlist;
		private PtrClassicFrameLayout ptrFrameLayout;
		/**
		 * Gets every loaded word appended to it and is rebuilt at the start of each load.
		 */
		private StringBuilder sb;
		private Button chatSetting_add;
		/**
		 * Message 1 ends a load (dialog, grid refresh, pull-to-refresh); message 2 starts a new
		 * load after an add or delete.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dismissProgressDialog();
					adapter.notifyDataSetChanged();	
					ptrFrameLayout.refreshComplete();
					break;
				case 2:
					getKeyWord();
					break;
					
				default:
					break;
				}
			}
		};
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_chatsetting);
			initViews();
			getKeyWord();
			chatSetting_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Only non-empty input is sent; the word is prepended locally, posted with
					// type "1", and the list is reloaded from the server, which replaces the local
					// insert.
					if(!search.getText().toString().equals("")){
						wordlist.add(0, search.getText().toString());
						updatetKeyWord("1", search.getText().toString());
						getKeyWord();
						search.setText("");
					}
				}
			});
			search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					hideSoft.setVisibility(View.VISIBLE);
				}
			});
			// The overlay hides itself after dismissing the keyboard, so it only covers the screen
			// while input is active.
			hideSoft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					SoftUtils.hideSoft(search,  getApplication());
					hideSoft.setVisibility(View.GONE);
				}
			});
			setptr();
		}

		private void initViews() {
			sb = new StringBuilder();
			blackWord = (Button) findViewById(R.id.blackWord);
			keyWord = (Button) findViewById(R.id.keyWord);
			app=(CalviBexApp) this.getApplication();
			chatSetting_add = (Button) findViewById(R.id.chatsetting_add);
			search = (EditText) findViewById(R.id.chatsetting_search1);
			keyContent = (GridView) findViewById(R.id.keycontent);
			ptrFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.refreshlayout);
			hideSoft = findViewById(R.id.hideSoft);
			wordlist = new ArrayList<String>();
		}

		@Override
		public void onResume() {
			super.onResume();
			// The adapter is created once and reattached on every resume; it reads `wordlist`
			// directly.
			if (adapter == null) {
				adapter = new MyAdapter();
			}
			keyContent.setAdapter(adapter);
		}

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.chatSettingBack:
				this.finish();
				break;
			case R.id.blackWord:
				setTabSelection(0);
				// Records the tab just chosen.
				oldSelect = tabSelected;
				break;
			case R.id.keyWord:
				setTabSelection(1);
				oldSelect = tabSelected;
				break;
			default:
				break;
			}
		}
		
		private void setptr(){
			ptrFrameLayout.setPtrHandler(new PtrHandler() {
				
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// A pull-down triggers the same load as a tab switch; message 1 later calls
					// `refreshComplete`.
					getKeyWord();
				}
				
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
						View header) {
					// Allows a pull only when the grid is scrolled to its top.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame,
							content, header);
				}
			});
			ptrFrameLayout.setLastUpdateTimeRelateObject(this);
		}

		private void getKeyWord() {
			showProgressDialog(R.string.loading);
			// Clears old words before the request so results from the current tab do not mix with
			// the previous one.
			if(wordlist.size()>0){
				wordlist.clear();
			}
			try {
				sb=null;
				sb = new StringBuilder();
			} catch (Exception e) {
			}

			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("synnum", app.getComid()+","+ app.getPassword());
			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST,KEYURL , params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试",
									Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result=responseInfo.result;
							// Takes the text between the first "{" and last "}", then the first
							// "[...]" inside it as a JSON array.
							String resultString = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
							// A reply with no "[" is treated as an empty list but still posts
							// message 1, so the dialog closes.
							if( resultString.indexOf("[")!=-1){
								resultString = resultString.substring(resultString.indexOf("["), resultString.indexOf("]")+1);
								JSONArray array;
								try {
									array = new JSONArray(resultString);
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										String word = object.getString("content");
										// Each object's "content" may hold several words joined by
										// "|": "a|b" adds "a" and "b" as separate grid items.
										String[] words = word.split("\\|");
										for (int j = 0; j <words.length; j++) {
											wordlist.add(words[j]);
											sb.append(words[j]);
										}
									}
									handler.sendEmptyMessage(1);
								} catch (JSONException e) {
									e.printStackTrace();
								 } 
							}else{
								handler.sendEmptyMessage(1);
							}

						}
					});

		}
		private void updatetKeyWord(String type,String content){
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("content", content);
			params.addBodyParameter("type", type);
			params.addBodyParameter("synnum", app.getComid()+","+ app.getPassword());
			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, UPDATEURL, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result=responseInfo.result;
					String state="";
					try{
						// Skips to after the first ">", then takes the text between the next ">"
						// and the last "<" as the state; if parsing throws, the state stays empty.
						result=result.substring(result.indexOf(">")+1);
						state=result.substring(result.indexOf(">")+1,result.lastIndexOf("<"));
					}catch(Exception e){
						
					}
					
					String text="";
					// Only state "1" sets a success text, chosen by type ("1" add, otherwise
					// delete); any other state leaves the toast text empty.
					if(state.equals("1")){
						if(type.equals("1")){
							text="添加成功";
						}else{
							text="删除成功";
						}
						
					}
					Toast.makeText(ChatSettingActivity.this, text, Toast.LENGTH_SHORT).show();
					// Reloads after every server reply, whatever its state, so the grid shows the
					// server's current list.
					handler.sendEmptyMessage(2);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					String result="";
					// A network failure shows a failure toast for the operation type and does not
					// reload.
					if(type.equals("1")){
						result="添加失败";
					}else{
						result="删除失败";
					}
					Toast.makeText(ChatSettingActivity.this, result, Toast.LENGTH_SHORT).show();
					
				}
			});		
		}
		private void setTabSelection(int index) {
			// Stores the index before the switch; indexes other than 0 and 1 change nothing else.
			tabSelected = index;
			switch (index) {
			case 0:
				blackWord.setBackgroundResource(R.drawable.chatsetting_check);
				keyWord.setBackgroundResource(R.drawable.chatsetting_normal);
				KEYURL="https://app.example/LBBService.asmx/GetKeyword";
				UPDATEURL="https://app.example/LBBService.asmx/UpdateKeyword";
				getKeyWord();
				break;
			case 1:
				blackWord.setBackgroundResource(R.drawable.chatsetting_normal);
				keyWord.setBackgroundResource(R.drawable.chatsetting_check);
				KEYURL="https://app.example/LBBService.asmx/GetT_Keyword";
				UPDATEURL="https://app.example/LBBService.asmx/UpdateT_Keyword";
				getKeyWord();
				break;
			default:
				break;
			}
		}

		/**
		 * Backed directly by `wordlist`, so its count and items change as soon as the list is
		 * modified.
		 */
		class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return wordlist.size();
			}

			@Override
			public Object getItem(int position) {
				return wordlist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Inflates and tags a holder only for new rows; recycled rows reuse their stored
				// views.
				if (convertView == null) {
					convertView = ChatSettingActivity.this.getLayoutInflater().inflate(
							R.layout.item_word, null);
					holder = new ViewHolder();

					holder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);
					holder.word = (TextView) convertView.findViewById(R.id.tv_word);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Removes all whitespace from the displayed word, so "key word" shows as
				// "keyword".
				holder.word.setText(wordlist.get(position).replaceAll("\\s*", ""));
				final ViewHolder finalHolder=holder;
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Deletion sends the displayed, whitespace-stripped text with type "2",
						// not the raw list entry.
						updatetKeyWord("2", finalHolder.word.getText().toString());
					}
				});
				return convertView;
			}

			class ViewHolder {
				ImageView delete;
				TextView word;
			}

		}

}
