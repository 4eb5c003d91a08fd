/*
 * Menu of six publishing entries. onCreate binds each TextView and makes this activity their one
 * click listener, and onClick picks a target from the clicked view's id. The first four entries
 * open AttributeActivity2 with an int "type" extra of 1 to 4. The food and notice entries open
 * MakeFoodActivity and NoticeActivity with no extras.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;

/**
 * 信息发布：信息、班级新闻、教学内容、食谱设置（AttributeActivity2 的 type 1-4）、发布食谱、通知
 */
public class PublishInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView info, classnews, teach, book, food, notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_info);
		info = (TextView) findViewById(R.id.publish_info);
		classnews = (TextView) findViewById(R.id.publish_classnews);
		teach = (TextView) findViewById(R.id.publish_teach);
		book = (TextView) findViewById(R.id.publish_book);
		food = (TextView) findViewById(R.id.publish_food);
		notice = (TextView) findViewById(R.id.publish_notice);
		info.setOnClickListener(this);
		classnews.setOnClickListener(this);
		teach.setOnClickListener(this);
		book.setOnClickListener(this);
		food.setOnClickListener(this);
		notice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built up front for the four AttributeActivity2 cases; the food and notice
		// cases ignore it and start their own intents.
		Intent intent = new Intent(PublishInfoActivity.this, AttributeActivity2.class);
		switch (v.getId()) {
		case R.id.publish_info:
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.publish_classnews:
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.publish_teach:
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.publish_book:
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.publish_food:
			startActivity(new Intent(PublishInfoActivity.this, MakeFoodActivity.class));
			break;
		case R.id.publish_notice:
			startActivity(new Intent(PublishInfoActivity.this, NoticeActivity.class));
			break;

		// Ids other than the six above start nothing.
		default:
			break;
		}
	}

}
