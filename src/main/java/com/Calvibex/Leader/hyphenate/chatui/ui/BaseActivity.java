/*
 * Base screen that runs the parent setup, then looks up a shared top bar's back image, title text
 * and send button. It closes with a slide animation when back is tapped.
 */
package com.Calvibex.Leader.hyphenate.chatui.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.hyphenate.easeui.ui.EaseBaseActivity;

@SuppressLint("Registered")
public class BaseActivity extends EaseBaseActivity {

    protected TextView mTvTitle;
    protected ImageView back;
    protected TextView mBtnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTop();
    }


    /**
     * Each field is null if its id is not in the view hierarchy when this runs; since onCreate
     * calls it right after the parent setup, a subclass that sets its layout afterwards gets nulls
     * unless it calls this again.
     */
    protected void initTop() {
        back = (ImageView) findViewById(R.id.back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
    }

    @Override
    public void back(View v) {
        stopActivity();
    }

    /**
     * Finishes first, then overrides the transition so closing uses the slide animations instead
     * of the default.
     */
    public void stopActivity() {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
