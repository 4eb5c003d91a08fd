/*
 * Plain stand-in for the Qihoo 360 camera SDK's video view (a video renderer, not rebuilt): a black
 * area where the picture would be.
 */
package com.qihoo.jiasdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class CameraVideoView extends View {

	public CameraVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
