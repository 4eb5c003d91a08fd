/*
 * Shows three survey result entries, for parents, teachers and the principal, and opens
 * SearchInfoListActivity_result for the chosen one with a title and a type code of "1", "2" or
 * "3". The back icon closes the screen with a slide animation. The activity itself is the click
 * listener for all four views, which initView registers after the layout is set.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Leader.R;

public class SearchInfoActivity_result extends Activity implements View.OnClickListener{

	private TextView parentResult, teacherResult, leaderResult;
	private ImageView searchInfoback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchinfo);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		parentResult = (TextView) findViewById(R.id.parentResult);
		teacherResult = (TextView) findViewById(R.id.teacherResult);
		leaderResult = (TextView) findViewById(R.id.leaderResult);
		searchInfoback = (ImageView) findViewById(R.id.searchInfoback);
		searchInfoback.setOnClickListener(this);
		parentResult.setOnClickListener(this);
		teacherResult.setOnClickListener(this);
		leaderResult.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The intent is built on every click, but only the three result entries use it; back just
		// finishes.
		Intent intent = new Intent(SearchInfoActivity_result.this,
				SearchInfoListActivity_result.class);
		switch (v.getId()) {
		case R.id.searchInfoback:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			break;
		case R.id.parentResult:
			intent.putExtra("title", "家长问卷调查");
			// type is put as a String extra, not a number.
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.teacherResult:
			intent.putExtra("title", "老师问卷调查");
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.leaderResult:
			intent.putExtra("title", "园长问卷调查");
			intent.putExtra("type", "3");
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
