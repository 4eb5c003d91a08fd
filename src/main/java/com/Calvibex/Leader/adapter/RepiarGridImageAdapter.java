/*
 * Feeds a grid with one ImageView per URL, center-cropped and 90 dp tall, loaded by the given
 * ImageLoader. Tapping any cell opens ShowImageActivity with the whole URL array and the tapped
 * index, so the viewer can page through all the photos starting at that one.
 */
package com.Calvibex.Leader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.ShowImageActivity;
import com.Calvibex.Leader.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The photo grid of a repair: one thumbnail per URL; a tap opens the photos at that one.
 */
public class RepiarGridImageAdapter extends BaseAdapter {

	private Context context;
	private String[] imageUrls;
	private ImageLoader imageLoader;
	private Activity activity;

	public RepiarGridImageAdapter(Context context, String[] imageUrls, ImageLoader imageLoader, Activity activity) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.imageLoader = imageLoader;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; only a new one gets its layout params and scale
		// type.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DisplayUtil.dip2px(90, context.getResources().getDisplayMetrics().density)));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The placeholder goes in first so a reused cell does not show its old photo while the new
		// one loads.
		image.setImageResource(R.drawable.ic_default);
		imageLoader.displayImage(imageUrls[position], image);
		// Set on every call, since a reused cell would otherwise keep the listener, and with it
		// the index, of its old position.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动图片浏览器
				Intent intent = new Intent(activity, ShowImageActivity.class);
				intent.putExtra("photoUrl", imageUrls).putExtra("index", position);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.zoomin, 0);
			}
		});
		return image;
	}
}
