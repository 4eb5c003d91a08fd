/*
 * Shows the completed repair requests passed to the constructor in a pull-to-refresh list. Each
 * row shows the request time, the requester and the title with its description, and a tap opens
 * RepiarActivity with the tapped Baoxiu in the bundle and type 1. Pulling down calls getMessage(1)
 * on the host activity, which is cast to RepiarTypeActivity. The adapter reads the list given to
 * the constructor on every call, so it sees any later changes made to that same list.
 */
package com.Calvibex.Leader.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.Baoxiu;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.RepiarActivity;
import com.Calvibex.Leader.activitys.RepiarTypeActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 类功能：报修Activity中的已完成Fragment
 *
 * 注意点：
 * called by 报修Activity
 *
 */
public class IsSolveFragment extends Fragment {
	private ListView classrepiar;
	private TextView nomessage;
	private CalviBexApp app;
	private PtrClassicFrameLayout ptrFrameLayout;

	private MyAdapter adapter;

	private List<Baoxiu> doneList;

	/**
	 * Stores the caller's list reference itself; getCount and getView read from it each time they
	 * run.
	 */
	public IsSolveFragment(List<Baoxiu> doneList){
		this.doneList = doneList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.is_solve_fragment, null);
		classrepiar = (ListView) view.findViewById(R.id.classrepiar);
		nomessage = (TextView) view.findViewById(R.id.nomessage);
		app = (CalviBexApp) IsSolveFragment.this.getActivity().getApplication();

		ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshlayout);

		// initDate uses nomessage and ptrFrameLayout, so it must run after both are looked up.
		initDate();
		adapter=new MyAdapter();
		classrepiar.setAdapter(adapter);
		classrepiar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Baoxiu baoxiu = new Baoxiu();
				// Takes the request at the tapped position; the Baoxiu created on the line above
				// is replaced at once.
				baoxiu = doneList.get(position);
				Intent intent=new Intent();
				intent.setClass(getActivity(),RepiarActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("baoxiu", baoxiu);
				intent.putExtras(bundle);
				// 1 is the same code this fragment passes to getMessage when refreshing.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		return view;
	}

	public void initDate(){
		// When the list is null, neither branch runs and nomessage keeps the visibility set in the
		// layout.
		if (doneList!=null&&doneList.size()==0){
			nomessage.setVisibility(View.VISIBLE);
		}
		if (doneList!=null&&doneList.size()>0){
			nomessage.setVisibility(View.GONE);
		}
		ptrFrameLayout.setPtrHandler(new PtrHandler() {
			// The cast in onRefreshBegin means a refresh works only when the host is
			// RepiarTypeActivity.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				((RepiarTypeActivity)getActivity()).getMessage(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// The library helper allows a pull only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// doneList must not be null once the adapter is attached, or this call throws.
			return doneList.size();
		}

		@Override
		public Object getItem(int position) {
			return doneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.repiar_type_item, null);
				holder.repiar_title=(TextView) convertView.findViewById(R.id.repiar_title);
				holder.repiar_teacher=(TextView) convertView.findViewById(R.id.repiar_teacher);
				holder.repiar_typecontent=(TextView) convertView.findViewById(R.id.repiar_typecontent);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}

			holder.repiar_title.setText(doneList.get(position).getBxtime());
			holder.repiar_teacher.setText(doneList.get(position).getBxuname());
			// A title "Door" with description "broken" shows as "【Door】broken".
			holder.repiar_typecontent.setText("【"+doneList.get(position).getTitle() +"】"+doneList.get(position).getBxintro());


			return convertView;
		}

		class ViewHolder {
			TextView repiar_title;
			TextView repiar_teacher;
			TextView repiar_typecontent;
		}

	}
}
