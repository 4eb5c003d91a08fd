/*
 * Shows five approval entries and opens WorkAproveActivity for whichever one is tapped, passing an
 * integer "type" extra from 0 to 4 that identifies the entry; the activity is the one click
 * listener shared by all five views.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;

/**
 * 已审批
 * @ClassName: AprovedActivity 
 */
public class AprovedActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Five tappable entries, each mapped to one fixed type code in onClick.
	 */
	private TextView workaprove,myaprove,changeaprove,passaprove,aprovehandle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aproved);
		workaprove=(TextView) findViewById(R.id.workaprove);
		myaprove=(TextView) findViewById(R.id.myaprove);
		changeaprove=(TextView) findViewById(R.id.changeaprove);
		passaprove=(TextView) findViewById(R.id.passaprove);
		aprovehandle=(TextView) findViewById(R.id.aprovehandle);
		workaprove.setOnClickListener(this);
		myaprove.setOnClickListener(this);
		changeaprove.setOnClickListener(this);
		passaprove.setOnClickListener(this);
		aprovehandle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built before the switch and reused by every case, so only the type extra
		// differs; tapping myaprove, for example, sends type 1. A click from any other view falls
		// to default and starts nothing.
		Intent intent=new Intent(AprovedActivity.this, WorkAproveActivity.class);
		switch (v.getId()) {
		case R.id.workaprove:
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.myaprove:
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.changeaprove:
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.passaprove:
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.aprovehandle:
			intent.putExtra("type", 4);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
