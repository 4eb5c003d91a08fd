/*
 * Builds a bitmap on AsyncTask's background thread from the path given to execute, passing
 * maxWidth to ImageDownUtil, then attaches it to the TextView on the UI thread. The constructor
 * fixes the view, the width and the side, so each task serves one view and one side. A null bitmap
 * leaves the view untouched.
 */
package com.Calvibex.Leader.thread;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.Calvibex.Leader.utils.ImageDownUtil;

/**
 * 异步加载图片，并设置为TextView左侧或右侧的图标。
 * （1）doInBackground():在后台线程中按最大宽度加载图片，该方法中不允许更新UI。
 * （2）onPostExecute():最后执行的方法，在方法中更新UI。
 */
public class AsyncLoadImage extends AsyncTask<String, Integer, Bitmap> {
    /**
     * Distinct flag values that are only compared by equality; any other drawableSide sets no
     * drawable.
     */
    public static final int DRAWABLELEFT = 0x10000;
    public static final int DRAWABRIGHT = 0x10001;
    TextView textView;
    int maxWidth;
    int drawableSide;

    public AsyncLoadImage(TextView textView, int maxWidth, int drawableSide) {
        this.textView = textView;
        this.maxWidth = maxWidth;

        this.drawableSide = drawableSide;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // execute must be given at least one argument, or this index throws.
        String filePath = params[0];
        ImageDownUtil imageDownUtil = new ImageDownUtil();
        return imageDownUtil.getSuitableBitmap(filePath, maxWidth);

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            BitmapDrawable bd = new BitmapDrawable(result);
            if (drawableSide == DRAWABLELEFT)
                textView.setCompoundDrawablesWithIntrinsicBounds(bd, null,
                        null, null);
            if (drawableSide == DRAWABRIGHT)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        bd, null);
        }
        super.onPostExecute(result);
    }


}
