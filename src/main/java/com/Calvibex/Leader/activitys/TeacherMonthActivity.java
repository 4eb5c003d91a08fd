/*
 * Shows one teacher's attendance records for a month. onCreate reads the month, teacher id and
 * name from the launching Intent, adds a summary header and starts getTeacherAttendance. That
 * method posts to a web service and parses the JSON array in the reply. Parsed records replace the
 * contents of the shared ateachermonthkqs list, which the adapter draws and the header sorts
 * reorder; results reach the views as message codes sent to mHandler. setearly then derives late,
 * absent and punctual counts from the same list and animates the punctuality ring, and
 * pull-to-refresh repeats the request in refresh mode.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.Ateachermonthkq;
import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.RoundProgressBar;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 人的考勤记录过日期的
 *
 */
public class TeacherMonthActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Codes 5 to 9 are the message values mHandler switches on; CMODE_FIRST and CMODE_REFRESH also
     * serve as request modes, because getTeacherAttendance sends back the very mode it was called
     * with.
     */
    public static final int CHECKNET = 5;
    private String kqid;
    private String month;
    private String comid;
    private ListView listview;
    private MyAdapter adapter;
    /**
     * Shared by the network callback, the adapter, setearly and the sort comparators; it is
     * created once in initData and later only cleared and refilled, so the adapter keeps reading
     * the same list object.
     */
    private List<Ateachermonthkq> ateachermonthkqs;
    private CalviBexApp app;
    private String uid;

    private String teachername;                    //老师的名字
    private RoundProgressBar mRoundProgressBar;
    /**
     * progress is the value currently drawn on the ring, and zhundianlv is the whole-number
     * percentage setCircle counts up to, set by setearly.
     */
    private int progress=0;
    private int zhundianlv=0;
    private TextView tv_zhundianlv;
    private TextView title_month;
    private TextView earlynum;
    private TextView latenum;
    private TextView addexam_list_item_shidao;
    private TextView addexam_list_item_yingdao;
    /**
     * params gives each pair row in getView full width; itemParams (zero width, weight 1) makes
     * the two time cells in a row share it equally.
     */
    ViewGroup.LayoutParams params;
    LinearLayout.LayoutParams itemParams;

    public static final int CMODE_FIRST = 6;
    public static final int CMODE_REFRESH = 7;  //刷新
    public static final int CMODE_LOADMORE=8;  //加载更多
    protected static final int LOADFAILURE = 9;
    public PtrClassicFrameLayout ptrFrame;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; the request callback only sends codes to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECKNET:
                    Toast.makeText(TeacherMonthActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case CMODE_FIRST:
                    // The dialog is dismissed whatever came; the list is rebound only when records arrived.
                    dismissProgressDialog();
                    if (ateachermonthkqs != null && ateachermonthkqs.size() != 0) {
                        listview.setAdapter(adapter);
                    }
                    break;
                case CMODE_REFRESH:
                    // The list was replaced, empty or not, so it is redrawn either way.
                    dismissProgressDialog();
                    adapter.notifyDataSetChanged();
                    break;
                // Sent when the reply body holds no '[' array, so nothing was parsed; the list
                // keeps its old contents and is just redrawn.
                case CMODE_LOADMORE:
                    dismissProgressDialog();
                    Toast.makeText(TeacherMonthActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    break;
                case LOADFAILURE:
                    dismissProgressDialog();
                    Toast.makeText(TeacherMonthActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_month);
        listview=(ListView) findViewById(R.id.listView_list);
        title_month=(TextView) findViewById(R.id.title_month);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
        app = (CalviBexApp) getApplication();
        Intent intent = getIntent();
        // The values read here feed the request and the labels: month goes into the request body
        // and row labels, uid is sent as the teacher id, teachername is used in the title.
        kqid = intent.getStringExtra("kqid");
        month = intent.getStringExtra("month");
        comid =intent.getStringExtra("comid");
        uid =intent.getStringExtra("uid");
        teachername =intent.getStringExtra("teachername");

        View v = View.inflate(this, R.layout.teachermonth_header_line, null);
        params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.width = 0; //用于在LinearLayout分割时s上用
        itemParams.weight = 1;
        mRoundProgressBar= (RoundProgressBar) v.findViewById(R.id.roundProgressBar);
        tv_zhundianlv= (TextView) v.findViewById(R.id.tv_zhundianlv);
        addexam_list_item_shidao = (TextView) v.findViewById(R.id.addexam_list_item_shidao);
        addexam_list_item_yingdao = (TextView) v.findViewById(R.id.addexam_list_item_yingdao);
        addexam_list_item_shidao.setText("刷卡时间");
        addexam_list_item_yingdao.setText("刷卡时间");
        latenum = (TextView) v.findViewById(R.id.tlatenum);
        earlynum = (TextView) v.findViewById(R.id.tearlynum);

        // The header is added before any setAdapter call, which older ListView versions require.
        listview.addHeaderView(v);
        // initData only starts the asynchronous request; the adapter below is bound at once to the
        // still-empty list and is rebound or notified when a message arrives.
        initData();
        adapter=new MyAdapter();
        listview.setAdapter(adapter);
        // month is split on '-' into year at index 0 and month at index 1 for the header and
        // title; without a dash, or with fewer than two parts, both labels keep their layout text.
        if(month.contains("-")){
            String[] time=month.split("-");
            if(time.length>=2){
                tv_zhundianlv.setText(time[0]+"年"+time[1]+"月准点率");
                title_month.setText(teachername+time[1]+"月考勤");
            }
        }
        // checkContentCanBePulledDown allows a pull only while the list is scrolled to the top.
        // onRefreshBegin calls refreshComplete straight after starting the request, so the pull
        // header closes at once and the progress dialog covers the wait.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(R.string.loading);
                getTeacherAttendance(CMODE_REFRESH);
                ptrFrame.refreshComplete();
            }
        });
        }

    @Override
    public void back(View v) {
        this.finish();
        this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }
    /**
     * Each header column re-sorts the shared list in place, then rebinds the adapter so every row
     * is redrawn in the new order.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addexam_list_item_shidao:
                // Sorts by the actual swipe value, read as "date time". Times from hour 15 on
                // count as 0, and earlier ones become a number by dropping the colons, so "08:05"
                // gives 805 and "07:58" gives 758. The order is descending, so the latest morning
                // swipe comes first and afternoon or empty values sink to the bottom.
                Collections.sort(ateachermonthkqs, new Comparator<Ateachermonthkq>() {
                    public int compare(Ateachermonthkq lhs, Ateachermonthkq rhs) {
                        Integer lhsTime =0;
                        Integer rhsTime =0;
                        String[] rydate=lhs.getAsj().split(" ");
                        String[] rydate2=rhs.getAsj().split(" ");
                        // An empty value keeps 0 without indexing the split array, which for an
                        // empty string has only one element.
                        if (lhs != null&&!lhs.getAsj().isEmpty() ) {
                            String worktime[] = rydate[1].split(":");
                            int hour = Integer.parseInt(worktime[0]);
                            if(hour>=15){

                                lhsTime = 0;
                            }else{
                                lhsTime = Integer.parseInt(rydate[1].replace(":", ""));
                            }

                        }
                        if (rhs != null&&!rhs.getAsj().isEmpty() ) {
                            String worktime[] = rydate2[1].split(":");
                            int hour = Integer.parseInt(worktime[0]);
                            if(hour>=15){
                                rhsTime = 0;
                            }else{
                                rhsTime = Integer.parseInt(rydate2[1].replace(":", ""));
                            }
                        }
                        //实刷时间排序倒序  从大到小
                        return rhsTime.compareTo(lhsTime);
                    }
                });
                listview.setAdapter(adapter);
                break;
            case R.id.addexam_list_item_yingdao:
                // The mirror of the other sort, on the expected value: times before hour 15 count
                // as 0, later ones become numbers such as "17:30" giving 1730, and the order is
                // again descending.
                Collections.sort(ateachermonthkqs, new Comparator<Ateachermonthkq>() {
                    public int compare(Ateachermonthkq lhs, Ateachermonthkq rhs) {
                        Integer lhsTime =0;
                        Integer rhsTime =0;
                        String[] rydate=null;
                        String[] rydate2=null;
                        if (lhs != null&&!lhs.getPsj().isEmpty() ) {
                            String[] wordate= lhs.getPsj().split(" ");
                            String worktime[] = wordate[1].split(":");
                            int hour = Integer.parseInt(worktime[0]);
                            if( hour<15){
                                lhsTime = 0;
                            }else{
                                rydate= lhs.getPsj().split(" ");
                                lhsTime = Integer.parseInt(rydate[1].replace(":", ""));
                            }

                        }
                        if (rhs != null&&!rhs.getPsj().isEmpty() ) {
                            String[] wordate= rhs.getPsj().split(" ");
                            String worktime[] = wordate[1].split(":");
                            int hour = Integer.parseInt(worktime[0]);
                            if( hour<15){
                                rhsTime = 0;
                            }else{
                                rydate2= rhs.getPsj().split(" ");
                                rhsTime = Integer.parseInt(rydate2[1].replace(":", ""));
                            }
                        }
                        //应刷时间排序倒序  从大到小
                        return rhsTime.compareTo(lhsTime);
                    }
                });
                listview.setAdapter(adapter);
                break;
            default:
                break;
        }
    }
    /**
     * Counts over every record: late when the actual swipe is present and atype is "2", absent
     * when both swipe strings are empty, punctual when atype is "1". The absent count is shown in
     * the earlynum view. With an empty list the whole method is skipped, so the rate is never
     * divided by zero.
     */
    public void setearly(){
        if (ateachermonthkqs != null && ateachermonthkqs.size() != 0) {
            int lateCount=0;
            int punctualCount=0;
            int queqin=0;

            for (int i=0;i< ateachermonthkqs.size();i++){
                if(ateachermonthkqs.get(i).getAsj()!=null&&!ateachermonthkqs.get(i).getAsj().isEmpty()&&ateachermonthkqs.get(i).getAtype().equals("2")){
                    lateCount++;
                }

                if(ateachermonthkqs.get(i).getPsj().isEmpty()&&ateachermonthkqs.get(i).getAsj().isEmpty()){
                    queqin++;
                }
                if(ateachermonthkqs.get(i).getAtype()!=null&&ateachermonthkqs.get(i).getAtype().equals("1")){
                    punctualCount++;
                }
            }
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            latenum.setText(lateCount + "");
            earlynum.setText(queqin + "");
            // Integer percentage that truncates, for example 17 punctual of 22 records gives 1700
            // / 22 = 77.
            zhundianlv=punctualCount*100/ateachermonthkqs.size();
            setCircle();
        }
    }
    public void initData(){
        if (ateachermonthkqs == null){
            ateachermonthkqs = new ArrayList<Ateachermonthkq>();
        }

        getTeacherAttendance(CMODE_FIRST);
    }
    /**
     * Animates the ring on a worker thread at 100 ms per step. It climbs by 3 until it reaches the
     * largest multiple-of-3 boundary below the target, then by 1. For a target of 77 the boundary
     * is 77 - 2 = 75: it draws 0, 3, …, 75, then 76 and 77, and stops once progress reaches 78.
     */
    public void setCircle(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress<=zhundianlv) {

                    System.out.println(progress);
                    mRoundProgressBar.setProgress(progress, 2);
                    if(zhundianlv-(zhundianlv%3)<=progress){
                        progress=progress+1;
                    }else{
                        progress=progress+3;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * Posts the company id from the app, the month and the teacher uid as "tid"; mode decides both
     * how the parsed records are stored and which message mHandler gets.
     */
    public void getTeacherAttendance(final int mode){
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("month", month);
        params.addBodyParameter("tid", uid);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST,"https://app.service.example/Service.asmx/GetTeacherAttendance",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the loading dialog for every request; each handler branch except
                        // CHECKNET dismisses it.
                        showProgressDialog(R.string.loading);
                    }
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        mHandler.sendEmptyMessage(LOADFAILURE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // Rejects replies without a '{' followed later by a '}'. With no braces,
                        // lastIndexOf gives -1, which is below 0 and counts as a failure. A bare
                        // "{}" passes (1 is not below 1) and yields an empty body, which then
                        // takes the no-array branch.
                        if (result.lastIndexOf("}") < result.indexOf("{") + 1) {// 没有JSON大括号的回答（错误页）
                            mHandler.sendEmptyMessage(LOADFAILURE);
                            return;
                        }
                        // Strips the outermost braces, then parses from the first '[' to the end
                        // of that body; for a body like "d":[{…},{…}] the parsed text is the array
                        // alone.
                        String body = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
                        if (body.indexOf("[") != -1) {
                            String json = body.substring(body.indexOf("["));
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<Ateachermonthkq>>() {
                            }.getType();
                            ArrayList<Ateachermonthkq> list = gson.fromJson(json, type);
                            for (Ateachermonthkq ateachermonthkq : list){
                                // Each record is stamped with the logged-in user's uid from the
                                // app before it joins the list.
                                ateachermonthkq.setMyuid(app.getUid());
                                // The reply holds one record per day from the first day; the day
                                // is kept on the record, so it stays with it when the list is sorted.
                                ateachermonthkq.setDdate(String.valueOf(list.indexOf(ateachermonthkq) + 1));
                            }
                            // Both known modes replace the list contents in place; any other mode
                            // would leave the list unchanged but still be sent to the handler.
                            switch (mode) {
                                case CMODE_FIRST:
                                    ateachermonthkqs.clear();
                                    ateachermonthkqs.addAll(list);
                                    break;
                                case CMODE_REFRESH:
                                    ateachermonthkqs.clear();
                                    ateachermonthkqs.addAll(list);
                                    break;
                            }
                            // The message is queued first, and then setearly recounts from the
                            // list that was just replaced.
                            mHandler.sendEmptyMessage(mode);
                            setearly();
                        }else{
                            mHandler.sendEmptyMessage(CMODE_LOADMORE);
                        }
                    }
                });
    }
    /**
     * Reads the shared list directly, so every change to it must be followed by
     * notifyDataSetChanged or setAdapter; the count excludes the header, which ListView adds on
     * its own.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ateachermonthkqs.size();
        }

        @Override
        public Object getItem(int position) {
            return ateachermonthkqs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TeacherMonthActivity.this).inflate(R.layout.listview_item_teachermonth, null);
                holder.addexam_list_item_text = (TextView) convertView.findViewById(R.id.addexam_list_item_text);
                holder.layout_time = (LinearLayout) convertView.findViewById(R.id.layout_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row is labelled with its record's day (its place in the reply), so sorting keeps
            // the dates right.
            holder.addexam_list_item_text.setText(month+"月"+ateachermonthkqs.get(position).getDdate()+"号");

            String[] images;
            // A recycled row still holds the previous record's time pairs, which would pile up
            // without this removal.
            if(holder.layout_time.getChildCount() > 0 ){
                holder.layout_time.removeAllViews();
            }
            // dtime holds comma-separated swipe times drawn two per line, and timeurl holds photo
            // URLs in the same order. Each cell's tag is its index, so tapping it opens the
            // matching photo. For "a,b,c" the rows are (a,b) and (c, blank).
            if (!TextUtils.isEmpty(ateachermonthkqs.get(position).getDtime())) {
                final String[] time = ateachermonthkqs.get(position).getDtime().split(",");
                images = ateachermonthkqs.get(position).getTimeurl().split(",");
                for(int i=0;i<time.length;i=i+2){
                    LinearLayout horizLL =new LinearLayout(getApplicationContext());
                    horizLL.setOrientation(LinearLayout.HORIZONTAL);
                    horizLL.setLayoutParams(params);

                    TextView tv1 = (TextView) LayoutInflater.from(TeacherMonthActivity.this).inflate(R.layout.item_tv, null);
                    tv1.setLayoutParams(itemParams);
                    tv1.setGravity(Gravity.CENTER);
                    tv1.setText(time[i]);
                    tv1.setTag(i);
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole URL array is passed along with the tapped index, so the
                            // image screen can start at that photo.
                            startActivity(new Intent(TeacherMonthActivity.this, ShowImageActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("photoUrl", images)
                                    .putExtra("index", (Integer) v.getTag()));
                            overridePendingTransition(R.anim.zoomin, 0);
                        }
                    });
                    TextView tv2= (TextView) LayoutInflater.from(TeacherMonthActivity.this).inflate(R.layout.item_tv, null);
                    tv2.setGravity(Gravity.CENTER);
                    tv2.setLayoutParams(itemParams);
                    // When the count is odd, time[i+1] goes past the end on the last pass; the
                    // exception is caught and the right cell is left blank with no click listener.
                    try{
                        tv2.setText(time[i+1]);
                        tv2.setTag(i+1);
                        tv2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a cell with text opens the image screen.
                                if(!TextUtils.isEmpty(tv2.getText().toString())) {
                                    startActivity(new Intent(TeacherMonthActivity.this, ShowImageActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .putExtra("photoUrl", images)
                                            .putExtra("index", (Integer) v.getTag()));
                                    overridePendingTransition(R.anim.zoomin, 0);
                                }
                            }
                        });
                    }catch (Exception e){
                        //若单数
                        tv2.setText("");
                    }
                    horizLL.addView(tv1);
                    horizLL.addView(tv2);
                    holder.layout_time.addView(horizLL);

                }
            }
            return convertView;
        }

        /**
         * Holds a row's views, found once when the row is inflated; only the date label and the
         * time container are set in getView.
         */
        class ViewHolder {
            TextView addexam_list_item_text;
            TextView list_banji;
            LinearLayout layout_time;
            TextView list_qingjia;
        }
    }

}
