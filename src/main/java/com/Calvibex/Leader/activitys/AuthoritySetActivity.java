/*
 * Shows three on/off permission switches, loads their state from GetT_Manager and sends each
 * toggle to UpdateT_Manager1211. Each switch is a String field holding "0" while its image shows
 * open, and its own code ("3", "2" or "1") while it shows close; that same code is the type sent
 * with each update. getAuthority's callback sets the fields, then posts message 0 to the handler,
 * and the handler repaints the three images through initButton. The jobSet text opens
 * PersonAuthority only when the app's popedom is "1" or "2".
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthoritySetActivity extends Activity implements View.OnClickListener {

	private CalviBexApp app;
	private TextView jobSet;
	private ImageView manySet, singleSet, dynamicSet, back;
	/**
	 * "0" means open; any other value is the switch's code (many 3, dynamic 2, single 1).
	 */
	private String manyRight = "0", dynamicRight = "0", singleRight = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority);
		initView();
		getAuthority();
	}

	private void initView() {
		app = (CalviBexApp) this.getApplication();
		manySet = (ImageView) findViewById(R.id.manySet);
		singleSet = (ImageView) findViewById(R.id.singleSet);
		dynamicSet = (ImageView) findViewById(R.id.dynamicSet);
		back = (ImageView) findViewById(R.id.aaback);
		jobSet = (TextView) findViewById(R.id.seeee);
		manySet.setOnClickListener(this);
		singleSet.setOnClickListener(this);
		dynamicSet.setOnClickListener(this);
		jobSet.setOnClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
	}

	/**
	 * Any value other than "0" paints the close image.
	 */
	private void initButton() {
		if (manyRight.equals("0")) {
			manySet.setImageResource(R.drawable.open);
		} else
			manySet.setImageResource(R.drawable.close);

		if (dynamicRight.equals("0")) {
			dynamicSet.setImageResource(R.drawable.open);
		} else
			dynamicSet.setImageResource(R.drawable.close);

		if (singleRight.equals("0")) {
			singleSet.setImageResource(R.drawable.open);
		} else
			singleSet.setImageResource(R.drawable.close);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The field and image change before the request is sent; from open, manyRight becomes "3"
		// and updateAuthority("3", "3") is called. The callbacks only show toasts and never
		// restore the previous state.
		case R.id.manySet:
			if (manyRight.equals("0")) {
				manySet.setImageResource(R.drawable.close);
				manyRight = "3";
			} else {
				manySet.setImageResource(R.drawable.open);
				manyRight = "0";
			}
			updateAuthority(manyRight, "3");
			break;
		case R.id.dynamicSet:
			if (dynamicRight.equals("0")) {
				dynamicSet.setImageResource(R.drawable.close);
				dynamicRight = "2";
			} else {
				dynamicSet.setImageResource(R.drawable.open);
				dynamicRight = "0";
			}
			updateAuthority(dynamicRight, "2");
			break;
		case R.id.singleSet:
			if (singleRight.equals("0")) {
				singleSet.setImageResource(R.drawable.close);
				singleRight = "1";
			} else {
				singleSet.setImageResource(R.drawable.open);
				singleRight = "0";
			}
			updateAuthority(singleRight, "1");
			break;

		case R.id.seeee:
			// Only popedom "1" or "2" opens PersonAuthority; every other value shows a toast.
			if (app.getPopedom().equals("1")||app.getPopedom().equals("2")) {
				startActivity(new Intent(this, PersonAuthority.class));
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			} else
				Toast.makeText(this, "仅园长有此权限", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Created on the thread that builds the activity and bound to its looper, so initButton runs
	 * there when message 0 arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
				break;
			}
		}
	};

	/**
	 * Posts comid, the new value, the switch's type code and synnum (comid and password joined by
	 * "|").
	 */
	private void updateAuthority(String value, String type) {
		final String content = manyRight + "," + dynamicRight + "," + singleRight;
		RequestParams p = new RequestParams();
		p.addBodyParameter("comid", app.getComid());
		p.addBodyParameter("value", value);
		p.addBodyParameter("type", type);
		p.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/AppService.asmx/UpdateT_Manager1211", p,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Strips the XML wrapper: after the first ">" and before the last "<",
						// then after the next ">"; for <?xml ...?><string ...>1</string> this
						// yields "1".
						String str = result.substring(result.indexOf(">") + 1);
						String jsonString = str.substring(0, str.lastIndexOf("<"));
						String key = jsonString.substring(jsonString.indexOf(">")+1, jsonString.length());
						// Any reply text other than "1" counts as failure.
						if (!key.equals("1")) {
							Toast.makeText(getApplicationContext(), "设置失败！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void getAuthority() {
		RequestParams p = new RequestParams();
		p.addBodyParameter("comid", app.getComid());
		p.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/AppService.asmx/GetT_Manager", p,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Without "[", the fields keep their values and the handler still
						// repaints.
						if (result.indexOf("[") != -1) {
							// Takes the text from the first "[" to the last "]", inclusive.
							String jsonString = result.substring(
									result.indexOf("["),
									result.lastIndexOf("]") + 1);
							try {
								JSONArray array = new JSONArray(jsonString);// 载入Json数组
								for (int i = 0; i < array.length(); i++) {
									JSONObject subobj = array.getJSONObject(i);
									// A row whose t_type is 1, 2 or 3 sets the matching field to
									// that code, turning the switch to close; other codes are
									// ignored, and nothing here resets a field to "0".
									String str = subobj.getString("t_type");
									if (str.equals("3")) {
										manyRight = str;
									} else if (str.equals("2")) {
										dynamicRight = str;
									} else if (str.equals("1")) {
										singleRight = str;
									}
								}
							} catch (JSONException e) {
								// On malformed JSON, fields already set by earlier rows keep their
								// values.
								e.printStackTrace();
							}
						}
						// Sent after every successful reply, parsed or not, so the images always
						// reflect the current fields.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure no message is posted, so initButton is not called.
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
