/*
 * Shows one clock-in photo: its URL comes from the intent extra "image" and is loaded by the
 * shared ImageLoader, while the extra "type" picks the title, "1" for clocking on and "2" for
 * clocking off, leaving the layout's title for any other or missing value.
 */
package com.Calvibex.Leader.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CardImageActivity extends BaseActivity{
	private TextView title_month;
	private String Image;
	private String Type;
	private ImageView cardimage;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_image);
		title_month =(TextView)findViewById(R.id.title_month);
		cardimage =(ImageView)findViewById(R.id.cardimage);
		Image = getIntent().getStringExtra("image");
		Type = getIntent().getStringExtra("type");
		imageLoader = ImageLoader.getInstance();
		// Placeholder while loading, empty icon for a blank URI or a failed load; the image is
		// cached in memory and on disk, decoded as RGB_565 and oriented by its EXIF data.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		if(Type!=null){
			if(Type.equals("1")){
				title_month.setText("上班打卡图片");
			}else if(Type.equals("2")){
				title_month.setText("下班打卡图片");
			}
		}
		// Without the extra nothing is loaded and the view keeps its layout image.
		if(Image!=null){
			imageLoader.displayImage(Image, cardimage,options);
		}
	}
}
