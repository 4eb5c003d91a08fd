/*
 * Shows one notice passed whole as the serializable "notice" extra: title, sender and time,
 * content, and read count. Nothing is fetched.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.NoticeEntry;

/**
 * 通知详情：显示列表传来的通知（extra "notice"）
 */
public class NoticeItemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_item);
		// The extra is cast straight to NoticeEntry and read at once, so the caller must put a
		// non-null NoticeEntry under "notice".
		NoticeEntry notice = (NoticeEntry) getIntent().getSerializableExtra("notice");
		((TextView) findViewById(R.id.noticeitem_title)).setText(notice.getTitle());
		((TextView) findViewById(R.id.noticeitem_author)).setText("发布人  "
				+ notice.getSendname() + "  " + notice.getSendtime());
		((TextView) findViewById(R.id.noticeitem_content)).setText(notice.getScontent());
		((TextView) findViewById(R.id.noticeitem_scan)).setText("阅读  "
				+ notice.getLbbnum() + "次");
	}
}
