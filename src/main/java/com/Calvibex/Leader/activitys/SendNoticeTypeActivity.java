/*
 * Lets the user pick people from a school's lists, either as recipients of a notice or as members
 * of a chat group. The "activity", "addpeople" and "qid" intent extras choose the mode. Two POST
 * requests fill `yuanzhang`, `teachers` and `classes`, and the expandable list shows them as
 * header 0 (`yuanzhang`), header 1 (`teachers`) and then one header per class. Each check mark
 * lives on the entity objects and on the `YisCheck`/`TisCheck` flags, and every listener refreshes
 * the list after changing them. `send` turns the checked people into a comma-separated uid list,
 * then either posts it to the group service or hands it to `SendNoticeActivity`, whose result code
 * is passed back to this screen's caller.
 */
package com.Calvibex.Leader.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyHorizontalScrollViewGroup;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.entrys.Classmate;
import com.Calvibex.Leader.Company;
import com.Calvibex.Leader.entrys.MultipleClassEntry;
import com.Calvibex.Leader.entrys.Teacher;
import com.Calvibex.Leader.utils.DisplayUtil;
import com.Calvibex.Leader.utils.ToastUtil;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SendNoticeTypeActivity extends BaseActivity{

	/**
	 * The activity itself, used by the list adapter to inflate row layouts.
	 */
	private Context mContext=this;
	/**
	 * Names of checked classes, appended in `getGroupView` each time a checked class header is
	 * drawn and cleared when a class header is tapped; `send` joins it into `namebuffer`.
	 */
	private List<String> classList = new ArrayList<String>();
	private static String GETCOMNAME = "https://app.service.example/LBBService.asmx/GetCompanyAllByComid";//获取园区名
	private static String GETBABY = "https://app.service.example/LBBService.asmx/GetBabyByComid";//获取学生
	private static String GETTEACHER = "https://app.service.example/LBBService.asmx/GetTeacherByT";//获取老师
	private CheckBox cbAllBox;//全选
	/**
	 * Header labels for the list. Indexes 0 and 1 are the fixed labels written by `loadfromnet`,
	 * and class names follow in the same order as `classes`, so header `i` (`i >= 2`) is
	 * `classes.get(i - 2)`.
	 */
	private ArrayList<String> group;
	/**
	 * Children of header 1: the teachers from the last response, minus those moved into
	 * `yuanzhang`.
	 */
	private ArrayList<Teacher> teachers;
	/**
	 * Children of header 0: teachers whose title equals "园长", taken out of `teachers` when the
	 * response is parsed.
	 */
	private ArrayList<Teacher> yuanzhang;
	private List<Company> parkNameList;
	private CalviBexApp app;
	private List<MultipleClassEntry> classes;
	/**
	 * Header-level check flags for groups 0 and 1; class headers use
	 * `MultipleClassEntry.getIsCheck` instead.
	 */
	private boolean YisCheck=false;//记录点击全选/全不选的状态
	private boolean TisCheck=false;
	private ExpandableListView listView;
	private MyAdapter adapter;
	private int selectItem=-1;
	/**
	 * True when the "activity" extra is set. This switches the screen to group building: the
	 * button reads "确定", the member row shows, and the header check boxes are hidden.
	 */
	private Boolean groupBoolean=false;
	/**
	 * Value of the "addpeople" extra. -1 (the default) creates a new group, which needs a name and
	 * at least three members; 1 adds people to the existing group `groupqid`.
	 */
	private int addotherpople=-1;
	private String groupqid="";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private HorizontalScrollViewAdapter mAdapter=new HorizontalScrollViewAdapter();
	/**
	 * Four placeholder entries added in `initView`; only their count is used, by
	 * `HorizontalScrollViewAdapter`.
	 */
	private List<String> groups=new ArrayList<String>();
	private TextView tv_grouper;//群成员
	private TextView line_grouper;
	private RelativeLayout chooseall;
	private TextView toptitle;
	private EditText group_et;
	private Button done;
	private MyHorizontalScrollViewGroup horezontal_scroll;
	/**
	 * Rebuilt by each `getIdList` call and sent as the "C" extra: the checked classmates followed
	 * by one `Classmate` per checked teacher.
	 */
	private  List<Classmate> selectedC;
	private List<Teacher> selectedT;
	private StringBuffer namebuffer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice_sendnoticetype);
		// The extras must be read before `initView`, because `initView` decides the layout from
		// `groupBoolean` and `addotherpople`.
		groupBoolean = this.getIntent().getBooleanExtra("activity", false);
		addotherpople = this.getIntent().getIntExtra("addpeople", -1);
	    groupqid = this.getIntent().getStringExtra("qid");
	    initView();
		addListener();
		// Must come after `initView`, which assigns `app` and creates the lists that `loadfromnet`
		// clears. Both requests are sent before either reply can be handled, so each reply sees
		// the two fixed headers already in place.
		loadfromnet(app, GETTEACHER, null, app.getComid());//当Activity出现时就加载数据
		loadfromnet(app, GETBABY, null, app.getComid());//当Activity出现时就加载数据
	}

	
	/**
	 * activity初始化函数
	 */
	@Override
	protected void initView() {
		// Besides finding views, this assigns `app`, initialises the image loader and creates the
		// data lists. `onCreate` relies on all of that before its first network call.
		toptitle=(TextView) findViewById(R.id.toptitle);
		toptitle.setText("选择发送人");
		app = (CalviBexApp) getApplication();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		cbAllBox=(CheckBox) findViewById(R.id.cb_all);
		horezontal_scroll=(MyHorizontalScrollViewGroup) findViewById(R.id.horezontal_scroll);
		tv_grouper=(TextView) findViewById(R.id.tv_grouper);
		line_grouper=(TextView) findViewById(R.id.line_grouper);
		toptitle=(TextView) findViewById(R.id.toptitle);
		group_et=(EditText) findViewById(R.id.group_et);
		done=(Button) findViewById(R.id.done);
		chooseall=(RelativeLayout) findViewById(R.id.chooseall);
		listView=(ExpandableListView) findViewById(R.id.sendnoticetype_classlist);
		if(groupBoolean){
			toptitle.setText("建群");
			done.setText("确定");
			tv_grouper.setVisibility(View.VISIBLE);
			line_grouper.setVisibility(View.VISIBLE);
			chooseall.setVisibility(View.GONE);
			// When adding people to an existing group, the name box stays hidden because that
			// group already has a title.
			if(addotherpople == -1)
			{
				group_et.setVisibility(View.VISIBLE);
			}
			
		}
		classes=new ArrayList<MultipleClassEntry>();
		teachers=new ArrayList<Teacher>();
		yuanzhang=new ArrayList<Teacher>();
		group=new ArrayList<String>();
		parkNameList = new ArrayList<Company>();
		for(int i=0;i<4;i++){
			groups.add("");
		}
		if(groupBoolean){
			horezontal_scroll.initDatas(mAdapter);
		}
		super.initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Principals and teachers are emptied on every resume. On the first resume the adapter
		// does not exist yet and the replies to the requests sent in `onCreate` refill the lists.
		// On later resumes both requests are sent again here.
		if(teachers==null){
			teachers=new ArrayList<Teacher>();
		}else{
			teachers.clear();
		}
		if(yuanzhang==null){
			yuanzhang=new ArrayList<Teacher>();
		}else{
			yuanzhang.clear();
		}
		if(adapter==null){
			adapter=new MyAdapter();
		}else{//回到本页：上面清空了园长和教师，重新加载（班级分组随之重建）
			loadfromnet(app, GETTEACHER, null, app.getComid());
			loadfromnet(app, GETBABY, null, app.getComid());
		}
		listView.setAdapter(adapter);
       // The count is read once, right after `setAdapter` and before any group is expanded. Class
       // headers added later by the `GETBABY` reply are not covered by this loop.
       int count = listView.getCount();
	   for (int i = 0; i < count; i++) {
		    listView.expandGroup(i,false);
	   }
	}
	
	/**
	 * 给activity的控件添加监听器
	 */
	private void addListener(){
		//全选与全不选监听
		cbAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The select-all box overrides every individual mark: both header flags, every
				// principal, teacher, class and classmate get the same value, so class headers
				// redraw in step.
				YisCheck=isChecked;
				TisCheck=isChecked;
				for(Teacher t:yuanzhang){
					t.setIsCheck(isChecked);
				}
				for(Teacher t:teachers){
					t.setIsCheck(isChecked);
				}
				for(MultipleClassEntry classEntry:classes){
					classEntry.setIsCheck(isChecked);
					for(Classmate classmate:classEntry.getClassbaby()){
						classmate.setIsCheck(isChecked);
					}
				}
				adapter.notifyDataSetChanged(); 
			}
		});
		
		//子目录监听
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child positions index straight into the backing lists: group 0 into `yuanzhang`,
				// group 1 into `teachers`, group `n >= 2` into `classes.get(n -
				// 2).getClassbaby()`.
				if (groupPosition == 0) 
				{
					//园长没有加载成功,则不执行
					if(yuanzhang.size()>0)
					{
						//如果该项已check,则不check
						boolean isChecked = yuanzhang.get(childPosition).getIsCheck();
						yuanzhang.get(childPosition).setIsCheck(isChecked?false:true);
					}
					
				}else if(groupPosition == 1)	//教师列表
				{
					boolean isChecked = teachers.get(childPosition).getIsCheck();
					teachers.get(childPosition).setIsCheck(isChecked?false:true);
				}
				else //不为第一组和第二组,则是班级
				{
					//获取group所选项目的check状态
					boolean isCheck = classes.get(groupPosition-2).getClassbaby().get(childPosition).getIsCheck();
					//取反
					classes.get(groupPosition-2).getClassbaby().get(childPosition).setIsCheck(isCheck?false:true);
					
					//判断本班级是否全部被选中
					boolean classIsCheck = true;		//假定该班级全选中
					// A class header is marked only when all its classmates are checked. For
					// example, in a class of 3 with 2 checked, tapping the third marks the class
					// too, and unchecking any one clears it. Headers 0 and 1 are not recomputed
					// this way.
					for(Classmate classmate:classes.get(groupPosition-2).getClassbaby())
					{
						if(!classmate.getIsCheck())
						{
							//发现有没有被选中的
							classIsCheck = false;
							break;
						}
					}
					classes.get(groupPosition-2).setIsCheck(classIsCheck);//设置班级是否被选中
				}
				
				adapter.notifyDataSetChanged();
				
				// Returning false reports the click as not consumed; the check state has already
				// been changed above.
				return false;
			}
		});
		
		
	}
	
	/**
	 * 获取本地图片路径
	 * @param urlString
	 * @return
	 */
	private String getLocalUrl(String urlString){
		// The directory is created on demand before a path inside it is returned.
		File file = new File("mnt/sdcard/calvibex/img/portrait");
		if(!file.exists()){
			file.mkdirs();
		}
		Log.i(this.getClass().getSimpleName(), "mnt/sdcard/calvibex/img/portrait"+urlString.substring(urlString.lastIndexOf("/")));
		return "mnt/sdcard/calvibex/img/portrait"+urlString.substring(urlString.lastIndexOf("/"));
	}
	
	@Override
	public void send(View v) {
		// Called first because it also rebuilds `selectedT` and `selectedC`, which the notice
		// branch passes on.
		String idList=getIdList();
		// The button text is "确定" only in group mode, so it decides between creating or extending
		// a group and sending a notice.
		if(done.getText().toString().equals("确定"))
		{
			if(group_et.getText().toString().isEmpty() && addotherpople ==-1)
			{
				Toast.makeText(getApplicationContext(), "群名称不能为空", Toast.LENGTH_SHORT).show();
			}
			else if(TextUtils.isEmpty(idList)&&(TextUtils.isEmpty(idList)))
			{
				Toast.makeText(getApplicationContext(), "还没有添加群成员", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Adding to an existing group accepts any non-empty list. A new group needs at
				// least three uids: "11,22,33".split(",") has length 3 and passes, while "11,22"
				// has length 2 and gets the warning below.
				if((addotherpople == 1) || (addotherpople == -1 && idList.split(",").length >=3))
				{
					creatgroup(idList);
					// The dialog is shown after the request is queued and is dismissed in either
					// `creatgroup` callback.
					showProgressDialog(R.string.loading);
				}
				if(addotherpople == -1 && (idList.split(",").length <3))
				{
					Toast.makeText(getApplicationContext(), "群成员至少三个", Toast.LENGTH_SHORT).show();
				}
			
			}
		}
		else
		{
			if(TextUtils.isEmpty(idList)&&(TextUtils.isEmpty(idList)))
			{
				Toast.makeText(getApplicationContext(), "还没选择要发送的人呀", Toast.LENGTH_SHORT).show();
			}
			else
			{	
				namebuffer=new StringBuffer();
				for(int i=0;i<classList.size();i++)
				{
					namebuffer.append(classList.get(i));
					namebuffer.append(",");
				}
				if(namebuffer.length()!=0){
					namebuffer.deleteCharAt(namebuffer.length() - 1);
				}
				// Request code 1; the result comes back in `onActivityResult`.
				Intent data = new Intent(SendNoticeTypeActivity.this,
						SendNoticeActivity.class);
				data.putExtra("idList", idList);
				data.putExtra("C", (Serializable)selectedC);
				startActivityForResult(data, 1);
			}	
		}
		// Runs on every path, including the ones that only showed a warning.
		super.send(v);
	}
	/*
	 * 获取选择的人的姓名列表
	 */
	public String getNameList(){
		// Same order as `getIdList` (principals, teachers, then classmates class by class), joined
		// with commas and with the trailing comma removed; an empty selection gives "".
		StringBuffer buffer = new StringBuffer();
		for(Teacher teacher:yuanzhang){
			if(teacher.getIsCheck()){
				buffer.append(teacher.getTruename());
				buffer.append(",");
			}
		}
		for(Teacher teacher:teachers){
			if(teacher.getIsCheck()){
				buffer.append(teacher.getTruename());
				buffer.append(",");
			}
		}
		for(MultipleClassEntry entry:classes){
			for(Classmate classmate:entry.getClassbaby()){
				if(classmate.getIsCheck()){
					buffer.append(classmate.getBabyname());
					buffer.append(",");
				}
			}
		}
		if(buffer.length()!=0){
			buffer.deleteCharAt(buffer.length() - 1);
		}
		Log.i(this.getClass().getSimpleName(), "namelist:"+buffer.toString());
		return buffer.toString();
	}
	/**
	 * 获取园区信息
	 */
	private void getParkName(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// `synnum` is the company id and the app password joined by a comma, the same as in
		// `loadfromnet`.
		params.addBodyParameter("synnum", app.getComid()+","+app.getPassword());
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GETCOMNAME, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(getApplicationContext(),
						"网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responseText=responseInfo.result;
				String content="";
				// If the reply has no '}', `lastIndexOf` returns -1, so `substring` throws and
				// `content` stays "". The '[' check then returns without touching `parkNameList`.
				try{
					content = responseText.substring(responseText.indexOf("{")+1,
							responseText.lastIndexOf("}"));
				}catch(Exception e){}
				
				if(content.indexOf("[")==-1){
					return;
				}
				content = content.substring(content.indexOf("["));
				Gson gson = new Gson();
				Type lt = new TypeToken<List<Company>>() {}.getType();
				ArrayList<Company> list = gson.fromJson(content, lt);
				// Appends to `parkNameList` and never replaces it, so repeated calls accumulate
				// entries.
				parkNameList.addAll(list);
			}
			
		});
	}
	
	/**
	 * 加载网络数据
	 * @param app
	 * @param url
	 * @param handler
	 * @param comid
	 */
	private void loadfromnet(final CalviBexApp app,final String url,final Handler handler,final String comid){
		// 加载多班级
				try {
					
					// The synchronous part runs before the request. It empties `yuanzhang` and
					// resets `group` to the two fixed headers, and only the `GETBABY` reply
					// appends class headers after them.
					showProgressDialog(R.string.loading);
					yuanzhang.clear();
					group.clear();
					group.add("园长");
					group.add("教师列表");
					RequestParams params = new RequestParams();
					params.addBodyParameter("comid", comid);
					// Both requests send the same `comid` and `synnum`; only `url` differs, and
					// the callback branches on it.
					params.addBodyParameter("synnum", app.getComid()+","+app.getPassword());
					
					HttpUtils utils = new HttpUtils();
					
					utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							
							if (result.indexOf("[") != -1) {
								// Takes the text from the first '[' through the last ']',
								// inclusive, as the JSON array.
								String json=result.substring(result
										.indexOf("["), result.lastIndexOf("]")+1);
								com.google.gson.Gson gson=new Gson();
								// Arrays shorter than 9 characters, such as "[]", are skipped, and
								// the existing lists are left as they are.
								if(json.length()<9){
									
								}else{
									if(url.equals(GETTEACHER)){
										Type lt = new TypeToken<List<Teacher>>() {}
							                    .getType(); 
										List<Teacher> list=gson.fromJson(json, lt);
										teachers.clear();
										teachers.addAll(list);
										for(Teacher t : teachers){
											// Every teacher is stamped with group 1 and the
											// current user's uid as `sid` and `curruid` before the
											// principals are split off.
											t.setGroup(1);
											t.setSid(app.getUid());
											t.setCurruid(app.getUid());
										}
										// `i--` after `remove` re-examines the element that
										// shifted into slot `i`. With titles [园长, 园长, 教师], both
										// principals move to `yuanzhang` and one teacher stays.
										for(int i=0;i<teachers.size();i++){
											if(teachers.get(i).getTitle().equals("园长")){
												yuanzhang.add(teachers.get(i));
												teachers.remove(i);
												i--;
											}
										}
									}if(url.equals(GETBABY)){
										classes.clear();
										Type lt = new TypeToken<List<MultipleClassEntry>>(){}
										.getType(); 
										ArrayList<MultipleClassEntry> list = gson.fromJson(json, lt);
										classes.addAll(list);
										// Each class and each classmate is stamped with the
										// current uid, and each classmate also gets its class id
										// and name, so a selected `Classmate` carries its class
										// when passed on.
										for(MultipleClassEntry classEntry : classes){
											classEntry.setUid(app.getUid());
										}
										for(MultipleClassEntry classEntry:classes){
											for(Classmate classmate:classEntry.getClassbaby()){
												classmate.setClassId(classEntry.getClassid());
												classmate.setClassname(classEntry.getClassname());
												classmate.setCurruid(app.getUid());
											}
										}
										// Appending in list order keeps header `i + 2` matched to
										// `classes.get(i)`.
										for(MultipleClassEntry classEntry:classes){
											group.add(classEntry.getClassname());
										}
									}
									// When creating a new group, the current user is pre-checked
									// if they appear among the principals. This runs after either
									// reply.
									if(groupBoolean == true && addotherpople ==-1)
									{
										for(Teacher t : yuanzhang){
											if(app.getUid().equals(t.getUid())){
												t.setIsCheck(true);
											}
										}
									}
								}
							   adapter.notifyDataSetChanged();
							}
							if(url.equals(GETBABY)){
								
								// The loading dialog is dismissed only after the `GETBABY` reply,
								// whatever the teacher request does; a failure of either request
								// dismisses it too.
								dismissProgressDialog();
							}if(handler != null)
								handler.sendEmptyMessage(1);
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							SendNoticeTypeActivity.this.dismissProgressDialog();
							Toast.makeText(getApplicationContext(),"加载班级列表失败", Toast.LENGTH_SHORT).show();
							if(handler!=null)
								handler.sendEmptyMessage(1);
							Log.i("TAG", "加载失败"+msg);
						}
					});
				} catch (Exception e) {
					Log.i("TAG", e.toString());
				}
	}
	
	private String getIdList(){
		// Lists are rebuilt on every call. The uids come in the order principals, teachers, then
		// classmates. For example, checked uids 11 (principal), 22 (teacher) and 33 (classmate)
		// give "11,22,33".
		selectedT=new ArrayList<Teacher>();
		selectedC=new ArrayList<Classmate>();
		StringBuffer buffer=new StringBuffer();
		for(Teacher t:yuanzhang){
			if(t.getIsCheck()){
				buffer.append(t.getUid());
				buffer.append(",");
				selectedT.add(t);
			}
		}
		for(Teacher t:teachers){
			if(t.getIsCheck()){
				buffer.append(t.getUid());
				buffer.append(",");
				selectedT.add(t);
			}
		}
		for(MultipleClassEntry classEntry:classes){
			for(Classmate c:classEntry.getClassbaby()){
				if(c.getIsCheck()){
					buffer.append(c.getUid());
					buffer.append(",");
					selectedC.add(c);
				}
			}
		}
		// Teachers are converted to `Classmate` objects carrying only name and image, and appended
		// after the real classmates. In the example above, `selectedC` is [classmate 33, entry for
		// 11, entry for 22].
		for(Teacher t:selectedT){
			Classmate c = new Classmate();
			c.setBabyname(t.getTruename());
			c.setImageurl(t.getImageurl());
			selectedC.add(c);
		}
		if(buffer.length()!=0){
			buffer.deleteCharAt(buffer.length() - 1);
		}
		System.out.println("iiiiiiiii"+buffer.toString());
		return buffer.toString();
	}
	
	public void creatgroup(String idList){
		RequestParams params = new RequestParams();
		// `qid` is the existing group when adding people and "0" when creating one. `title` is
		// sent in both cases, so it may be empty when adding.
		if(addotherpople == 1)
		{
			params.addBodyParameter("qid", groupqid);
		}
		else
		
			params.addBodyParameter("qid", "0");
		params.addBodyParameter("uid",idList);
		params.addBodyParameter("title",group_et.getText().toString());

		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.service.example/LBBService.asmx/AddGroupPeople", params,new RequestCallBack<String>() {
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// The flag is the text between the second '>' and the next '<'; for "<a><b>1</b>"
				// it is "1".
				String first = result.substring(result.indexOf(">",
						result.indexOf(">") + 1) + 1);
				String flag = first.substring(0, first.indexOf("<"));
				// "1" reports success and closes the screen, "0" shows a failure toast, and any
				// other value does nothing.
				if (flag.equals("1")) {
					if(addotherpople==1){
						Toast.makeText(SendNoticeTypeActivity.this, "添加群成员成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SendNoticeTypeActivity.this, "创建群成功", Toast.LENGTH_SHORT).show();
					}
					
					finish();
				} else if (flag.equals("0")) {
					if(addotherpople==1){
						Toast.makeText(SendNoticeTypeActivity.this, "添加群成员失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SendNoticeTypeActivity.this, "创建群失败", Toast.LENGTH_SHORT).show();
					}
					
				}
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result from `SendNoticeActivity` is passed through to this screen's caller; code 2
		// also closes this screen.
		setResult(resultCode);// 把发通知的结果交给打开选人页的页面
		if(resultCode==2){
			finish();
		}
	}
	
	/**
	 * Builds rows straight from `yuanzhang`, `teachers` and `classes`. `getChild` and `getChildId`
	 * return placeholders because nothing here uses them.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {
		
		class ViewHolder {
			CircleImageView image;
			TextView name;
			ImageView img_check;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.layout_send_notice_contacts_child, null);
				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.child_pro);
				// The 45 dp avatar size is converted to pixels with the screen density and applied
				// only when a row is first inflated; recycled rows keep it.
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.image.getLayoutParams();
				DisplayMetrics displayMetrics=new DisplayMetrics();
				Display display=getWindowManager().getDefaultDisplay();	
				display.getMetrics(displayMetrics);
				params.width=DisplayUtil.dip2px(45, displayMetrics.density);
				params.height=DisplayUtil.dip2px(45, displayMetrics.density);
				holder.name = (TextView) convertView
						.findViewById(R.id.child_name);
				holder.img_check = (ImageView) convertView
						.findViewById(R.id.child_check);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (groupPosition == 0) {//加载园长
				if (yuanzhang != null) {
					imageLoader.displayImage(yuanzhang.get(childPosition).getImageurl(), holder.image, options);
					holder.name.setText(yuanzhang.get(childPosition)
							.getTruename());
					// The check state is shown through the check image's enabled state, not
					// through a separate image.
					holder.img_check.setEnabled(yuanzhang.get(childPosition)
							.getIsCheck());
				}
			} else if (groupPosition == 1) {//加载教师
				if (teachers.size() > 0) {
					imageLoader.displayImage(teachers.get(childPosition).getImageurl(), holder.image, options);
					holder.name.setText(teachers.get(childPosition).getTruename());
					holder.img_check.setEnabled(teachers.get(childPosition).getIsCheck());
				}
			} else if(groupPosition >1){//加载学生
				if (classes.size() > 0) {
					imageLoader.displayImage(classes.get(groupPosition - 2).
							getClassbaby().get(childPosition).getImageurl(), holder.image, options);
					holder.name.setText(classes.get(groupPosition - 2).
							getClassbaby().get(childPosition).getBabyname());
					holder.img_check.setEnabled(classes.get(groupPosition - 2).
							getClassbaby().get(childPosition).getIsCheck());
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 counts principals and group 1 teachers. Any other group counts the
			// classmates of `classes.get(groupPosition - 2)`, falling back to 0 when that class or
			// its classmate list is missing or empty.
			return groupPosition == 0 ? yuanzhang.size() : (groupPosition == 1 ? teachers.size() : 
				(classes!=null && classes.size()>0 && classes.get(groupPosition-2)!= null && classes.get(groupPosition-2).getClassbaby() != null &&classes.get(groupPosition-2).getClassbaby().size()>0 ?classes.get(groupPosition-2).getClassbaby().size():0));
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.layout_send_notice_contacts_group, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.group_text);
			final ImageView img_check = (ImageView) convertView
					.findViewById(R.id.group_check);
			textView.setText(group.get(groupPosition));
			// In group mode the header check image is hidden, so members can only be picked one at
			// a time.
			if(groupBoolean){
				img_check.setVisibility(View.GONE);
			}
			if (groupPosition == 0) { //第一项全选
				if (YisCheck) {
					img_check.setImageResource(R.drawable.img_check);
						
				}else {
						img_check.setImageResource(R.drawable.img_uncheck);
				}
			} else if (groupPosition == 1) {
				if (TisCheck) {
					img_check.setImageResource(R.drawable.img_check);
						
				}else {
						img_check.setImageResource(R.drawable.img_uncheck);
				}
			} else {
				if (classes.size() >0 && groupPosition >=2) 
				{
					if(classes.get(groupPosition-2).getIsCheck())
					{
						img_check.setImageResource(R.drawable.img_check);
						// Drawing a checked class header adds its name, so the contents of
						// `classList` depend on how often headers are redrawn.
						classList.add(classes.get(groupPosition-2).getClassname());
					}
					else
					{
						img_check.setImageResource(R.drawable.img_uncheck);
					}
				}
			}
			
			//分组监听
			img_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( groupPosition == 0)
					{
						// Header 0 and header 1 toggles flip their flag and copy it to every
						// person in the group, replacing any individual marks.
						if(YisCheck){
							YisCheck=false;
						}else{
							YisCheck=true;
						}
						for(Teacher t:yuanzhang){
							t.setIsCheck(YisCheck);
						}
					}else if(groupPosition == 1)
					{
						if(TisCheck){
							TisCheck=false;
						}else{
							TisCheck=true;
						}
						for(Teacher t:teachers){
							t.setIsCheck(TisCheck);
						}
					}else //为班级
					{
						boolean checked = false;
						// A class header toggle sets the class and all its classmates to the
						// opposite of the class's current mark.
						if(!classes.get(groupPosition-2).getIsCheck())
						{
							//本班被勾选
							checked = true;
						}
						//改变自己
						classes.get(groupPosition-2).setIsCheck(checked);
						//改变被选中本组的所有人
						for(Classmate classmate : classes.get(groupPosition-2).getClassbaby())
						{
							classmate.setIsCheck(checked);
						}
						
						// Cleared here so the redraw below repopulates it from the class headers
						// that are still checked.
						classList.clear();
						
					}
					MyAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
			// Children must be selectable for `onChildClick` to receive taps.
			return true;
		}
		
	}

	   /**
	    * Feeds the horizontal member row shown in group mode. Its count is the four placeholders
	    * in `groups`, and every item loads the same fixed image.
	    */
	   public class HorizontalScrollViewAdapter {

	        public int getCount() {
	            return groups.size();
	        }

	        public Object getItem(int position) {
	            return groups.get(position);
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(final int position, View convertView, ViewGroup parent) {
	            // Reassigned on every call, from the application context.
	            mInflater = LayoutInflater.from(getApplicationContext());
	            ViewHolder viewHolder;
	            if (convertView == null) {
	                viewHolder = new ViewHolder();
	                convertView = mInflater.inflate(R.layout.group_circleheadsend, parent, false);
	                viewHolder.group_circlehead = (CircleImageView) convertView
	                        .findViewById(R.id.group_circlehead);
	                viewHolder.group_tv=(TextView) convertView
	                		.findViewById(R.id.group_tv);
	                viewHolder.group_delete=(TextView) convertView
	                		.findViewById(R.id.group_delete);
	                convertView.setTag(viewHolder);
	            } else {
	                viewHolder = (ViewHolder) convertView.getTag();
	            }
	          
	            imageLoader.displayImage("http://images.service.example/Kindergarten/5/201633/f8614b43-c4a2-4535-bc1f-59c43f3b6141.png", viewHolder.group_circlehead, options);
	            return convertView;
	        }

	        private class ViewHolder {
	        	TextView group_delete;
	        	TextView group_tv;
	            CircleImageView group_circlehead;
	        }

		
		 
	    }



}
