/*
 * Stores purchase orders in a SQLite table named "OrderData", using the same SqliteBase pattern as
 * the user records. startListener inserts an order with Status 0; PurchaseSuccess sets Status 1
 * and records the store data for the same OrderSN. clear drops Status 0 rows, while
 * checkAbnormalOrder and AbnormalOrder find Status 1 rows that are still kept. USE, AddhandleCount
 * and Remove then update or delete a row by OrderSN.
 */
package com.lanredex.tools;

import android.content.ContentValues;
import android.content.Context;

import com.lanredex.SDKApp;
import com.lanredex.SqliteBase;
import com.lanredex.comm;

import java.util.Map;

public class Comm_Order {
    private Context mContext;

    public Comm_Order(Context _mContext) {
        mContext = _mContext;

        Fields = new ContentValues();
        Fields.put("UserId", "TEXT");
        // startListener writes 0 and PurchaseSuccess writes 1.
        Fields.put("Status", "INTEGER");//0  1
        // 0 on insert; USE sets it to 1.
        Fields.put("USE", "INTEGER");//0  1
        Fields.put("ItemCode", "TEXT");
        Fields.put("OrderSN", "TEXT");
        Fields.put("GameOrderSN", "TEXT");

        Fields.put("ChannelOrderSN", "TEXT");
        Fields.put("VerifyJSON", "TEXT");
        Fields.put("PurchaseToken", "TEXT");

        Fields.put("ServerId", "TEXT");
        Fields.put("RoleId", "TEXT");
        Fields.put("RoleName", "TEXT");
        Fields.put("RoleLevel", "TEXT");
        // Counter raised by AddhandleCount; it starts at 0.
        Fields.put("handleCount", "INTEGER");

        Fields.put("AddTime", "INTEGER");
    }

    private static Comm_Order _this = null;

    /**
     * Lazy single instance on SDKApp.mContext, built on first call only.
     */
    public static Comm_Order init() {
        if (_this == null) {
            _this = new Comm_Order(SDKApp.mContext);
        }
        return _this;
    }

    private static ContentValues Fields;
    private static String TableName = "OrderData";

    public SqliteBase getDB() {
        return new SqliteBase(mContext, comm.getSqliteDBName(mContext), TableName, Fields);
    }

    //清除Status=0的订单
    public void clear() {
        SqliteBase db = getDB();
        String where = "Status=0";
        // Removes every order still at Status 0, meaning no PurchaseSuccess was recorded for it.
        db.Delete(where);
    }

    //检测是否有异常订单
    public int checkAbnormalOrder() {
        SqliteBase db = getDB();
        String where = "Status=1";
        return db.Count(where);
    }

    //获取异常订单
    public Map<String, String> AbnormalOrder(int ID) {
        SqliteBase db = getDB();
        // Returns the Status 1 row with the smallest ID that is at least ID, so passing the last
        // row's ID plus 1 walks through them in order.
        String where = "Status=1 And ID>=" + ID;
        return db.getOne(db.GetFieldsString(), where, "ID");
    }

    /**
     * Starts the order at Status 0 and USE 0 with empty store fields, and returns the value from
     * Insert.
     */
    public long startListener(String UserId, String ItemCode, String OrderSN, String GameOrderSN, String ServerId, String RoleId, String RoleName, int RoleLevel) {
        SqliteBase db = getDB();

        ContentValues cv = new ContentValues();
        cv.put("UserId", UserId);
        cv.put("Status", 0);

        cv.put("USE", 0);

        cv.put("ItemCode", ItemCode);
        cv.put("OrderSN", OrderSN);
        cv.put("GameOrderSN", GameOrderSN);

        cv.put("ChannelOrderSN", "");
        cv.put("VerifyJSON", "");
        cv.put("PurchaseToken", "");

        cv.put("ServerId", ServerId);
        cv.put("RoleId", RoleId);
        cv.put("RoleName", RoleName);
        cv.put("RoleLevel", RoleLevel);
        cv.put("handleCount", 0);

        cv.put("AddTime", comm.getUTCTimeStamp());
        return db.Insert(cv);
    }

    public long PurchaseSuccess(String OrderSN, String ChannelOrderSN, String VerifyJSON, String PurchaseToken) {
        SqliteBase db = getDB();
        String where = "OrderSN=?";
        String[] whereArgs = new String[]{OrderSN};

        ContentValues cv = new ContentValues();
        cv.put("ChannelOrderSN", ChannelOrderSN);
        cv.put("VerifyJSON", VerifyJSON);
        cv.put("PurchaseToken", PurchaseToken);
        cv.put("Status", 1);
        // Returns Update's result; a value of 0 can mean no order had that OrderSN.
        return db.Update(where, whereArgs, cv);
    }

    public int Remove(String OrderSN) {
        SqliteBase db = getDB();
        String where = "OrderSN=?";
        String[] whereArgs = new String[]{OrderSN};
        return db.Delete(where, whereArgs);
    }

    public long USE(String OrderSN) {
        SqliteBase db = getDB();
        String where = "OrderSN=?";
        String[] whereArgs = new String[]{OrderSN};
        ContentValues cv = new ContentValues();
        cv.put("USE", 1);
        return db.Update(where, whereArgs, cv);
    }

    /**
     * Reads the current counter and writes it plus one, for example 2 becomes 3. It does nothing
     * when no row matches, and a non-numeric stored value makes Integer.valueOf throw.
     */
    public void AddhandleCount(final String OrderSN) {
        SqliteBase db = getDB();
        String where = "OrderSN='" + String.valueOf(OrderSN).replace("'", "''") + "'";

        Map<String, String> row = db.getOne("handleCount", where, "ID");
        if (null != row && row.size() != 0) {
            AddhandleCount(OrderSN, Integer.valueOf(row.get("handleCount")) + 1);
        }
    }

    /**
     * Overwrites the counter with the given value rather than adding to it.
     */
    public void AddhandleCount(final String OrderSN, int handleCount){
        SqliteBase db = getDB();
        String where = "OrderSN=?";
        String[] whereArgs = new String[]{OrderSN};
        ContentValues cv = new ContentValues();
        cv.put("handleCount", handleCount);
        db.Update(where, whereArgs, cv);
    }

    /**
     * Returns "" when no order matches; if several rows share the OrderSN, the one with the lowest
     * ID wins.
     */
    public String getPurchaseToken(final String OrderSN){
        String PurchaseToken = "";
        SqliteBase db = getDB();
        String where = "OrderSN='" + String.valueOf(OrderSN).replace("'", "''") + "'";
        Map<String, String> row = db.getOne("PurchaseToken", where, "ID");
        if(null!=row && row.size()!=0)
        {
            PurchaseToken =  row.get("PurchaseToken").toString();
        }
        return PurchaseToken;
    }
}
