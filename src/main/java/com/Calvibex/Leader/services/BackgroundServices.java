/*
 * A long-running service that keeps the app's messaging alive. It connects through the shared
 * socket manager and listens for pushed responses on the BC broadcast. It parses each chat or
 * notice push, stores it in the local database, and answers it with a receipt over the socket. Two
 * timers poll notices and dynamic counts. All results funnel into one Handler, which checks
 * whether the app is in front before telling the UI through broadcasts. The static context, the db
 * handle and the outlist map are set in onCreate, and the handler and receiver rely on them being
 * set.
 */
package com.Calvibex.Leader.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.WindowManager;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.ChatActivity;
import com.Calvibex.Leader.activitys.LoginActivity;
import com.Calvibex.Leader.activitys.NoticeActivity;
import com.Calvibex.Leader.activitys.WelcomeActivity;
import com.Calvibex.Leader.entrys.ChatHistory;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.Calvibex.Leader.socket.SocketThreadManager;
import com.Calvibex.Leader.utils.PushUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台服务类：接收推送消息，定时拉取通知和动态，创建通知栏通知
 */
public class BackgroundServices extends Service {

    private List<ChatHistory> historys = new ArrayList<ChatHistory>();
    /**
     * Public what-codes that the handler switches on; the handler itself is passed to the PushUtil
     * pulls and to the socket manager below.
     */
    public static final int OUTLAIN = 4115;// 有离线消息
    public static final int PULLNOTHING = 4116;// 拉数据没有消息
    public static final int PULLSUCCESS = 4114;// 拉取离线消息成功
    public static final int PULLNOTICESUCCESS = 4117;// 拉取校园通知成功
    public static final int RECIEVENOTICE = 4119;// 收到通知
    public static final int PULLNOTICENOTHING = 4118;// 拉取通知无消息
    public static final int DYNAMICNUM = 4120;// 拉取动态数量
    private DbUtils db;
    CalviBexApp app;
    private String number;
    // 通知标记
    private static final int NOTIFY_CHAT = 0X1001;
    private static final int NOTIFY_NOTICE = 0X1002;
    /**
     * Private codes posted to the handler only from inside this class.
     */
    private static final int RECIEVENEWMESSAGE = 0X1010;
    private static final int PULLEND = 0X1011;
    /**
     * Static so the handler's foreground checks can read the package name; assigned in onCreate.
     */
    public static Context context;
    private Dialog dialog;
    private SharedPreferences preferences;
    /**
     * Built with the no-argument constructor while the service is created, so it runs on the main
     * thread; timer tasks and socket callbacks that post here get their results handled there.
     */
    private Handler handler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 0 and 1 are only logged; code 1 carries its text in obj.
                case 0:
                    print("发送失败");
                    break;
                case 1:
                    print(msg.obj.toString());
                    break;
                // The UI is told only while the app is in front; in the background this message
                // causes no broadcast.
                case RECIEVENEWMESSAGE:
                    if (isTopActivity(context.getPackageName())){
                        // 如果在前台
                        Intent intent = new Intent();
                        intent.setAction("youhavenewmessage");
                        sendBroadcast(intent);
                    }

                    break;
                case PULLEND://拉取离线消息
                    boolean foeground = isTopActivity(context.getPackageName());
                    if (foeground) {

                    } else {

                    }

                    break;

                case PULLSUCCESS:
                    // The offline records arrive in the message's data bundle under the key chats.
                    ArrayList<OutlineRecord> outs = msg.getData().getParcelableArrayList(
                            "chats");
                    ArrayList<String> list = new ArrayList<String>();
                    for (OutlineRecord outlineRecord : outs) {
                        if (list.size() == 0) {
                            list.add(outlineRecord.getRId());
                        }

                        for (int i = 0; i < list.size(); i++) {
                            if (!outlineRecord.getRId().equals(list.get(i))) {
                                list.add(outlineRecord.getRId());
                                break;
                            }
                        }
                    }

                    // With the app in front and the chat screen on top, records from that screen's
                    // partner go to it as GetNewMessageFromBackground, and any other sender
                    // triggers the generic new-message broadcast. With the app in front on another
                    // screen, nothing is sent.
                    if(isTopActivity(context.getPackageName())){
                        // 如果是在前台
                        //如果是在聊天界面
                        if (ChatActivity.isTopActivity){
                            //当前角色在会话里
                            if(list.contains(ChatActivity.rid)){
                                // 把当前会话的离线消息发送给聊天页面
                                ArrayList<OutlineRecord> chats = new ArrayList<OutlineRecord>();
                                // Only the open conversation's records are forwarded, selected by
                                // matching the partner id.
                                for (OutlineRecord outlineRecord : outs) {
                                    if(outlineRecord.getRId().equals(ChatActivity.rid)){
                                        chats.add(outlineRecord);
                                    }
                                }
                                Intent intent = new Intent();
                                intent.setAction("GetNewMessageFromBackground");
                                intent.putParcelableArrayListExtra("chats", chats);
                                sendBroadcast(intent);
                            }else {
                                //当前角色不在会话里
                                Intent intent = new Intent();
                                intent.setAction("youhavenewmessage");
                                sendBroadcast(intent);
                            }
                        }
                    }else {
                        //不是在最前台
                        setLastInfo(outs.get(outs.size()-1));
                        if(list.size()>1){
                        }else {
                        }
                    }

                    break;
                case PULLNOTHING:
                    // 拉取聊天无消息
                    break;
                case PULLNOTICESUCCESS:
                    ArrayList<String> sendID = msg.getData().getStringArrayList(
                            "sendID");
                    // 后台拉取通知成功
                    if (isTopActivity(context.getPackageName())) {
                        Intent intent = new Intent();
                        intent.setAction("youhavenewmessage");
                        sendBroadcast(intent);
                    }

                    break;
                case PULLNOTICENOTHING:
                    // 本次无数据
                    break;
                case RECIEVENOTICE:
                    // 后台收到推送消息
                    if (isTopActivity(context.getPackageName())) {
                        Intent intent = new Intent();
                        intent.setAction("youhavenewmessage");
                        sendBroadcast(intent);
                    }
                    break;

                // The dynamic-count result is broadcast whether or not the app is in front.
                case DYNAMICNUM:
                    Intent intent = new Intent();
                    intent.setAction("youhavenewdynamic");
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives socket responses through the BC action registered in onCreate; the text is read
     * from the response extra.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("response");
            // A BC intent must carry the response extra, since a null value fails at this equals.
            if (value.equals("send: ok")) {
                print("登陆成功，或心跳连接正常");
            } else if (value.indexOf("sid:") == -1) {
                // Without a sid: marker, the response is not a chat message, and the branches here
                // take no action for any of its forms.
                if (value.contains("exit:" + number)) {

                } else if (value.equals("") || value.equals("exit:")
                        || value.contains("random")) {

                } else {

                }
            } else {
                // The characters from index 4 up to sn: are the sender id. If that sender's chat
                // is open on top, the message is only logged; otherwise it is parsed and stored.
                if (value.substring(4, value.indexOf("sn:")).equals(ChatActivity.rid) && ChatActivity.isTopActivity) {//查找到
                    // 现在再聊天
                    print(value);
                } else {
                    getRecieveMessage(value);
                }
            }
        }
    };

    // 解析收到的推送消息并保存
    private void getRecieveMessage(String s) {
            // The push is a run of markers: sid:, sn:, sc:, st:, type: and an optional rm:. For
            // example, sid:42sn:u7sc:hi^a.jpgst:1type:textrm:r9 yields rid 42, name u7, content hi
            // with image a.jpg, type text and receipt token r9.
            String content = "";
            String rid = s.substring(4, s.indexOf("sn:"));
            String rn = s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:"));
            // The content stays empty unless both the sc: and st: markers are present.
            if (s.contains("sc:") && s.contains("st:")) {
                content = s.substring(s.indexOf("sc:") + 3,
                        s.indexOf("st:"));
            }
            OutlineRecord chat = new OutlineRecord();
            // The current time in milliseconds serves as the record id.
            chat.set_id(System.currentTimeMillis() + "");
            chat.setRId(rid);
            chat.setRName(rn);
            try {
                // A caret splits the text from an image URL: everything before it is the content
                // and everything after it is the URL. With no caret the whole text is the content
                // and the URL is empty.
                if (content.contains("^")) {
                    if(content.length()>content.indexOf("^")){
                        chat.setContent(content.substring(0,
                                content.indexOf("^")));
                        chat.setImgurl(content.substring(
                                content.indexOf("^") + 1));

                    }


                } else {
                    chat.setContent(content);
                    chat.setImgurl("");
                }
            } catch (Exception e) {

            }

            chat.setTime(System.currentTimeMillis());
            String type;
            // Without rm:, the type runs to the end of the string.
            if (s.contains("rm:")) {
                type = s.substring(s.indexOf("type:") + 5,
                        s.indexOf("rm:"));
            } else {
                type = s.substring(s.indexOf("type:") + 5);
            }

            CalviBexApp app = (CalviBexApp) getApplication();
            // Sender and user id are both the logged-in user; they stay unset when the app has no
            // uid.
            if (app.getUid() != null) {
                chat.setSId(app.getUid());
                chat.setUid(app.getUid());
            }

            chat.setSendOrRecieve(1);
            chat.setFlag(0);
            if (type.equals("text")) {
                chat.setType(TYPE_TEXT);
            }
            // For voice, the content becomes the duration from PushUtil.getDuration, a comma, then
            // the original content, so a 5 and url give 5,url.
            if (type.equals("record")) {
                chat.setType(TYPE_RECORD);
                int duration = PushUtil.getDuration(chat
                        .getContent());
                chat.setContent(duration + ","
                        + chat.getContent());
            }
            if (type.equals("image")) {
                chat.setType(TYPE_IMG);
            }
            String jiaohu = null;
            if (s.contains("rm:")) {
                jiaohu = s.substring(s.indexOf("rm:") + 3);
            }
            // Notices take their own path and are stored as ChatKeng rows, not as offline chat
            // records.
            if (type.equals("notice")) {
                recieveNotice(chat, jiaohu);
            } else {
                // 把消息存到outline
                if (outlist.get(chat.getRId()) != null) {
                    // outlist groups records in memory by sender id; the list for a sender is
                    // created on that sender's first message.
                    outlist.get(chat.getRId()).add(chat);
                } else {
                    ArrayList<OutlineRecord> chats = new ArrayList<OutlineRecord>();
                    chats.add(chat);
                    outlist.put(chat.getRId(), chats);
                }
                
                //通知更新lastinfo

                if (chat.getType() == TYPE_IMG) {
                    // lastInfo holds the status-bar text for the newest message: a fixed label for
                    // images and voice, and the message itself for text.
                    lastInfo = "图片";
                }
                if (chat.getType() == TYPE_RECORD) {
                    lastInfo = "语音信息";
                }
                if (chat.getType() == TYPE_TEXT) {
                    lastInfo = chat.getContent();
                }
                // 保存到离线表

                try {
                    // The receipt is sent inside the same try as the save, so a failed save skips
                    // the receipt, while the UI is still notified afterwards.
                    db.save(chat);
                    String chatjiaohu = null;
                    if (s.contains("rm:")) {
                        chatjiaohu = s
                                .substring(s.indexOf("rm:") + 3);
                    }
                    // The sender id and name are parsed again from the raw string to address the
                    // receipt.
                    getOrNo(chatjiaohu, s.substring(4, s.indexOf("sn:")), s
                            .substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));

                } catch (DbException e) {
                    e.printStackTrace();
                }

                //通知聊天界面
                handler.sendEmptyMessage(RECIEVENEWMESSAGE);

            }
    }

    // 向服务器发送消息回执
    public void getOrNo(String jiaohu, String receiid, String receiname) {
        // Concatenates the markers: the user's own id and name, the sender's id and name, and the
        // rm: token in the c: slot, followed by a fixed tail. The result goes out as
        // default-charset bytes through the shared socket manager.
        String senjiaohu = "sid:" + app.getUid() + "sn:" + app.getUname()
                + "rid:" + receiid + "rn:" + receiname
                + "c:" + jiaohu + "token:" + "type:ran^dom1comid:5";
        SocketThreadManager.sharedInstance().
                sendMsg(senjiaohu.getBytes(), handler);
    }

    private void print(String string) {
        Log.i("BackgroundServices", string);
    }

    private void recieveNotice(OutlineRecord chat, String jiaohu) {
        // Copies the sender, time, text and image URL into an unread ChatKeng notice owned by the
        // current user.
        lastInfo = "通知";
        ChatKeng notice = new ChatKeng();
        notice.setId(System.currentTimeMillis() + "");
        notice.setSendid(chat.getRId());
        notice.setSendname(chat.getRName());
        notice.setSendtime(chat.getTime() + "");
        notice.setScontent(chat.getContent());
        notice.setType("notice");
        notice.setNoticeType(3);
        // 未读标志
        notice.setReadFlag(0);
        // 用户id
        notice.setUid(app.getUid());
        // 通知的图片url
        notice.setImageurl(chat.getImgurl());
        String senjiaohu;
        // A receipt is sent only when the push carried an rm: token.
        if (jiaohu != null) {
            senjiaohu = "sid:" + app.getUid() + "sn:" + app.getUname()
                    + "rid:" + chat.getRId() + "rn:" + chat.getRName()
                    + "c:" + jiaohu + "token:" + "type:ran^dom2comid:5";
            SocketThreadManager.sharedInstance().
                    sendMsg(senjiaohu.getBytes(), handler);

        }

        try {
            db.save(notice);
        } catch (DbException e) {
            e.printStackTrace();
        }
        //刷新notice界面
        handler.sendEmptyMessage(RECIEVENOTICE);
    }

    @Override
    public void onCreate() {
        // onDestroy cancels three timers: this one, created here, and the two created in
        // pullOutLine.
        heartTimer = new Timer();
        preferences = getSharedPreferences("Exit", MODE_PRIVATE);
        app = (CalviBexApp) getApplication();
        // The service uses the application's shared database handle.
        if (app.db == null) {
            db = app.createDbUtil();
        }
        db = app.db;
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC");
        registerReceiver(receiver, filter);
        // Handler cases that check the foreground state read this static context.
        context = getApplicationContext();
        outlist = new HashMap<String, ArrayList<OutlineRecord>>();
        SocketThreadManager.sharedInstance();// 连上消息服务器，接收推送
        pullOutLine();
        // number is the login sign compared against exit: responses in the receiver.
        number = CalviBexApp.loginsign;
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

    private Timer heartTimer, noticetimer, dytimer;
    private String lastInfo;//有新消息时的状态栏提示

    // 退出登录状态
    private void unLogin() {
        // Blanks the stored password and sets autoLoginSuccess to false in the LoginActivity
        // preferences.
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences("LoginActivity",
                        Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pwd", "");
        editor.putBoolean("autoLoginSuccess", false);
        editor.commit();
    }

    private void showDialog() {
        // The dialog has no activity behind it, so its window is set to the system-alert type
        // before it is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getApplicationContext());
        builder.setTitle("提醒：");
        builder.setMessage("您的帐号在其他机器登录，已被迫下线!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unLogin();
                stopActivity();

            }
        });
        dialog = builder.create();
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private void stopActivity() {
        // This must follow showDialog, because it dismisses that dialog. It then clears the cached
        // teachers and classes, opens login in a new task, and broadcasts unlogin.
        dialog.dismiss();
        CalviBexApp app = (CalviBexApp) getApplication();
        app.setTeachers(null);
        app.setClasses(null);
        Intent its = new Intent(this, LoginActivity.class);
        its.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(its);
        Intent intent = new Intent("unlogin");
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is restarted and the last intent is delivered again.
        return START_REDELIVER_INTENT;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void createInform(int notifyType) {
        // Without rid and rn, a chat notification opens the welcome page rather than a specific
        // chat.
        createInform(null,null,notifyType);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void createInform(String rid,String rn,int notifyType) {
        Intent intent = new Intent();
        // The target screen is chosen here: the welcome page on first login or for several chats,
        // the chat screen with rid and rn for a single chat, and the notice screen for notices.
        if (notifyType==NOTIFY_CHAT) {

            if(CalviBexApp.isFirstLogin){
                // 如果是第一次登陆跳转到欢迎页
                intent.setClass(getApplicationContext(), WelcomeActivity.class);
            }else {
                if(rid !=null&&rn!=null){
                    //如果是单条消息点击进入聊天页面
                    intent.setClass(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("rid",rid);
                    intent.putExtra("rn",rn);
                }else {
                    // 如果是多条信息点击进入首页
                    intent.setClass(getApplicationContext(), WelcomeActivity.class);
                }
            }

        }
        if (notifyType ==NOTIFY_NOTICE) {
            intent.setClass(getApplicationContext(), NoticeActivity.class);
        }
        /**
         * 判断是什么类型的通知
         */
        if (notifyType ==NOTIFY_NOTICE) {
            intent.setClass(getApplicationContext(), NoticeActivity.class);
        }


        // The same request code 0 is used for every call; the chosen screen opens when the
        // notification is tapped.
        PendingIntent intentNotice = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, 4);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentInfo("补充内容");
        builder.setContentText("主内容区");
        builder.setContentTitle("新消息");
        builder.setSmallIcon(R.drawable.push);
        builder.setTicker("新消息");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(intentNotice);
        Notification notice = builder.build();
        // Sound and vibration stay on unless the settings preferences switch them off.
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        if (preferences.getBoolean("issound", true))
            notice.defaults |= Notification.DEFAULT_SOUND;
        if (preferences.getBoolean("isshake", true))
            notice.defaults |= Notification.DEFAULT_VIBRATE;

        notice.icon = R.drawable.ic_launcher;
        if (notifyType ==NOTIFY_CHAT) {
            notice.tickerText = "一条新消息";
        }
        if (notifyType ==NOTIFY_NOTICE) {
            notice.tickerText = "您收到一条通知";
        }
        notice.when = System.currentTimeMillis();
        notice.flags |= Notification.FLAG_AUTO_CANCEL;
        // The notify type doubles as the notification id, so each type shows at most one
        // notification at a time and a newer one replaces it.
        notificationManager.notify(notifyType, notice);
    }

    @Override
    public void onDestroy() {
        print("服务已销毁");
        // Releases everything onCreate set up: the three timers and the BC receiver.
        heartTimer.cancel();
        noticetimer.cancel();
        dytimer.cancel();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private HashMap<String, ArrayList<OutlineRecord>> outlist;

    /**
     * 定时在后台拉取校园通知和动态数目
     */
    private void pullOutLine() {
        try {
            // The tables are created first so the timer tasks and push handling can save into
            // them.
            db.createTableIfNotExist(OutlineRecord.class);
            db.createTableIfNotExist(ChatKeng.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        noticetimer = new Timer();
        // 拉校园通知线程
        TimerTask PullNoticeTask = new TimerTask() {
            @Override
            public void run() {
                // 拉取通知
                String synnum = app.getComid() + "|"
                        + app.getPassword();
                // Each tick builds synnum as comid|password, read fresh from the app, and the
                // results come back through the handler.
                PushUtil.getNotices(app.getComid(),
                        app.getUid(), app.getClassid(), handler,
                        db, app, synnum);
                // 拉取卡人通知
                PushUtil.getCardNotices(app.getComid(),
                        app.getUid(), app.getClassid(), handler,
                        db, app, synnum);

            }
        };
        // The first notice pull runs after 1 second, then every 30 seconds.
        noticetimer.schedule(PullNoticeTask, 1000, 30 * 1000);

        // 动态数目
        dytimer = new Timer();
        TimerTask PullDynamicTask = new TimerTask() {
            @Override
            public void run() {
                // 拉取动态
                String synnum = app.getComid() + "|"
                        + app.getPassword();
                PushUtil.getDynamic(app.getUid(), handler, synnum);
            }
        };
        // The first dynamic pull runs after 1 second, then every 10 minutes.
        dytimer.schedule(PullDynamicTask, 1 * 1000, 10 * 60 * 1000);

    }

    private void setLastInfo(OutlineRecord chat) {
        // Same mapping as in getRecieveMessage, except that voice gets its own label here; other
        // types leave lastInfo unchanged.
        switch (chat.getType()) {
            case TYPE_TEXT:
                lastInfo = chat.getContent();
                break;
            case TYPE_IMG:
                lastInfo = "图片";
                break;
            case TYPE_RECORD:
                lastInfo = "录音";
                break;
            default:
                break;
        }
    }
    /**
     * Message type codes stored on OutlineRecord and switched on above.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMG = 1;
    private static final int TYPE_RECORD = 2;
    private int count;

    private boolean isTopActivity(String packageName) {
        boolean isTopActivity = false;
        /**
         * 获取activity管理类
         */
        ActivityManager manager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        /**
         * 获取正在运行的应用信息
         */
        List<ActivityManager.RunningAppProcessInfo> list = manager
                .getRunningAppProcesses();
        // Returns true only when a process named exactly like the package has foreground
        // importance.
        if (list.size() == 0)
            return false;
        for (ActivityManager.RunningAppProcessInfo info : list) {
            /**
             * 查找处于前台的本应用进程
             */
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(packageName)) {
                isTopActivity = true;
                print("actiity 处于前台");
                break;

            }

        }
        return isTopActivity;
    }
}
