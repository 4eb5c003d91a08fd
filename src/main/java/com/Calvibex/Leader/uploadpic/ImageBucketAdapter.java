/*
 * Feeds a list of albums to an AdapterView. Each cell shows the album name, its image count
 * followed by "张", and its first image, loaded from the file path through Universal Image Loader.
 * Cells are recycled through a Holder kept in the view's tag.
 */
package com.Calvibex.Leader.uploadpic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册格子：首张图片、相册名和张数
 */
public class ImageBucketAdapter extends BaseAdapter {

	private final Activity act;
	private final List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The cell is inflated and its three views looked up only for a new cell; a recycled cell
		// brings its Holder in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.bucket_image);
			holder.name = (TextView) convertView.findViewById(R.id.bucket_name);
			holder.count = (TextView) convertView.findViewById(R.id.bucket_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket item = dataList.get(position);
		holder.name.setText(item.bucketName);
		holder.count.setText(item.imageList.size() + "张");
		// get(0) needs a non-empty imageList; each bucket built by AlbumHelper holds the row that
		// created it.
		ImageLoader.getInstance().displayImage("file://" + item.imageList.get(0).imagePath, holder.iv);
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView name;
		TextView count;
	}
}
