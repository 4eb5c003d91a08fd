/*
 * Plain stand-in for the TeamTalk IM client's system settings (the IM client is not rebuilt): string
 * settings such as the login server address, in SharedPreferences.
 */
package com.mogujie.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemConfigSp {

    public enum SysCfgDimension {
        LOGINSERVER
    }

    private static final String FILE_NAME = "systemconfig.ini";
    private static final SystemConfigSp INSTANCE = new SystemConfigSp();

    private SharedPreferences sharedPreferences;

    public static SystemConfigSp instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getStrConfig(SysCfgDimension dimension) {
        return sharedPreferences.getString(dimension.name(), null);
    }

    public void setStrConfig(SysCfgDimension dimension, String value) {
        sharedPreferences.edit().putString(dimension.name(), value).commit();
    }
}
