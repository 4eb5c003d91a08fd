/*
 * Application object that sets up the app's libraries when the process starts and keeps the
 * signed-in user's session data for every screen. onCreate installs multidex and initialises
 * xUtils, a bitmap LRU cache sized in bytes, the image loaders, network state, the chat helper,
 * the IM service, crash reporting and push, and calls the superclass last. The instance fields
 * with getters and setters, plus the public statics, are shared mutable state that any code in the
 * process can read or overwrite. Activities register through addActivity and removeActivity, so
 * finishActivity can close the database, finish each of them and then kill the process.
 */
package com.Calvibex.Leader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.LruCache;

import com.Calvibex.Leader.entrys.ContactGroup;
import com.Calvibex.Leader.entrys.MultipleClassEntry;
import com.Calvibex.Leader.entrys.MultipleClassEntryCheck;
import com.Calvibex.Leader.entrys.Teacher;
import com.Calvibex.Leader.exception.UncatchExceptionHandler;
import com.Calvibex.Leader.hyphenate.DemoHelper;
import com.Calvibex.Leader.services.DemoPushService;
import com.Calvibex.Leader.socket.NetManager;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;
import com.mogujie.tt.imservice.service.IMService;
import com.mogujie.tt.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Overrides init, addActivity, removeActivity and finishActivity from CatchExcep; Android creates
 * one instance per process, so the fields below live as long as the process.
 */
public class CalviBexApp extends CatchExcep {

    /**
     * Activities in registration order; ArrayList.add does not check for duplicates, and remove
     * drops only the first matching entry. Entries stay referenced until removeActivity runs.
     */
    private ArrayList<Activity> list = new ArrayList<Activity>();
    /**
     * Null until onCreate builds it; its capacity and each entry's size are both counted in bytes.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private String imageUrl;
    private String Uid;
    private String Uname;
    private String sex;
    private String comid;
    private String classid;
    private int userflag;
    private boolean outlain;
    private String classname;
    private String popedom;
    private String ComName;
    private boolean outService;
    private boolean outService2;
    private ArrayList<MultipleClassEntry> classes;
    private String password;
    private ArrayList<Teacher> teachers;
    private String synnum;
    private ArrayList<MultipleClassEntryCheck> checkClasses;
    private ArrayList<MultipleClassEntryCheck> checkClasses2;
    private String companyname;
    private String personComid;
    private String personPassword;
    private int hWidth;
    private List<Company> companies;
    private String apppower;
    private String photoPath;
    /**
     * Static, so it starts false and keeps its value across activities until the process dies.
     */
    public static boolean isFirstLogin;
    private List<ContactGroup> contactList;


    public List<ContactGroup> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactGroup> contactList) {
        this.contactList = contactList;
    }

    public boolean isOutService2() {
        return outService2;
    }

    public void setOutService2(boolean outService2) {
        this.outService2 = outService2;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Private, so photoPath can be written only from inside this class; until then getPhotoPath
     * returns null.
     */
    private void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * Stays 0 until sethWidth is called.
     */
    public int gethWidth() {
        return hWidth;
    }

    public void sethWidth(int hWidth) {
        this.hWidth = hWidth;
    }

    /**
     * Returns the stored list itself, so changes made through it change the shared state directly.
     */
    public List<Company> getCompanies() {
        return companies;
    }

    public String getApppower() {
        return apppower;
    }

    public void setApppower(String apppower) {
        this.apppower = apppower;
    }

    public void setCompanies(List<Company> companies) {
        this.companies = companies;
    }

    public String getPersonPassword() {
        return personPassword;
    }

    public void setPersonPassword(String personPassword) {
        this.personPassword = personPassword;
    }

    public String getPersonComid() {
        return personComid;
    }

    public void setPersonComid(String personComid) {
        this.personComid = personComid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public ArrayList<MultipleClassEntryCheck> getCheckClasses2() {
        return checkClasses2;
    }

    public void setCheckClasses2(
            ArrayList<MultipleClassEntryCheck> checkClasses2) {
        this.checkClasses2 = checkClasses2;
    }

    public ArrayList<MultipleClassEntryCheck> getCheckClasses() {
        return checkClasses;
    }

    public void setCheckClasses(
            ArrayList<MultipleClassEntryCheck> checkClasses) {
        this.checkClasses = checkClasses;
    }

    public String getSynnum() {
        return synnum;
    }

    public void setSynnum(String synnum) {
        this.synnum = synnum;
    }

    public ArrayList<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(ArrayList<Teacher> teachers) {
        this.teachers = teachers;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ArrayList<MultipleClassEntry> getClasses() {
        return classes;
    }
    public void setClasses(ArrayList<MultipleClassEntry> classes) {
        this.classes = classes;
    }

    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public String getUname() {
        return Uname;
    }

    public void setUname(String uname) {
        Uname = uname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getComid() {
        return comid;
    }

    public void setComid(String comid) {
        this.comid = comid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public int getUserflag() {
        return userflag;
    }

    public void setUserflag(int userflag) {
        this.userflag = userflag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public LruCache<String, Bitmap> getmMemoryCache() {
        return mMemoryCache;
    }

    /**
     * Null until createDbUtil runs, and set back to null by closeDbUtil.
     */
    public DbUtils db;
    /**
     * Assigned in onCreate, so it is null to any code that runs before the Application is created.
     */
    public static Context s_context;
    public static String currentUserNick = "哈哈哈";
    public static final String PATH = "mnt/sdcard/calvibex/img/portrait";
    public static final String GetVersion = "https://app.example/LBBService.asmx/GetVersion";
    /** 音频缓存路径 */
	public final static String RECORDPATH = "mnt/sdcard/calvibex/record";
    public final static String PHOTOPATH = "mnt/sdcard/calvibex/img/photo";
	/**
	 * Starts true and becomes false only in onCreate when no network is found; no code in this
	 * class sets it back to true.
	 */
	public static boolean isConnet = true;
    public static boolean isnofi = false;
    public static String zhaostudent = "";
    public static int dynamicnum = 0;
    public static int newdynamicnum=0;
    public static int sellerteach=0;
    public static int sellermultiple=0;
    public static String sellertag="0";
   public static String loginsign = "";
    public static int where = 0;
    /**
     * Static but not final, so the socket port and server address can be changed at runtime for
     * every later reader.
     */
    public static int SOCKET_PORT2 = 3588;
    public static String SOCKET_SERVER = "203.0.113.10"; // 服务器ip
    /**
     * Plain static HashMap: its bitmaps are held strongly, it has no size limit and no
     * synchronization, unlike mMemoryCache.
     */
    public static Map<String, Bitmap> piclist = new HashMap<String, Bitmap>();
    public static boolean gifRunning = true;
    /**
     * Order matters: s_context is assigned before DemoHelper and createDbUtil can use it, and
     * super.onCreate runs only after all setup. Worked size: with maxMemory of 256 MB, cacheSize
     * is 33,554,432 bytes, and a 1080x1920 ARGB_8888 bitmap takes 8,294,400 bytes, so about four
     * of them fit before the least recently used one is evicted.
     */
    @Override
    public void onCreate() {
        MultiDex.install(this);
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志, 开启debug会影响性能.
        // Runtime.maxMemory is in bytes; one eighth of the heap always fits in an int, so the cast
        // loses nothing.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // 缓存图片
        s_context = getApplicationContext();
        // s_context is set just above, before any helper below reads it.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // sizeOf must use the same unit as cacheSize; without it LruCache would count each
            // bitmap as 1, and the limit would become an entry count instead of bytes.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        CalviBexApp.initImageLoader(getApplicationContext());
        /**
         * 增加网络监听
         */
        NetManager manager = NetManager.instance();
        // Network state is checked once, at startup, so isConnet shows only the state at launch.
        manager.init(getApplicationContext());
        if (!manager.isNetworkConnected()) {
            isConnet = false;
        }
        // 环信
        DemoHelper.getInstance().init(s_context);
        // 启动IMService
        startIMService();
        // 初始化ImageLoader
        ImageLoaderUtil.initImageLoaderConfig(getApplicationContext());
        // 崩溃异常服务
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        // DemoPushService is passed as the service class that receives push messages.
        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
        super.onCreate();
    }
    /**
     * 开启IMService
     */
    private void startIMService() {
        // Explicit intent by class; a started service keeps running after activities finish, until
        // it is stopped or the process is killed.
        Intent intent = new Intent();
        intent.setClass(this, IMService.class);
        startService(intent);
    }
    public boolean isOutlain() {
        return outlain;
    }
    public void setOutlain(boolean outlain) {
        this.outlain = outlain;
    }
    public String getClassname() {
        return classname;
    }
    public void setClassname(String classname) {
        this.classname = classname;
    }
    public String getPopedom() {
        return popedom;
    }
    public void setPopedom(String popedom) {
        this.popedom = popedom;
    }
    public String getComName() {
        return ComName;
    }
    public void setComName(String comName) {
        ComName = comName;
    }
    public boolean isOutService() {
        return outService;
    }
    public void setOutService(boolean outService) {
        this.outService = outService;
    }
    /**
     * attachBaseContext runs before onCreate, so installing multidex here makes classes from
     * secondary dex files loadable before any of them are touched; super must come first so the
     * base context exists.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    /**
     * Replaces the default handler for every thread in the process, so uncaught exceptions go to
     * UncatchExceptionHandler.
     */
    @Override
    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(new UncatchExceptionHandler(this));
    }
    @Override
    public void removeActivity(Activity activity) {
        list.remove(activity);
    }
    @Override
    public void addActivity(Activity activity) {
        list.add(activity);
    }
    /**
     * The database is closed first so it is released before the process dies. Null entries are
     * skipped, each remaining activity is finished, and killProcess then ends the process, so code
     * after this call does not run.
     */
    @Override
    public void finishActivity() {
        closeDbUtil();
        for (Activity activity : list) {
            if (null != activity) {
                activity.finish();
            }
        }
        // 退出System
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public static void initImageLoader(Context context) {
        // Thread priority works out to 5 - 2 = 3; only one size of each image is kept in memory;
        // disk cache files are named by MD5 and capped at 50 * 1024 * 1024 = 52,428,800 bytes;
        // LIFO loads the newest request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 MB
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
    public DbUtils createDbUtil() {
        // Reads s_context, so it works only after onCreate. Each call overwrites db, so
        // closeDbUtil closes only the most recent handle.
        db = DbUtils.create(s_context, "lbb");
        return db;
    }
    public void closeDbUtil() {
        // The null check makes a second close harmless, and resetting to null lets createDbUtil
        // open a new handle later.
        if (db != null) {
            db.close();
            db = null;
        }
    }
    /**
     * Static and null until code elsewhere assigns it.
     */
    public static String qihoologinInfo;

}
