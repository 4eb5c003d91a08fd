/*
 * Shows one article passed entirely in the intent extras (title, author, time and content),
 * without any request.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.utils.Timeutil;

/**
 * 班级新闻（where 为 0）或教学内容的一条：标题、作者、时间和内容
 */
public class ClassNewsItemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_news_item);
		initView();
		// A missing where extra defaults to 0, which gives the class-news title; any other value
		// gives the teaching-content title.
		titleView.setText(getIntent().getIntExtra("where", 0) == 0 ? "班级新闻" : "教学内容");
		((TextView) findViewById(R.id.item_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.item_teaname)).setText("作者：" + getIntent().getStringExtra("teaname"));
		((TextView) findViewById(R.id.item_time)).setText(Timeutil.parseTime(getIntent().getStringExtra("time")));
		((TextView) findViewById(R.id.item_content)).setText(getIntent().getStringExtra("content"));
	}
}
