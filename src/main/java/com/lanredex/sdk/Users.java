/*
 * Keeps local records of logged-in accounts in a SQLite table named "Users", going through
 * SqliteBase with a column map built in the constructor. init gives one shared instance built on
 * SDKApp.mContext. Save inserts a record or updates it by UserName and stamps login times. The
 * getters treat the row with the greatest LoginTime as the current login. Every method opens a
 * fresh SqliteBase through getDB, so no database handle is held between calls.
 */
package com.lanredex.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.lanredex.SDKApp;
import com.lanredex.SqliteBase;
import com.lanredex.comm;

import java.util.List;
import java.util.Map;

public class Users {
    private Context mContext;
    /**
     * Lazily created shared instance returned by init; it stays null until the first init call.
     */
    private static Users users = null;
    /**
     * Column name to SQL type map handed to SqliteBase; it is static, so each construction
     * rebuilds it for every instance.
     */
    private static ContentValues Fields;
    private static String TableName = "Users";

    public Users(Context _mContext) {
        mContext = _mContext;
        Fields = new ContentValues();

        Fields.put("UserId", "INTEGER");
        Fields.put("UserSign", "TEXT");
        Fields.put("UserKey", "TEXT");
        Fields.put("UserName", "TEXT");
        Fields.put("Password", "TEXT");
        Fields.put("RegType", "INTEGER");

        Fields.put("FBId", "TEXT");
        Fields.put("FBEmail", "TEXT");
        Fields.put("FBTokenforbusiness", "TEXT");

        Fields.put("RoleId", "TEXT");
        Fields.put("RoleName", "TEXT");
        Fields.put("RoleLevel", "TEXT");

        Fields.put("AddTime", "INTEGER");
        Fields.put("LoginTime", "INTEGER");
    }

    /**
     * Builds the instance on first call only, so later calls return the same object even if
     * SDKApp.mContext has changed.
     */
    public static Users init() {
        if (users == null) {
            users = new Users(SDKApp.mContext);
        }
        return users;
    }

    private SqliteBase getDB() {
        return new SqliteBase(mContext, comm.getSqliteDBName(mContext), TableName, Fields);
    }

    /**
     * Does nothing when _Fields lacks UserName, and it adds the timestamp keys to the caller's
     * ContentValues. A known name only refreshes LoginTime; a new name also gets AddTime, so both
     * hold the same millisecond value on first save.
     */
    public void Save(ContentValues _Fields) {
        if (_Fields.containsKey("UserName")) {
            // Single quotes are doubled so a name such as O'Neil becomes 'O''Neil' inside the SQL
            // literal.
            String condition = String.format("UserName = '%s'", String.valueOf(_Fields.get("UserName")).replace("'", "''"));
            SqliteBase sqliteBase = getDB();
            if (sqliteBase.Exists(condition)) {
                _Fields.put("LoginTime", System.currentTimeMillis());
                sqliteBase.Update("UserName=?", new String[]{String.valueOf(_Fields.get("UserName"))}, _Fields);
            } else {
                _Fields.put("AddTime", System.currentTimeMillis());
                _Fields.put("LoginTime", System.currentTimeMillis());
                sqliteBase.Insert(_Fields);
            }
        }
    }

    /**
     * Writes the role onto the most recently logged-in account; nothing is written when there is
     * no stored user.
     */
    public void SaveRoleInfo(String RoleName, int RoleLevel) {
        Map<String, String> user = getCurrentLogin("");

        if (user != null && user.size() > 0) {
            ContentValues _Fields = new ContentValues();
            _Fields.put("RoleName", RoleName);
            _Fields.put("RoleLevel", RoleLevel);
            getDB().Update("UserName=?", new String[]{String.valueOf(user.get("UserName"))}, _Fields);
        }
    }

    /**
     * Returns the single row with the latest LoginTime that matches condition; null becomes "",
     * which applies no filter.
     */
    public Map<String, String> getCurrentLogin(String condition) {
        if (condition == null) condition = "";
        SqliteBase sqLiteBase = getDB();
        return sqLiteBase.getOne(sqLiteBase.GetFieldsString(), condition, "LoginTime Desc");
    }

    /**
     * Returns 0 when there is no row or UserId is empty; a non-numeric UserId makes Long.parseLong
     * throw NumberFormatException.
     */
    public long getLoginUserId() {
        long ret = 0;
        Map<String, String> row = getCurrentLogin("");
        if (row != null && row.size() > 0) {
            String userid = row.get("UserId");
            if (userid != null && !userid.equals("") && userid.length() != 0) {
                ret = Long.parseLong(userid);
            }
        }
        return ret;
    }

    public String getLoginUserName() {
        String ret = "";
        Map<String, String> row = getCurrentLogin("");
        if (row != null && row.size() > 0) {
            String UserName = row.get("UserName");
            if (UserName != null) {
                ret = UserName;
            }
        }
        return ret;
    }

    public String getLoginUserKey() {
        String ret = "";
        Map<String, String> row = getCurrentLogin("1=1");
        if (row != null && row.size() > 0) {
            String userKey = row.get("UserKey");
            if (userKey != null) {
                ret = userKey;
            }
        }
        return ret;
    }

    /**
     * A RegType of 0 or less lists every type; _count goes to getList as a string, for example 5
     * becomes "5".
     */
    public List<Map<String, String>> getUserList(int RegType, int _count) {
        String condition = "";
        if (RegType > 0) {
            condition = " RegType=" + RegType + " ";
        }

        SqliteBase sqLiteBase = getDB();
        return sqLiteBase.getList(sqLiteBase.GetFieldsString(), condition, "LoginTime Desc", _count + "");
    }

    //根据用户名获取UserKey
    String GetUserKey(String UserName) {
        // Picks the newest inserted row for the name by ordering on ID descending, unlike the
        // getters, which order on LoginTime.
        Map<String, String> row = getDB().getOne("UserKey", String.format("UserName='%s'", String.valueOf(UserName).replace("'", "''")), "ID Desc");
        return row.get("UserKey");
    }

    //根据用户名删除登录记录
    public boolean deleteUserLogin(String UserName) {
        SqliteBase sqLiteBase = getDB();
        boolean flag = false;
        // A null or empty name returns false before any delete is attempted.
        if (UserName == null || UserName == "" || UserName.length() == 0) {
            return flag;
        }

        // true only when at least one row was deleted.
        if (sqLiteBase.Delete("UserName=?", new String[]{UserName}) != 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Blanks the stored password but keeps the account row, so it still appears in getUserList.
     */
    public void RemovePassword(String UserName) {
        SqliteBase sqLiteBase = getDB();

        ContentValues contentValues = new ContentValues();
        contentValues.put("Password", "");
        sqLiteBase.Update("UserName=?", new String[]{UserName}, contentValues);
    }
}
