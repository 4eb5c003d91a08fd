/*
 * Builds the home screen grid of feature icons for the logged-in user, opening a screen for
 * whichever icon is tapped. onCreateView loads the avatar and name from the application object,
 * fills the label list, then filters the icon table by the user's permission string. images, acts
 * and names are parallel tables that share one feature index; imageIds holds the feature index for
 * each grid position, and realImages holds the icon drawn there. A tap finds the feature index for
 * that position and starts the matching activity. handler rebuilds the labels from the enrollment
 * check result and attaches a fresh adapter. setdate and initRealImages must run before an adapter
 * is set, since getView reads both lists.
 */
package com.Calvibex.Leader.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.AllergyActivity;
import com.Calvibex.Leader.activitys.AprovedActivity;
import com.Calvibex.Leader.activitys.CarLocationActivity;
import com.Calvibex.Leader.activitys.ChatSettingActivity;
import com.Calvibex.Leader.activitys.CheckActivity;
import com.Calvibex.Leader.activitys.FoodActivity;
import com.Calvibex.Leader.activitys.LeaveActivity;
import com.Calvibex.Leader.activitys.ParkNewsActivity;
import com.Calvibex.Leader.activitys.ParkWatchActivity;
import com.Calvibex.Leader.activitys.PublishInfoActivity;
import com.Calvibex.Leader.activitys.RankActivity;
import com.Calvibex.Leader.activitys.RepiarTypeActivity;
import com.Calvibex.Leader.activitys.SearchInfoActivity_result;
import com.Calvibex.Leader.activitys.SearchInfoListActivity;
import com.Calvibex.Leader.activitys.TeacherCheckActivity;
import com.Calvibex.Leader.activitys.TeacherRankActivity;
import com.Calvibex.Leader.activitys.ZhaoStudentActivity;
import com.Calvibex.Leader.customer.MyGridView;
import com.Calvibex.Leader.utils.DisplayUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：主页Fragment
 * 流程：设置校长头像、名字→设置用户权限→根据权限配置展示图标→点击跳转
 */
public class FirstFragment extends Fragment {

	/**
	 * Message codes the enrollment check posts to handler: SendFail when the server flag is "0",
	 * SendSuccess when it is "1".
	 */
	private static final int SendFail = 0;
	private static final int SendSuccess = 1;
	private MyGridView gridview;
	private ImageView top_portrait;
	private TextView top_name;

	/**
	 * Feature index for each grid position, used to pick the entry in images, acts and names;
	 * filled by initRealImages.
	 */
	private List<Integer> imageIds;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CalviBexApp app;
	/**
	 * Sent as the "where" extra so RankActivity can tell which feature opened it: classphoto goes
	 * with feature 5, teachplan with 6 and classnews with 4.
	 */
	public static int classphoto=1;
	
	public static int teachplan=2;
	
	public static int classnews=3;

	// 需要权限的图标
	private int[] images = { R.drawable.infopublish, R.drawable.food,
			R.drawable.repair, R.drawable.classbbs, R.drawable.classnews,
			R.drawable.classphoto, R.drawable.teachcontent, R.drawable.children,
			R.drawable.teacher, R.drawable.chatsetting, R.drawable.count, R.drawable.watch,R.drawable.allery,
			R.drawable.leavef,R.drawable.aprove,R.drawable.carlocation,R.drawable.reciurtstudent,R.drawable.search,R.drawable.count};
	/**
	 * Kept in step with images: entry i is the activity started for feature i. Features 4, 5 and 6
	 * all open RankActivity and differ only by the "where" extra.
	 */
	private Class<?>[] acts = { PublishInfoActivity.class, FoodActivity.class,
			RepiarTypeActivity.class, ParkNewsActivity.class,
			RankActivity.class, RankActivity.class, RankActivity.class,
			CheckActivity.class, TeacherCheckActivity.class,
			ChatSettingActivity.class, TeacherRankActivity.class,
			ParkWatchActivity.class,
			AllergyActivity.class,LeaveActivity.class,AprovedActivity.class,CarLocationActivity.class,ZhaoStudentActivity.class,SearchInfoListActivity.class,SearchInfoActivity_result.class};

	/**
	 * Drawables shown in the grid, one per position, in the same order as imageIds.
	 */
	private List<Integer> realImages;
	private List<String> names=new ArrayList<String>();
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_first, null);
		// 降低优先级避免 gridview 默认获取焦点
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		
		
		gridview = (MyGridView) v.findViewById(R.id.gridView_first);
		top_portrait = (ImageView) v.findViewById(R.id.top_portrait);
		top_name = (TextView) v.findViewById(R.id.top_name);
		// The application object supplies the avatar URL, user name, permission string, comid and
		// password used in this class.
		app = (CalviBexApp) FirstFragment.this.getActivity().getApplication();

		gridview.setSelector(R.color.white);

		// Order matters: the labels and both icon lists must be filled before the adapter below
		// reads them.
		initImageLoader();
		setdate();
		initRealImages();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_portrait
				.getLayoutParams();

		// 获取屏幕信息
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);

		// The avatar is sized to 90 dp on both sides, converted to pixels using this screen's
		// density.
		params.width = DisplayUtil.dip2px(90, displayMetrics.density);
		params.height = DisplayUtil.dip2px(90, displayMetrics.density);
		top_portrait.setLayoutParams(params);

		imageLoader.displayImage(app.getImageUrl(), top_portrait, options);
		top_name.setText(app.getUname() + "园长");

		gridview.setAdapter(new Adapter());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				// Switches on the feature index, not the position: with permission "xxx3,xxx5",
				// position 0 is feature 2 (RepiarTypeActivity) and position 1 is feature 4. Only
				// cases 4, 5 and 6 add an extra; every other case just takes the class from acts.
				switch (imageIds.get(position)) {
					case 0:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 1:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 2:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 3:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 4:
						// Feature 4 passes classnews (3), feature 5 passes classphoto (1) and
						// feature 6 passes teachplan (2).
						intent.putExtra("where", classnews);
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 5:
						intent.putExtra("where", classphoto);
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 6:
						intent.putExtra("where", teachplan);
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 7:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 8:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 9:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 10:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 11:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 12:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 13:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 14:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 15:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 16:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 17:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					case 18:
						intent.setClass(
								getActivity(),
								acts[imageIds.get(position)]);
						break;
					default:
						break;
				}
				getActivity().startActivity(intent);
				// Called right after starting the activity so the new screen slides in from the
				// right.
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		return v;
	}


	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count comes from realImages, which always has one entry per entry of imageIds.
			return realImages.size();
		}


		@Override
		public Object getItem(int position) {
			return realImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.sygridviewitem, null);
				holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
				holder.titleimage = (ImageView) convertView
						.findViewById(R.id.titleimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (realImages.size()>position){
				// The label is found by feature index, not by position, so names needs an entry
				// for every index that appears in imageIds.
				holder.tvname.setText(names.get(imageIds.get(position)));
				holder.titleimage.setImageResource(realImages.get(position));
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvname;
			ImageView titleimage;
		}
	}

	/**
	 * 检查园所招生
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Rebuilds names from scratch: the first 16 labels always, then on SendSuccess the
			// enrollment label plus two empty labels at indexes 17 and 18.
			names.clear();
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
			switch (msg.what) {
				case SendFail:

					break;
				case SendSuccess:

					names.add("园所招生");
					names.add("");
					names.add("");

					break;

				default:
					break;
			}
			// A new adapter makes the grid redraw with the rebuilt labels.
			gridview.setAdapter(new Adapter());
		}
	};

	/**
	 * 检查园所招生
	 */
	private void checkenroll() {
		RequestParams params = new RequestParams();
		// The kindergarten is identified by comid; synnum joins comid and password with "|".
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.example/LBBService.asmx/CheckEnroll", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						Log.i("TAG", "招生接口拉取失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						String result = response.result;
						// Skips past the second '>' and takes the text up to the next '<', which
						// is the content of the second tag; e.g. "<?xml ...?><string>1</string>"
						// gives rest "1</string>" and flag "1".
						String rest = result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
						String flag = rest.substring(0, rest.indexOf("<"));
						// Stored on the application class before the flag is checked; a flag other
						// than "1" or "0" is stored but posts no message.
						CalviBexApp.zhaostudent = flag;
						if (flag.equals("1")) {
							handler.sendEmptyMessage(SendSuccess);
						} else if (flag.equals("0")) {
							handler.sendEmptyMessage(SendFail);
						}
					}
				});
	}

	/**
	 * imageLoader初始化
	 */
	private void initImageLoader() {
		// The loader is a shared singleton. These options show ic_default while loading and
		// ic_empty for an empty URI or a failed load, cache in memory and on disk, and decode as
		// RGB_565, which uses half the memory of ARGB_8888.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setdate() {
		// 19 labels, indexes 0 to 18, in the same order as images and acts.
		names=new ArrayList<String>();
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
		names.add("问卷调查");
		names.add("问卷统计");
	}

	/**
	 * 判断显示图片权限
	 */
	private void initRealImages() {
		realImages = new ArrayList<Integer>();
		imageIds = new ArrayList<Integer>();
		imageIds.clear();
		// "0" grants everything: every icon is shown and imageIds runs 0 through 18.
		if (app.getApppower().equals("0")) {
			for (int i = 0; i < images.length; i++) {
				realImages.add(images[i]);
				imageIds.add(i);
			}
		} else {
			// 权限项形如 "xxxN"，N 为从 1 开始的图标序号
			if (app.getApppower().contains(",")){
				String[] split = app.getApppower().split(",");
				for (int i=0;i<split.length;i++){
					// Drops the first three characters and reads the rest as a 1-based number, so
					// "abc12" gives feature index 11. A piece shorter than three characters throws
					// StringIndexOutOfBoundsException, and a non-numeric rest throws
					// NumberFormatException.
					String s = split[i].substring(3);
					int index = Integer.valueOf(s)-1;
					imageIds.add(index);
				}
			}else {
				// A single entry with no comma is parsed the same way, e.g. "xxx1" gives index 0.
				String s = app.getApppower().substring(3);
				int index = Integer.valueOf(s)-1;
				imageIds.add(index);
			}
			// Icons appear in the order the permission string lists them, and an index listed
			// twice appears twice.
			if (imageIds.size()>0){
				for (int i=0;i<imageIds.size();i++){
					realImages.add(images[imageIds.get(i)]);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The icon table is dropped when the fragment is destroyed.
		images = null;
	}

}
