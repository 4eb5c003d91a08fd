/*
 * Reacts to three broadcast actions. After device boot it starts the background service. On the
 * offline-message action it opens the table screen. On a connectivity change it records in a
 * shared application flag whether an active network is available. Each action is compared
 * separately against the incoming intent's action.
 */
package com.Calvibex.Leader.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.activitys.TableActivity;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch below calls equals on the action, so a missing or empty action ends the
        // handling here.
        if (intent.getAction() == null || intent.getAction().equals(""))
            return;
        //开机启动
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Log.i("BootReceiver", "收到开机广播");
            SharedPreferences sharedPre = context.getSharedPreferences("activitys.LoginActivity", Context.MODE_PRIVATE);
            String sid = sharedPre.getString("sid", "");
            if (sid != null) {
                // 启动后台服务
                Intent intents = new Intent("com.Calvibex.Leader.services.BackgroundServices")
                        .setPackage("com.Calvibex.Leader");
                // The intent names this app's package, so the implicit service action resolves
                // only inside the app.
                context.startService(intents);
            }
        }
        if (intent.getAction().equals("HaveOutLineMessage")) {
            Log.i("BootReceiver", "启动activity");
            Intent intentM = new Intent(context, TableActivity.class);
            intentM.setAction(intent.getAction());
            // A receiver's context is not an activity, so starting an activity from it needs the
            // new-task flag.
            intentM.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentM);
        }

        // 网络状态
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.i(getClass().getSimpleName(),"resultdata" + getResultData());

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Online only when an active network exists and reports itself available; with no
            // active network the flag is cleared.
            if (networkInfo != null && networkInfo.isAvailable()) {// 有网络
                Log.i(getClass().getSimpleName(),"resultdata" + networkInfo);
                CalviBexApp.isConnet = true;
            }else {
                CalviBexApp.isConnet = false;
            }

        }
    }
}
