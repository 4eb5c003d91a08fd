package com.Calvibex.Leader.hyphenate.chatui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A row of the contact list's header.
 */
public class ContactItemView extends LinearLayout {

	public ContactItemView(Context context) {
		super(context);
	}
}
