/*
 * Small working replacement for the EaseUI kit's base activity (the kit is not served): a support
 * FragmentActivity whose back(View) closes it.
 */
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class EaseBaseActivity extends FragmentActivity {

    /** Handler of a title bar's back view. */
    public void back(View view) {
        finish();
    }
}
