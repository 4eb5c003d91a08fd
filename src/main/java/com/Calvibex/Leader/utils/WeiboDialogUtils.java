/*
 * Builds, shows and returns a loading dialog that shows the message in the dialog_loading layout.
 * closeDialog dismisses it only if it is non-null and showing, so calling it more than once does
 * no harm.
 */
package com.Calvibex.Leader.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Leader.R;

/**
 * A loading dialog: a spinner and a text. The back key closes it.
 */
public class WeiboDialogUtils {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = View.inflate(context, R.layout.dialog_loading, null);
		((TextView) v.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		// Touching outside the dialog does not close it; the back key still does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
