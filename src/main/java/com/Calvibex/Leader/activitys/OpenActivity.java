/*
 * Lists door-access devices fetched from a server and opens the chosen one over Bluetooth LE.
 * onCreate builds the views, checks that Bluetooth is on, configures BleManager and starts a
 * background load of access rules into mjLists. RequestData posts the saved comid and token, pulls
 * a JSON array out of the XML reply and fills the list. A button or row tap sets mac and pwd, then
 * connect() links to the device. It checks the current time against the first rule with
 * isOpenPermission, and startBlue writes pwd as bytes. The shared dialog mWeiboDialog is closed by
 * whichever callback ends the attempt.
 */
package com.Calvibex.Leader.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.updata.Constup;
import com.Calvibex.Leader.updata.MJ;
import com.Calvibex.Leader.updata.MenJinGuiZe;
import com.Calvibex.Leader.updata.Myble;
import com.Calvibex.Leader.utils.WeiboDialogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private Dialog mLoadingDialog;
    private SharedPreferences sp;

    private ListView gridView;
    private Button open;
    /**
     * Failed-connect counter kept across calls; once it reaches 3, each later failure reports at
     * once instead of retrying.
     */
    private int count=0;
    /**
     * Target device address, first set to the first fetched device and then overwritten by a row
     * tap; a value without ':' is treated as unusable and fails without any Bluetooth call.
     */
    private String mac;
    /**
     * Hex string that startBlue converts to bytes and writes to the device.
     */
    private String pwd;
    /**
     * Opening dialog, created on each tap and closed by the timeout runnable, the connect failure
     * path or the write callbacks.
     */
    private Dialog mWeiboDialog;
    private RelativeLayout relativeLayout;
    /**
     * Devices parsed from the server reply; the adapter holds this same list object, so clearing
     * and refilling it changes what the rows read.
     */
    List<Myble> listble=new ArrayList<>();
    /**
     * Filled by the worker thread in guize and read on the connect callback, hence the
     * synchronized wrapper; only element 0 is ever checked.
     */
    private List<MJ> mjLists=Collections.synchronizedList(new ArrayList<MJ>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // testble runs before initble, which is safe because RequestData only uses HTTP; guize
        // starts its thread independently, so rules may still be loading when a tap arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        initview();
        testble();
        initble();
        guize();


    }

    /**
     * When Bluetooth is off the device list is hidden and the user chooses between leaving the
     * screen and opening system Bluetooth settings; when it is on, the devices load straight away.
     */
    private void testble(){

        if(!isBluetoothEnable()){
            relativeLayout.setVisibility(View.GONE);
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("打开蓝牙").setMessage("是否去打开蓝牙")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // NEW_TASK opens settings in a separate task; returning to this screen
                            // triggers onRestart, which reloads the devices.
                            intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch(ActivityNotFoundException ex){
                                ex.printStackTrace();
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }else{
            RequestData();
            relativeLayout.setVisibility(View.VISIBLE);
        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        RequestData();
        relativeLayout.setVisibility(View.VISIBLE);

    }
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, so this assumes an adapter
     * exists.
     */
    public boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }
    private void initview() {
        back = (ImageView) findViewById(R.id.back);
        open=(Button) findViewById(R.id.open);
        relativeLayout=(RelativeLayout)findViewById(R.id.relativeLayout);

        back.setOnClickListener(this);
        open.setOnClickListener(this);
    }

    private void initble(){
        // fastble config: one reconnect after 1000 ms, and 5000 ms limits for connecting and for
        // each operation such as the write.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 1000)
                .setConnectOverTime(5000)
                .setOperateTimeout(5000);
    }
    public void RequestData() {


        // This dialog is closed in both onSuccess and onFailure.
        mLoadingDialog = WeiboDialogUtils.createLoadingDialog(this, "正在加载数据...");
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        HttpUtils utils = new HttpUtils();
        // Empty strings are sent when the login values were never saved; the stored password goes
        // out under the parameter name the server expects.
        String comid = sp.getString("comid", "");
        String passwprd = sp.getString("passwprd", "");
        Log.d("哈哈comid", comid);
        params.addBodyParameter("comid", comid);
        params.addBodyParameter("tonken", passwprd);
        params.addBodyParameter("deviceid", "0");
        utils.send(HttpRequest.HttpMethod.POST,"https://api.example/Service.asmx/GetBluetoothaControl", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                WeiboDialogUtils.closeDialog(mLoadingDialog);
                String result = responseInfo.result;
                // The reply is XML whose string element holds JSON text, for example
                // [{"macid":..., "password":..., "devicetitle":...}].
                ByteArrayInputStream arrayInputStream=new ByteArrayInputStream(result.getBytes());
                String s=startAnalyze(arrayInputStream);
                try {
                    // If startAnalyze returned null or the text is not a JSON array this throws,
                    // and listble keeps its old entries because clear runs only after a successful
                    // parse.
                    JSONArray ja=new JSONArray(s);
                    listble.clear();
                    for(int i=0;i<ja.length();i++){
                        JSONObject device= (JSONObject) ja.get(i);
                        String macNew = device.getString("macid");
                        String directiveNew = device.getString("password");
                        String devicetitle = device.getString("devicetitle");
                        Myble myble=new Myble(macNew,directiveNew,devicetitle);
                        listble.add(myble);
                    }

                    // Defaults the open button to the first device; an empty array leaves mac
                    // null, which onClick treats as a failure.
                    mac = listble.isEmpty() ? null : listble.get(0).getMacid();
                    pwd = listble.isEmpty() ? null : listble.get(0).getPwd();

                    // A new adapter and listener are attached on every reload, replacing the
                    // previous ones.
                    gridView= (ListView) findViewById(R.id.gridview);
                    Mygridadapter mygridadapter=new Mygridadapter(listble);
                    gridView.setAdapter(mygridadapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mac = listble.get(position).getMacid();
                            pwd = listble.get(position).getPwd();
                            // Rows whose address has no ':' show the opening dialog for 2000 ms
                            // and then report failure, matching the open button's behaviour.
                            if (!mac.contains(":")) {
                                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(OpenActivity.this, "正在开门请稍等...");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
                                    }
                                }, 2000);

                            } else {
                                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(OpenActivity.this, "正在开门请稍等...");
                                connect();


                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                WeiboDialogUtils.closeDialog(mLoadingDialog);
                Toast.makeText(OpenActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.open:
                // Same rule as the row tap: a null mac or one without ':' gets the 2000 ms fake
                // wait and a failure toast instead of a connection.
                if (mac == null || !mac.contains(":")) {
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(OpenActivity.this, "正在开门请稍等...");

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
                        }
                    }, 2000);

                } else {

                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(OpenActivity.this, "正在开门请稍等...");
                    connect();

                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * Walks the whole document and returns the text of the last element named string, ignoring
     * case; with no such element, or on a parse error, it returns null.
     */
    public String startAnalyze(ByteArrayInputStream arrayInputStream) {
        String data=null;
        try {
            XmlPullParser pullParser= Xml.newPullParser();
            pullParser.setInput(arrayInputStream,"utf-8");
            int event=pullParser.getEventType();
            while(event!=XmlPullParser.END_DOCUMENT){
                // getName is null for non-tag events, so it is read here but only used inside the
                // START_TAG case.
                String nodename=pullParser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        if(nodename.equalsIgnoreCase("string")){
                            // nextText moves the parser to the matching end tag, so the following
                            // next() continues after this element.
                            data=pullParser.nextText();

                        }
                }
                event=pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }




    /**
     * Called again from onConnectFail for retries, so it must work with mac, mWeiboDialog and
     * count exactly as they are left.
     */
    private void connect(){
        Log.d("哈哈mac",mac);
        try {
            if (BleManager.getInstance().isConnected(this.mac)) {
                BleManager.getInstance().disconnectAllDevice();//已连接时先断开，重新连接后再判断规则、写入开门指令
            }
            // Checked again after the disconnect, so a device that was linked is normally
            // reconnected from scratch and passes the rule check below.
            final boolean isConnected = BleManager.getInstance().isConnected(this.mac);
            if (!isConnected) {
                BleManager.getInstance().connect(this.mac, new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        // Example: with count at 0, failures raise it to 1 and 2 and retry each
                        // time; the third failure reaches 3 and stops. fastble's own single
                        // reconnect runs before each of these callbacks.
                        count++;
                        if(count>=3){
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
                        }else{
                            connect();
                        }

                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {


                        // Permission depends only on the first loaded rule and the phone's clock;
                        // an empty list, for instance while guize is still running, denies
                        // opening.
                        boolean openPermission = !mjLists.isEmpty() && isOpenPermission(mjLists.get(0), new Date());
                        if(openPermission){
                            startBlue(gatt,bleDevice);
                        }else{
                            // A denied device is dropped straight away, so the next attempt starts
                            // from a disconnected state.
                            BleManager.getInstance().disconnectAllDevice();
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

                    }
                });
            }
        } catch (Exception e1) {
            // Any exception thrown while starting the connection ends the attempt with the same
            // failure message.
            WeiboDialogUtils.closeDialog(mWeiboDialog);
            Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startBlue(BluetoothGatt gatt, BleDevice bleDevice) {

        try {
            // An empty service or characteristic list throws here, and the empty catch below
            // leaves the dialog open.
            BluetoothGattService service = gatt.getServices().get(0);
            BluetoothGattCharacteristic characteristic = service.getCharacteristics().get(0);
            // The characteristic's own service UUID is passed, which is the same service taken
            // from index 0.
            BleManager.getInstance().write(
                    bleDevice,
                    characteristic.getService().getUuid().toString(),
                    characteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(pwd),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                            Log.e("JustWriteTAG","write success, current: " + current
                                    + " total: " + total
                                    + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                            // fastble may split long data into packets and call this once per
                            // packet (current of total), so the dialog close and toast can repeat.
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(OpenActivity.this,"门已打开",Toast.LENGTH_SHORT).show();
                            // Disconnecting after the write means every open request makes a fresh
                            // connection.
                            BleManager.getInstance().disconnectAllDevice();

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(OpenActivity.this,"开门失败",Toast.LENGTH_SHORT).show();
                            BleManager.getInstance().disconnectAllDevice();

                        }
                    });

        } catch (Exception e1) {

        }
    }
    /**
     * Caches the row's text view on the recycled row so getView skips findViewById.
     */
    class ViewHolder {
        TextView textview_name;
    }
    /**
     * Shows each device's title in a row; it keeps a reference to the list passed in rather than a
     * copy.
     */
    class Mygridadapter extends BaseAdapter {
        List<Myble> listble;
        public Mygridadapter(List<Myble> listble) {
            this.listble = listble;
        }

        @Override
        public int getCount() {
            return listble.size();
        }

        @Override
        public Object getItem(int position) {
            return listble.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row can be reused, so a row is inflated and tagged with
            // its holder; otherwise the tagged holder is reused.
            if(convertView==null){
                convertView=View.inflate(getApplicationContext(), R.layout.activity_child_open,null);
                holder=new ViewHolder();
                holder.textview_name= (TextView) convertView.findViewById(R.id.textview_name);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            holder.textview_name.setText(listble.get(position).getName());
            return convertView;
        }


    }
    /**
     * Loads door rules once per onCreate on a plain thread because the call blocks; results are
     * appended to mjLists and never cleared here.
     */
    public void guize(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Uses the comid held by the application object, not the one in
                    // SharedPreferences used by RequestData.
                    String result = Constup.sendPost(Constup.GZXMLURL, "comid=" + ((CalviBexApp) getApplication()).getComid());
                    // The reply's payload is Base64 encoded; after decoding it is rewrapped as XML
                    // and parsed below.
                    result=decodBase64String(result);
                    XmlPullParser xmlPullParser = Xml.newPullParser();

                    try {

                        xmlPullParser.setInput(new StringReader(result));
                        int event;


                        event = xmlPullParser.getEventType();
                        MJ mj = null;
                        while(event != XmlPullParser.END_DOCUMENT){
                            switch (event){
                                case XmlPullParser.START_TAG:
                                    // Each mjid tag starts a new record, so the other tags are
                                    // expected to follow it inside the same mj element.
                                    if(xmlPullParser.getName().equals("mjid")){
                                        mj = new MJ();

                                        mj.id=xmlPullParser.nextText();
                                    }else if(xmlPullParser.getName().equals("mjmc")){

                                        mj.mjmc=xmlPullParser.nextText();
                                    }else if(xmlPullParser.getName().equals("sd1")){
                                        // Each time-slot value is converted here into the
                                        // comma-separated form that isOpenPermission splits and
                                        // parses.
                                        mj.sd1=MenJinGuiZe.changeGZFormate(xmlPullParser.nextText());
                                    }else if(xmlPullParser.getName().equals("sd2")){
                                        mj.sd2= MenJinGuiZe.changeGZFormate(xmlPullParser.nextText());
                                    }else if(xmlPullParser.getName().equals("sd3")){
                                        mj.sd3= MenJinGuiZe.changeGZFormate(xmlPullParser.nextText());
                                    }

                                    break;
                                case XmlPullParser.END_TAG:
                                    // Closing an mj element stores the record being built and
                                    // clears the reference for the next one.
                                    if(xmlPullParser.getName().equals("mj")){
                                        mjLists.add(mj);
                                        mj = null;
                                    }
                                    break;
                            }
                            event = xmlPullParser.next();
                        }

                    } catch (XmlPullParserException e) {

                        Log.d("哈哈666","自动更新门禁的东西 XmlPullParserException:"+e.toString());
                    }


                } catch (Exception ex) {
                    Log.d("哈哈","自动更新门禁的东西 XmlPullParserException:"+ex.toString());
                }
            }
        }.start();

    }
    /**
     * 解码xml中Base64编码的内容
     */
    public static String decodBase64String(String result){

        // Removes the declaration by its exact length, so the trimmed reply must begin with this
        // declaration character for character.
        String newXmlString = result.trim().substring("<?xml version=\"1.0\" encoding=\"utf-8\"?>".length());

        // Keeps only the text between the string tags, which is the Base64 payload.
        newXmlString = Constup.getStringBettwen2words(newXmlString, "<string xmlns=\"http://tempuri.org/\">", "</string>");
        newXmlString=Constup.getFromBase64(newXmlString);
        // Wraps the decoded text again in the same declaration and string element, giving XML the
        // pull parser in guize can read.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"+newXmlString+"</string>";

    }
    /**
     * 判断当前时间是否落在门禁规则的任一时段内
     */
    public static boolean isOpenPermission(MJ mj,Date kqtime){
        try {

            // Rule and current timestamps share one digit layout: eight date digits, one weekday
            // digit at index 8, then six time digits from index 9.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");


            // The decimal digits of this long are cut below using the layout noted above.
            long kq=Constup.changeMJDateFormate(kqtime);

            Date date_kq = sdf.parse((kq +"").substring(0, 8));
            // Parsing HHmmss alone yields a time on one fixed day, so time_kq compares by time of
            // day only.
            Date time_kq=sdf_time.parse((kq +"").substring(9));

            // A single digit, so weekday values from 0 to 9 fit and are compared as plain numbers.
            int week_kq=Integer.parseInt((kq +"").substring(8,9));
            if(!TextUtils.isEmpty(mj.sd1)){
                String[] sds= mj.sd1.split(",");

                // 两端都必须是数字，否则抛出异常
                Long.parseLong(sds[0]);
                // A non-numeric end throws into the catch, which returns false without looking at
                // sd2 or sd3.
                Long.parseLong(sds[1]);

                // Each slot is start,end; both ends are cut with the same layout as kq.
                Date date_start = sdf.parse((sds[0]).substring(0, 8));
                Date time_start = sdf_time.parse(sds[0].substring(9));

                Date date_end = sdf.parse((sds[1]).substring(0, 8));
                Date time_end = sdf_time.parse(sds[1].substring(9));

                int week_start=Integer.parseInt((sds[0]).substring(8,9));
                int week_end =Integer.parseInt((sds[1]).substring(8,9));



                // Equal-or-before is the same as not after, so both date bounds are inclusive.
                if ((date_start.compareTo(date_kq)==0 || date_start.before(date_kq))&& (date_kq.compareTo(date_end)==0 || date_kq.before(date_end))) { //当前时间必须大于等于开始时间小于等于结束结束
                    // A plain numeric range: start 1 and end 5 let weekday 3 pass and 6 fail, and
                    // a start above its end can never match.
                    if(week_start<=week_kq && week_kq <=week_end){//星期几
                        // Example: 080000 to 180000 accepts 120000 and also the ends themselves;
                        // this time window is checked separately from the date range.
                        if((time_start.compareTo(time_kq)==0 || time_start.before(time_kq))&& (time_kq.compareTo(time_end)==0 ||time_kq.before(time_end))){//时分秒是否对应
                            return true;
                        }
                    }
                }
            }


            // Second slot, checked only if the first did not grant access, with the same three
            // inclusive tests but no numeric check first.
            if(!TextUtils.isEmpty(mj.sd2)) {
                String[] sds= mj.sd2.split(",");

                Date date_start = sdf.parse((sds[0]).substring(0, 8));
                Date time_start = sdf_time.parse(sds[0].substring(9));

                Date date_end = sdf.parse((sds[1]).substring(0, 8));
                Date time_end = sdf_time.parse(sds[1].substring(9));

                int week_start=Integer.parseInt((sds[0]).substring(8,9));
                int week_end =Integer.parseInt((sds[1]).substring(8,9));
                if ((date_start.compareTo(date_kq)==0 || date_start.before(date_kq))&& (date_kq.compareTo(date_end)==0 || date_kq.before(date_end))) { //当前时间必须大于等于开始时间小于等于结束时间
                    if(week_start<=week_kq && week_kq <=week_end){//星期几
                        if((time_start.compareTo(time_kq)==0 || time_start.before(time_kq))&& (time_kq.compareTo(time_end)==0 ||time_kq.before(time_end))){//时分秒是否对应
                            return true;
                        }
                    }
                }
            }

            // Third and last slot, same tests as the second.
            if(!TextUtils.isEmpty(mj.sd3)) {
                String[] sds= mj.sd3.split(",");

                Date date_start = sdf.parse((sds[0]).substring(0, 8));
                Date time_start = sdf_time.parse(sds[0].substring(9));

                Date date_end = sdf.parse((sds[1]).substring(0, 8));
                Date time_end = sdf_time.parse(sds[1].substring(9));

                int week_start=Integer.parseInt((sds[0]).substring(8,9));
                int week_end =Integer.parseInt((sds[1]).substring(8,9));
                if ((date_start.compareTo(date_kq)==0 || date_start.before(date_kq))&& (date_kq.compareTo(date_end)==0 || date_kq.before(date_end))) { //当前时间必须大于等于开始时间小于等于结束时间
                    if(week_start<=week_kq && week_kq <=week_end){//星期几
                        if((time_start.compareTo(time_kq)==0 || time_start.before(time_kq))&& (time_kq.compareTo(time_end)==0 ||time_kq.before(time_end))){//时分秒是否对应
                            return true;
                        }
                    }
                }
            }

        }catch (Exception e){
            Log.d("哈哈","对比考勤门禁时间出错："+e.toString());
        }
        // Reached when no slot matched, when all slots are empty, or after any parse or index
        // error logged above.
        return false;
    }
}
