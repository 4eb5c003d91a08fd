/*
 * Shows the members of the group whose id arrives as the qid extra and lets the user add or remove
 * them. getGroupMessage POSTs qid, cuts a JSON array out of the reply and signals mHandler, which
 * updates the title count and binds the grid. The adapter appends two cells after the members: one
 * opens SendNoticeTypeActivity to add people, and the other toggles delete mode. In delete mode,
 * tapping a member calls deleteGroupPeople, which reloads the list on success.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.entrys.GroupPeople;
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

import io.vov.vitamio.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupMessageActivity extends BaseActivity {
	private GridView group_gv;
	private TextView tv_grouper;
	/**
	 * A single adapter instance, set on the grid again after each successful load.
	 */
	private MyAdapter		adapter=new MyAdapter();	
	/**
	 * Delete-mode flag, flipped by the last grid cell; it controls the delete label on member
	 * cells and whether a member tap deletes.
	 */
	private Boolean isdelete=false;
	/**
	 * CMODE_FIRST and LOADFAILURE are both message codes for mHandler and must stay distinct;
	 * CMODE_FIRST is also the load mode that replaces the list.
	 */
	protected static final int CMODE_FIRST = 6;

	private String groupqid = "";
	private List<GroupPeople> groupPeoples = new ArrayList<GroupPeople>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	protected static final int LOADFAILURE = 9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_message);
		
		// The group id sent by every load request.
		groupqid=getIntent().getStringExtra("qid");
		group_gv=(GridView)findViewById(R.id.group_gv);
		tv_grouper=(TextView)findViewById(R.id.tv_grouper);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
				.showImageOnFail(R.drawable.ic_empty) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		group_gv.setSelector(R.drawable.gridviewselect);
		getGroupMessage(CMODE_FIRST);
		
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so a fresh start sends two load requests, and
		// every return to this screen reloads the list.
		getGroupMessage(CMODE_FIRST);
		super.onResume();
	}

	public void getGroupMessage(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("qid", groupqid);
		// Uses a 15000 ms timeout for this request.
		HttpUtils http = new HttpUtils(15000);
		http.send(HttpRequest.HttpMethod.POST, "https://app.service.example/AppService.asmx/GetPeopleByqid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Strips the outer braces, then keeps everything from the first '['. For
						// '<x>{"d":[{"a":1}]}</x>', json is '"d":[{"a":1}]' and json1 is
						// '[{"a":1}]'.
						int len = result.indexOf("{");
						int len2 = result.lastIndexOf("}");
						String json = result.substring(len+1, len2);
						if (json.indexOf("[")!=-1) {
							String json1=json.substring(json.indexOf("["));
							// Payloads of nine characters or fewer, such as "[]", send no message,
							// so the handler neither rebinds the grid nor shows the failure toast.
							if (json1.length()>9) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<GroupPeople>>() {}.getType();
								List<GroupPeople> list = gson.fromJson(json1,
								listType);
								// Only CMODE_FIRST replaces the list; any other mode leaves it
								// untouched but still sends its code.
								switch (mode) {
								case CMODE_FIRST:
									groupPeoples.clear();
									groupPeoples.addAll(list);
									break;
					 
								}
								mHandler.sendEmptyMessage(mode);
							}
						}else {
							// A reply with no '[' at all counts as a failure.
							mHandler.sendEmptyMessage(LOADFAILURE);
						}
					
					};
				});
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The progress dialog is closed for every message that reaches the handler.
			dismissProgressDialog();
			switch (msg.what) {
			case CMODE_FIRST:
				tv_grouper.setText("群成员("+groupPeoples.size()+")");
				// Resetting the adapter rebinds the grid to the refreshed list after the title
				// shows the new count.
				group_gv.setAdapter(adapter);
				break;
			case LOADFAILURE:
				Toast.makeText(GroupMessageActivity.this, "无群成员信息",Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Two cells follow the members: with 3 members the count is 5, position 3 is the add
			// cell and position 4 is the delete toggle.
			return groupPeoples.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.group_circlehead, null);
				holder.group_circlehead = (CircleImageView) convertView
						.findViewById(R.id.group_circlehead); // 加号
				holder.group_tv = (TextView) convertView.findViewById(R.id.group_tv); // 群成员名称
				holder.group_delete = (TextView) convertView.findViewById(R.id.group_delete); // 删除键
				holder.deletespace=(LinearLayout)convertView.findViewById(R.id.deletespace);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cells are chosen by position relative to the current list size, so the add and
			// delete cells always sit last.
			if (position == groupPeoples.size()) {
				holder.group_circlehead.setImageResource(R.drawable.groupadd);
				holder.group_tv.setText("");
			} else if (position == groupPeoples.size() + 1) {
				holder.group_circlehead.setImageResource(R.drawable.groupdelete);
				holder.group_tv.setText("");
			} else if (position < groupPeoples.size()) {
				imageLoader.displayImage(groupPeoples.get(position).getImageurl(),
						holder.group_circlehead, options);
				holder.group_tv.setText(groupPeoples.get(position).getUname());
				// Only member cells set the visibility of the delete label.
				if (isdelete) {
					holder.group_delete.setVisibility(View.VISIBLE);
				}else {
					holder.group_delete.setVisibility(View.GONE);
				}
			}
			// A new listener is attached on every bind, so it captures the position the view
			// currently shows.
			holder.group_circlehead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position==groupPeoples.size()) {
						Intent intent = new Intent(GroupMessageActivity.this,
								SendNoticeTypeActivity.class);
						intent.putExtra("activity", true);
						intent.putExtra("addpeople", 1);
						intent.putExtra("qid", groupqid);
						startActivity(intent);
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_left_out);
					}
					// Toggling delete mode redraws all cells so the labels appear or hide; this
					// position is not below the size, so the delete check after it does nothing
					// for this cell.
					if (position==groupPeoples.size()+1) {
						if (!isdelete) {
							isdelete = true;
						}else{
							isdelete = false;
						}
						adapter.notifyDataSetChanged();
					}
					// In delete mode, one tap on a member sends the delete request at once, with
					// no confirmation.
					if (isdelete) {
						if (position<groupPeoples.size()) {
							deleteGroupPeople(position);
						}
					}
				}
			});

			return convertView;
		}
		class ViewHolder {
			CircleImageView group_circlehead;
			TextView group_tv, group_delete;
			LinearLayout deletespace;
		}

	}	
	
	/**
	 * Reads the group and user ids from the member at position, so position must still index
	 * groupPeoples when this is called.
	 */
	public void deleteGroupPeople(final int position){
		RequestParams params=new RequestParams();
		Log.i("TAG", groupPeoples.get(position).getQ_id()+"发送"+groupPeoples.get(position).getUid());
		params.addBodyParameter("qid", groupPeoples.get(position).getQ_id());
		params.addBodyParameter("uid", groupPeoples.get(position).getUid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.service.example/AppService.asmx/DeleteGroupPeople", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(GroupMessageActivity.this, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// 取第二个 ">" 之后到下一个 "<" 之间的结果标志
						result = result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
						int len = result.indexOf("<");
						result = result.substring(0,len);
						// "1" reloads the list in CMODE_FIRST mode, "0" shows a failure toast, and
						// any other flag shows nothing. For '<a><b>1</b>', skipping past two '>'
						// leaves '1</b>', which is cut at '<' to '1'.
						if (result.equals("1")) {
							Toast.makeText(GroupMessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							getGroupMessage(CMODE_FIRST);
						}else if (result.equals("0")) {
							Toast.makeText(GroupMessageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
						
						
					}
				});
	}
}
