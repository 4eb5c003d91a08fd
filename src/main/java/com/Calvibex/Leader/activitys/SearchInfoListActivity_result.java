/*
 * Reuses the parent's questionnaire list flow but takes its heading from the intent, posts to
 * GetWjdc_Name with an added "type" field, and opens SearchInfoDetail_result for a tapped entry.
 */
package com.Calvibex.Leader.activitys;

import com.Calvibex.Leader.MyConstant;
import com.lidroid.xutils.http.RequestParams;

/**
 * 问卷统计：一类对象（"type" 1 家长、2 老师、3 园长）的问卷，点一份看统计结果
 */
public class SearchInfoListActivity_result extends SearchInfoListActivity {

	@Override
	protected String title() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected String url() {
		return MyConstant.GetWjdc_Name;
	}

	@Override
	protected Class<?> detail() {
		return SearchInfoDetail_result.class;
	}

	@Override
	protected RequestParams params() {
		RequestParams params = super.params();
		params.addBodyParameter("type", getIntent().getStringExtra("type"));
		return params;
	}
}
