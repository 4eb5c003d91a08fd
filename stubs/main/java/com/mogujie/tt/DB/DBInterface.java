/*
 * Plain stand-in for the TeamTalk IM client's local database (the IM client is not rebuilt): the
 * users of a login id kept in the SQLite database "tt_<loginId>.db", table UserInfo, one row per id.
 */
package com.mogujie.tt.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mogujie.tt.DB.entity.UserEntity;

import java.util.List;

/**
 * A single shared instance holds one open helper. Calling initDbHelp with a new login id closes
 * the previous database first. initDbHelp must run before batchInsertOrUpdateUser, which writes
 * the whole list in one transaction, so a failure part way through leaves none of it stored.
 */
public class DBInterface {

    private static final DBInterface INSTANCE = new DBInterface();
    private SQLiteOpenHelper openHelper;
    private int loginId;

    public static DBInterface instance() {
        return INSTANCE;
    }

    /** Opens the database of this login id. */
    public synchronized void initDbHelp(Context context, int loginId) {
        if (openHelper != null && this.loginId == loginId) {
            return;
        }
        if (openHelper != null) {
            openHelper.close();
        }
        this.loginId = loginId;
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), "tt_" + loginId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE UserInfo (id INTEGER PRIMARY KEY, peerId INTEGER, gender INTEGER,"
                        + " mainName TEXT, pinyinName TEXT, realName TEXT, avatar TEXT, phone TEXT, email TEXT,"
                        + " departmentId INTEGER, status INTEGER, created INTEGER, updated INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Adds the users, replacing those already kept under the same id. */
    public synchronized void batchInsertOrUpdateUser(List<UserEntity> users) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserEntity user : users) {
                ContentValues values = new ContentValues();
                values.put("id", user.getId());
                values.put("peerId", user.getPeerId());
                values.put("gender", user.getGender());
                values.put("mainName", user.getMainName());
                values.put("pinyinName", user.getPinyinName());
                values.put("realName", user.getRealName());
                values.put("avatar", user.getAvatar());
                values.put("phone", user.getPhone());
                values.put("email", user.getEmail());
                values.put("departmentId", user.getDepartmentId());
                values.put("status", user.getStatus());
                values.put("created", user.getCreated());
                values.put("updated", user.getUpdated());
                db.insertWithOnConflict("UserInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
