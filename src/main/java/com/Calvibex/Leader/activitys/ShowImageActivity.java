/*
 * Pages through an array of image URLs with a ViewPager and keeps a position/total label in step
 * with the current page. PhotoAdapter builds one ImageView per page and removes it when the pager
 * drops that page.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen viewer of the photos in the "photoUrl" extra, opened at "index"; swiping pages
 * between them and a tap closes it.
 */
public class ShowImageActivity extends Activity {

	private String[] photoUrl;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		photoUrl = getIntent().getStringArrayExtra("photoUrl");
		// A missing extra becomes an empty array, so getCount and the label never read a null
		// array.
		if (photoUrl == null) {
			photoUrl = new String[0];
		}
		indicator = (TextView) findViewById(R.id.show_image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.show_image_pager);
		pager.setAdapter(new PhotoAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The page listener reports only later changes, so the starting page's label is set
		// directly; for index 2 of 5 URLs it reads 3/5.
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		indicator.setText((position + 1) + "/" + photoUrl.length);
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoUrl.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is the
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ShowImageActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The placeholder shows until ImageLoader replaces it with the loaded image.
			image.setImageResource(R.drawable.photo_placeholder);
			ImageLoader.getInstance().displayImage(photoUrl[position], image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
