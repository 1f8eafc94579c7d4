/*
 * Stores general key/value data in its own SQLite table, using the same database and the same two
 * TEXT columns as AppConfig. set inserts or updates a row and stores value.toString(); get returns
 * the newest row's value or ""; getAll returns every row as a map.
 */
package com.lanredex;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data配置
 */
public class AppData {
	private static String TableName = "AppData";
	/**
	 * Single shared object created by init() from SDKApp.mContext.
	 */
	private static AppData appdata = null;
	private Context mContext;
	private static ContentValues Fields = null;



	public AppData(Context c) {
		mContext = c;
		Fields = new ContentValues();
		Fields.put("GMKey", "TEXT");
		Fields.put("GMValue", "TEXT");
	}

	public static AppData init() {
		if (appdata == null) {
			appdata = new AppData(SDKApp.mContext);
		}
		return appdata;
	}

	/**
	 * 获取数据库
	 */
	public SqliteBase getDB() {
		return new SqliteBase(mContext, comm.getSqliteDBName(mContext), TableName, Fields);
	}



	/**
	 * 新增配置
	 */
	public boolean set(String key, Object value) {
		// Works as an upsert, like AppConfig.set. value must not be null, because toString() is
		// called on it.
		SqliteBase db = this.getDB();
		if (ExistsKey(key)) {
			ContentValues values = new ContentValues();
			values.put("GMValue", value.toString());
			return db.Update("GMKey=?", new String[] { String.valueOf(key) }, values) > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("GMKey", key);
			values.put("GMValue", value.toString());
			return db.Insert(values) > 0;
		}
	}

	/**
	 * 查询配置
	 */
	public String get(String key) {
		SqliteBase db = this.getDB();
		// 转义单引号，避免拼接到SQL条件时出错
		Map<String, String> rm = db.getOne("GMValue", String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")), "ID Desc");
		// A key with no row gives "" here, as long as getOne returns a map.
		if (rm.get("GMValue")!=null) {
			return rm.get("GMValue");
		} else {
			return "";
		}

	}

	/**
	 * 判断key是否存在
	 */
	private boolean ExistsKey(String key) {
		SqliteBase db = this.getDB();
		return db.Exists(String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")));
	}

	/**
	 * 获取所有对象
	 */
	public Map<String, String> getAll() {
		// If duplicate keys exist, the row listed later in the result decides the map entry.
		SqliteBase db = this.getDB();
		Map<String, String> rm = new HashMap<String, String>();
		List<Map<String, String>> l = db.getList(db.GetFieldsString(), null, null, null);
		for (int i = 0; i < l.size(); i++) {
			rm.put(l.get(i).get("GMKey"), l.get(i).get("GMValue"));
		}
		return rm;
	}
}
