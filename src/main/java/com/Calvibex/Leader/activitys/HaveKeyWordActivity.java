/*
 * Shows a list of Word messages passed in through the intent extra "wordlist", each row giving
 * sender and receiver, content and send time. Pulling down fetches the list again from the
 * getLmsList service using the app's comid and password. On success, the received array replaces
 * the list's contents in place and the adapter is told to redraw. Both branches of the success
 * handler and the failure handler close the pull header, so a failed or array-less reply leaves
 * the previous entries visible.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.Word;
import com.Calvibex.Leader.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 有关键字的信息
 */
public class HaveKeyWordActivity extends Activity {
    private ListView lv_key;
    private ImageView back;
    private PtrClassicFrameLayout ptrFrame;
    private List<Word> wordlist;
    private CalviBexApp app;
    private TextView topTile;
    private WordAdapter wordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_havekey);
        app = (CalviBexApp) getApplication();
        lv_key = (ListView) findViewById(R.id.listView_key);
        back = (ImageView) findViewById(R.id.back);
        topTile = (TextView) findViewById(R.id.topTitle);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.key_ptrlayout);
        wordlist = new ArrayList<Word>();
        wordlist = getIntent().getParcelableArrayListExtra("wordlist");
        wordAdapter = new WordAdapter();
        lv_key.setAdapter(wordAdapter);// 空列表也要挂上，刷新来的消息才显示得出来
        // An empty incoming list only changes the title text; the adapter stays attached so a
        // later pull-to-refresh can fill it.
        if (wordlist.size() == 0) {
            topTile.setText("暂无相关聊天信息");
        } else {
            lv_key.setAdapter(wordAdapter);
        }
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closing plays the reverse slide so the screen leaves toward the side it came
                // from.
                finish();
                overridePendingTransition(R.anim.base_slide_left_in,
                        R.anim.base_slide_right_out);
            }
        });
        setptr();
    }

    /**
     * 获取关键字信息
     */
    private void getWord() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", app.getComid());// 校园号
        // synnum joins comid and password with a comma, so comid 12 and password abc give
        // "12,abc".
        params.addBodyParameter("synnum", app.getComid() + ","
                + app.getPassword());// 同步号
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/LBBService.asmx/getLmsList", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ptrFrame.refreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // Keeps the text between the first '{' and the last '}', then from the
                        // first '[' on. For example, {"d":[...]} yields [...] for Gson.
                        String body = result.substring(
                                result.indexOf("{") + 1, result
                                        .lastIndexOf("}"));
                        if (body.indexOf("[") != -1) {
                            String array = body.substring(body.indexOf("["));
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<ArrayList<Word>>() {
                            }.getType();
                            List<Word> words = gson.fromJson(array, type);
                            wordlist.clear();// 新的列表到了才换掉旧的
                            wordlist.addAll(words);
                            // The redraw reads the same wordlist through getCount and getView, so
                            // the new entries appear without resetting the adapter.
                            wordAdapter.notifyDataSetChanged();
                            ptrFrame.refreshComplete();
                        } else {
                            ptrFrame.refreshComplete();
                        }
                    }
                });
    }

    private void setptr() {
        // A pull past the threshold set below calls getWord. The header stays open during the
        // refresh until a getWord callback calls refreshComplete.
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout arg0) {
                getWord();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this);// 设置最近更新时间
        ptrFrame.setResistance(1.7f);// 设置阻尼
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);// 设置触发刷新的比率（在刷新的情况下，重新触发刷新）
        ptrFrame.setDurationToClose(100);// 设置离开头部时间
        ptrFrame.setDurationToCloseHeader(500);// 设置刷新完成回归原位的时间
        ptrFrame.setPullToRefresh(false);// 设置松开后刷新
        ptrFrame.setKeepHeaderWhenRefresh(true);// 设置刷新时保持头部
    }

    class WordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wordlist.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId index straight into wordlist, so a row's id is simply its
            // position.
            return wordlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row view is inflated once and then recycled, and the ViewHolder tag spares the
            // three findViewById calls on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_havekey, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.whoSend);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The title joins the sender name, "发给" and the receiver name, the content gets the
            // "发送内容：" prefix, and the send time goes through Timeutil.parseTime.
            holder.title.setText(wordlist.get(position).getSendname() + "发给"
                    + wordlist.get(position).getUname());
            holder.content.setText("发送内容：" + wordlist.get(position).getScontent());
            holder.time
                    .setText(Timeutil.parseTime(wordlist.get(position).getSendtime()));
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView content;
            TextView time;
        }
    }
}
