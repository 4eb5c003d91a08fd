package com.Calvibex.Leader.chatface;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns chat text into what a text view shows. There is no face table in the app, so the text
 * stays as it is.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;

	public static FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 读取表情表（应用里没有表情表） */
	public void getFileText(Context context) {
	}

	public SpannableString getExpressionString(Context context, String str) {
		return new SpannableString(str);
	}
}
