/*
 * Lists the cameras returned by the camera SDK with each one's title and online state. Tapping a
 * row opens SanLiuLingActivity for that Camera. Each row's playback button builds a single range
 * covering the last PLAYBACK_SECONDS and opens SanLiuLingLSHFActivity in SD-card mode. The camera
 * list is read once in onCreate and not refreshed.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.Camera360VideoListEntry;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.entity.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡课平台: the school's cameras. A row opens the live video, its 回放 button the last hour of the
 * camera's SD-card recording.
 */
public class ParkWatchActivity extends BaseActivity {

	/**
	 * One hour in seconds; the playback range is in Unix seconds, like currentTimeMillis / 1000.
	 */
	private static final long PLAYBACK_SECONDS = 3600;

	private ListView listView;
	private List<Camera> cameras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_watch);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		// Kept as returned and indexed by row position in both the adapter and the click handler.
		cameras = Qihoo360Camera.getCameraList();
		listView = (ListView) findViewById(R.id.listView_camera);
		listView.setAdapter(new Adapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ParkWatchActivity.this, SanLiuLingActivity.class);
				intent.putExtra("camera", cameras.get(position));
				startActivity(intent);
			}
		});
	}

	private void playback(Camera camera) {
		Camera360VideoListEntry entry = new Camera360VideoListEntry();
		// For example, at 1,000,000,000 ms, to is 1,000,000 and from is 996,400. The same range
		// goes into the list entry and into the separate from and to extras.
		entry.to = System.currentTimeMillis() / 1000;
		entry.from = entry.to - PLAYBACK_SECONDS;
		ArrayList<Camera360VideoListEntry> list = new ArrayList<Camera360VideoListEntry>();
		list.add(entry);
		Intent intent = new Intent(this, SanLiuLingLSHFActivity.class);
		intent.putExtra("camera", camera);
		intent.putExtra("sdrecard", true);
		intent.putExtra("from", entry.from);
		intent.putExtra("to", entry.to);
		intent.putExtra("list", list);
		startActivity(intent);
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cameras.size();
		}

		@Override
		public Object getItem(int position) {
			return cameras.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ParkWatchActivity.this, R.layout.item_park_watch, null);
			}
			final Camera camera = cameras.get(position);
			((TextView) convertView.findViewById(R.id.camera_title)).setText(camera.getTitle());
			((TextView) convertView.findViewById(R.id.camera_state)).setText(camera.isOnline() ? "在线" : "离线");
			// The listener is set again on every bind, so a recycled row's button always plays
			// back the camera it now shows.
			convertView.findViewById(R.id.camera_playback).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playback(camera);
				}
			});
			return convertView;
		}
	}
}
