/*
 * Shows one album's images in a grid and lets the user pick several. Tapping a cell flips that
 * item's isSelected flag, redraws the grid and updates the count on doneBt. The image list arrives
 * serialized in the intent under BucketPicActivity.EXTRA_IMAGE_LIST. Done hands back the picked
 * paths under EXTRA_PATHS, with a result code chosen by the "where" extra.
 */
package com.Calvibex.Leader.uploadpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的图片，可多选；完成时把选中图片的路径（"paths"）交回：
 * 上传相册照片（where 为 uploadphoto）结果码 5，其余 3
 */
public class ImageGridActivity extends BaseActivity {

	public static final String EXTRA_PATHS = "paths";
	private List<ImageItem> dataList;
	private GridAdapter adapter;
	private String where;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(BucketPicActivity.EXTRA_IMAGE_LIST);
		where = getIntent().getStringExtra("where");
		initView();
		GridView gridView = (GridView) findViewById(R.id.image_grid);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dataList.get(position).isSelected = !dataList.get(position).isSelected;
				adapter.notifyDataSetChanged();
				// The count is worked out again from every item on each tap; for example, picking
				// two images and then unpicking one shows "完成(1)".
				doneBt.setText("完成(" + selected().size() + ")");
			}
		});
		doneBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra(EXTRA_PATHS, selected());
				// UPLOADPFOTO, both result codes and doneBt are not declared here and come through
				// BaseActivity. A where equal to UPLOADPFOTO gives
				// UPLOADPHOTOFROMABLUM_RESULTCODE; anything else, null included, gives
				// SELECTPHOTOFROMABLUM_RESULTCODE.
				setResult(UPLOADPFOTO.equals(where) ? UPLOADPHOTOFROMABLUM_RESULTCODE
						: SELECTPHOTOFROMABLUM_RESULTCODE, data);
				finish();
			}
		});
	}

	/**
	 * Returns the paths of the picked items in grid order. With nothing picked it returns an empty
	 * list, which done still sends back.
	 */
	private ArrayList<String> selected() {
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				paths.add(item.imagePath);
			}
		}
		return paths;
	}

	class GridAdapter extends BaseAdapter {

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
			// Cells are recycled without a holder, so both view lookups run on every bind.
			if (convertView == null) {
				convertView = View.inflate(ImageGridActivity.this, R.layout.item_image_grid, null);
			}
			ImageItem item = dataList.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath,
					(ImageView) convertView.findViewById(R.id.grid_image));
			// The mark's visibility is set in both states, because a recycled cell may still show
			// the previous item's mark.
			convertView.findViewById(R.id.grid_selected).setVisibility(
					item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
