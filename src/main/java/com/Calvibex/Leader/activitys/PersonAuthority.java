/*
 * Shows a list of jobs, each with a grid of the features it may use, and lets the user change one
 * job's feature set through a checkable icon dialog. On creation the feature labels are built and
 * all jobs are fetched over HTTP. Each job's permission string becomes a list of drawable ids in
 * jobList, and a Handler message then creates or refreshes the list adapter. Confirming the dialog
 * posts the checked features back to the server. A reply of "1" sends message 2, which fetches the
 * jobs again with message 1 so the existing adapter is refreshed.
 */
package com.Calvibex.Leader.activitys;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.MyGridView;
import com.Calvibex.Leader.entrys.ACheck;
import com.Calvibex.Leader.entrys.JobItem;
import com.Calvibex.Leader.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonAuthority extends BaseActivity {

	private List<ACheck> checkList;
	private List<String> names;
	/**
	 * Feature icons in the fixed order that defines each feature's number: index i is feature
	 * APP(i+1), and names, checkList and the permission strings all rely on this same order.
	 */
	private int[] images = new int[] { R.drawable.infopublish, R.drawable.food,
			R.drawable.repair, R.drawable.classbbs, R.drawable.classnews,
			R.drawable.classphoto, R.drawable.teachcontent,
			R.drawable.children, R.drawable.teacher, R.drawable.chatsetting,
			R.drawable.count, R.drawable.watch,R.drawable.allery,R.drawable.leavef,R.drawable.aprove,
			R.drawable.carlocation,R.drawable.reciurtstudent };
	/**
	 * Scratch list shared across initRealImages calls; it is cleared before each permission string
	 * is parsed.
	 */
	private List<Integer> imageIds;
	private ImageView aaback;
	private CalviBexApp app;
	private List<JobItem> jobList;
	private ListView jobListview;
	private ListAdapter listAdapter;
	private String apppower = "";
	/**
	 * Index into jobList of the job whose dialog is open; set from the row's button before
	 * showDialog reads it.
	 */
	private int setingPosition;
	private AlertDialog dialog;
	private SecondAdapter sAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actitivity_personauthority);
		jobList = new ArrayList<JobItem>();
		imageIds = new ArrayList<Integer>();
		app = (CalviBexApp) getApplication();
		jobListview = (ListView) findViewById(R.id.jobList);
		aaback = (ImageView) findViewById(R.id.aaback);
		aaback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
		jobListview.setSelector(R.color.transparent);
		setData();
		// Message 0 makes the first response build a new ListAdapter rather than refresh one.
		getJobAuthority(0);
	}

	/**
	 * Labels parallel to images, one per icon in the same order, so names.get(i) captions
	 * images[i].
	 */
	private void setData() {
		names = new ArrayList<String>();
		names.add("信息发布");
		names.add("食谱");
		names.add("报修");
		names.add("园所新闻");
		names.add("班级新闻");
		names.add("班级照片");
		names.add("教学内容");
		names.add("幼儿考勤");
		names.add("教师考勤");
		names.add("聊天设置");
		names.add("统计");
		names.add("巡课平台");
		names.add("宝宝过敏源");
		names.add("请假");
		names.add("申请审批");
		names.add("校车定位");
		names.add("园所招生");
	}

	private void setJobPower() {
		showProgressDialog(R.string.aresetting);
		StringBuilder sb = new StringBuilder();
		// Each checked position i becomes "APPnn," with nn = i+1 padded to two digits, so checking
		// positions 0 and 11 gives "APP01,APP12,".
		for (int i = 0; i < checkList.size(); i++) {
			if (checkList.get(i).isChecked()) {
				sb.append("APP" + String.format("%02d", i + 1) + ",");
			}
		}
		// With nothing checked "11" is added, and the trailing-character cut below turns it into
		// "1", the value initRealImages reads as an empty feature list.
		if(sb.toString().length() == 0){
			sb.append("11");//表示无权限
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("jobid", jobList.get(setingPosition).getPowerid());
		// Drops the last character, which is the trailing comma when any feature is checked.
		params.addBodyParameter("apppower", sb.toString().substring(0,sb.toString().length()-1));
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.school-service.example/LBBService.asmx/SetJobPowerByJobID"
				, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						String state = "";
						try {
							// Takes the text between the second '>' and the last '<'; for a reply
							// like <?xml ...?><int>1</int> this yields "1". Any parse failure
							// leaves state empty and falls into the failure branch.
							state = json.substring(json.indexOf(">") + 1);
							state = state.substring(state.indexOf(">") + 1,
									state.lastIndexOf("<"));
						} catch (Exception e) {
						}
						if(state.equals("1")){
							Toast.makeText(PersonAuthority.this, "设置成功", Toast.LENGTH_SHORT).show();
							// The progress dialog stays up here because message 2 starts a reload
							// whose callback dismisses it.
							handler.sendEmptyMessage(2);
						}else{
							dismissProgressDialog();
							Toast.makeText(PersonAuthority.this, "设置失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * The what argument is passed through to the handler once the response is parsed, so callers
	 * choose between building a new adapter (0) and refreshing the current one (1).
	 */
	private void getJobAuthority(final int what) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.school-service.example/LBBService.asmx/GetAllJobPowerByComid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						String body = "";
						try {
							// Strips the outer braces and then keeps everything from the first
							// '[', leaving the JSON array of jobs for parseJson.
							body = json.substring(json.indexOf("{") + 1,
									json.lastIndexOf("}"));
							if (body.indexOf("[") != -1) {
								body = body.substring(body.indexOf("["));
								// jobList is cleared only when an array was found, so a reply
								// without one keeps the previous jobs on screen.
								jobList.clear();//新的列表到了才换掉旧的
								parseJson(body);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent even after a parse error, so the list is still built or refreshed
						// with whatever jobList holds.
						handler.sendEmptyMessage(what);
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Runs on the main thread and is the only place the job list adapter is created or refreshed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listAdapter = new ListAdapter();
				jobListview.setAdapter(listAdapter);
				break;
			case 1:
				// The null check covers a refresh that arrives before any adapter has been
				// created.
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 2://设置权限成功后再次请求数据
				getJobAuthority(1);
				break;
			}
		};
	};

	/**
	 * Each array element needs apppower, powerid and title; a missing key throws JSONException and
	 * ends the loop, keeping the jobs already added.
	 */
	private void parseJson(String json) {
		try {
			JSONArray jsonArr = new JSONArray(json);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				JobItem jobItem = new JobItem();
				jobItem.setApppower(jsonObj.getString("apppower"));
				jobItem.setPowerid(jsonObj.getString("powerid"));
				jobItem.setTitle(jsonObj.getString("title"));
				jobItem.setPowerList(initRealImages(jsonObj
						.getString("apppower")));
				jobList.add(jobItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a permission string into icon ids: "0" gives every icon, "1" gives none, and otherwise
	 * each "APPnn" entry maps to images[nn-1]. For example "APP03,APP12" gives indexes 2 and 11,
	 * the repair and watch icons.
	 */
	private List<Integer> initRealImages(String apppower) {
		List<Integer> powerList = new ArrayList<Integer>();
		if (apppower.equals("0")) {
			powerList.clear();
			for (int i = 0; i < images.length; i++) {
				powerList.add(images[i]);
			}
		} else if (apppower.equals("1")) {
			powerList.clear();
		} else {
			imageIds.clear();
			powerList.clear();
			if (apppower.contains(",")) {
				String[] arr = apppower.split(",");
				for (int i = 0; i < arr.length; i++) {
					// substring(3) skips the three-letter prefix and keeps the number, which is
					// made zero-based to index images.
					int index = Integer.valueOf(arr[i].substring(3)).intValue() - 1;
					imageIds.add(index);
				}
			} else {
				int index = Integer.valueOf(apppower.substring(3)).intValue() - 1;
				imageIds.add(index);
			}
			
			if (imageIds.size() > 0) {
				for (int i = 0; i < imageIds.size(); i++) {
					powerList.add(images[imageIds.get(i)]);
				}
			}
		}
		return powerList;
	}

	/**
	 * Read-only grid of one job's feature icons, captioned by matching each icon id back to its
	 * position in images.
	 */
	class Adapter extends BaseAdapter {
		private List<Integer> list;

		public Adapter(List<Integer> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.item_ggrid2, null);
				vh = new ViewHolder();
				vh.img = (ImageView) convertView.findViewById(R.id.image);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (vh.img != null) {
				vh.img.setImageResource(list.get(position));
			}
			vh.name.setText(initNameList().get(position));
			return convertView;
		}

		/**
		 * Rebuilt on every getView call; a caption is found by searching images for the id, so it
		 * depends on images and names staying in the same order.
		 */
		public List<String> initNameList() {
			List<String> nameList = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < images.length; j++) {
					if (images[j] == list.get(i)) {
						nameList.add(names.get(j));
					}
				}
			}
			return nameList;
		}

		class ViewHolder {
			TextView name;
			ImageView img;
		}
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jobList.size();
		}

		@Override
		public Object getItem(int position) {
			return jobList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_authority, null);
				vh = new ViewHolder();
				vh.job = (TextView) convertView.findViewById(R.id.job);
				vh.setting = (TextView) convertView.findViewById(R.id.setting);
				vh.gridView = (MyGridView) convertView
						.findViewById(R.id.grid_icon);
				vh.img = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each row gets a new Adapter on every bind because recycled rows may hold another
			// job's grid.
			vh.gridView.setSelector(R.color.transparent);
			vh.job.setText(jobList.get(position).getTitle());
			if (jobList.get(position).getPowerList().size() > 0) {
				vh.img.setVisibility(View.VISIBLE);
				vh.setting.setText("设置");
				vh.gridView.setAdapter(new Adapter(jobList.get(position).getPowerList()));
			} else {
				vh.img.setVisibility(View.INVISIBLE);
				vh.gridView.setAdapter(new Adapter(jobList.get(position).getPowerList()));
				vh.setting.setText("设置开放项");
			}

			vh.setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Jobs whose permission string is "0" cannot be edited and only get a toast;
					// the size check covers a position from a list that has since shrunk.
					if(jobList.size() > position && !jobList.get(position).getApppower().equals("0")){
						setingPosition = position;
						showDialog();
					}else{
						ToastUtil.showText(PersonAuthority.this, "此职位无法设置");
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView job, setting;
			MyGridView gridView;
			ImageView img;
		}
	}

	/**
	 * Builds one unchecked entry per icon, then checks each one whose id appears in the selected
	 * job's power list, so the dialog opens showing the job's current features.
	 */
	private void initDialogData() {
		checkList = new ArrayList<ACheck>();
		int i;
		for (i = 0; i < images.length; i++) {
			ACheck check = new ACheck();
			check.setId(images[i]);
			check.setChecked(false);
			checkList.add(check);
		}
		// mark the items the selected job already has
		for (int j = 0; j < checkList.size(); j++) {
			for (i = 0; i < jobList.get(setingPosition).getPowerList().size(); i++) {
				if (checkList.get(j).getId().equals(jobList.get(setingPosition).getPowerList().get(i))) {
					checkList.get(j).setChecked(true);
				}
			}
		}
	}

	private void showDialog() {
		initDialogData();
		dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show so it replaces the content AlertDialog
		// installs when it is shown.
		if (!isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setContentView(R.layout.iconsetting);

		GridView gridview = (GridView) window.findViewById(R.id.gridview_dialog);
		TextView ok = (TextView) window.findViewById(R.id.sure);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the dialog before the request so setJobPower can show its progress
				// dialog. The request uses the checkList state at the moment of the tap.
				dialog.dismiss();
				setJobPower();
			}
		});
		gridview.setSelector(R.color.white);
		sAdapter = new SecondAdapter(checkList);
		gridview.setAdapter(sAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Toggles the tapped feature in checkList, which setJobPower reads when the user
				// confirms.
				checkList.get(position).setChecked(!checkList.get(position).isChecked());
				sAdapter.notifyDataSetChanged();
			}
		});
	}

	class SecondAdapter extends BaseAdapter {
		private List<ACheck> list;

		public SecondAdapter(List<ACheck> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_ggrid2, null);
				vh = new ViewHolder();
				vh.img = (ImageView) convertView.findViewById(R.id.image);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (vh.img != null) {
				vh.img.setImageResource(list.get(position).getId());
			}
			// Captions by position, which matches because checkList is built in the same order as
			// images.
			vh.name.setText(names.get(position));
			// Checked features draw at full opacity and unchecked ones at alpha 80, for both icon
			// and label.
			if (checkList.get(position).isChecked()) {
				vh.img.setAlpha(255);
				vh.name.setTextColor(Color.argb(255, 0, 0, 0));
			} else {
				vh.img.setAlpha(80);
				vh.name.setTextColor(Color.argb(80, 0, 0, 0));
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView img;
		}
	}
}
