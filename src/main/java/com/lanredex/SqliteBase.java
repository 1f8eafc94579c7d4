/*
 * Wraps one table in one private SQLite database file. The constructor takes a ContentValues
 * mapping column names to SQL type text and creates the table, with an added autoincrement ID key,
 * if sqlite_master lacks it. Every method opens its own connection through Open and closes it in
 * finally, so nothing is held between calls. Reads return rows as maps of column name to string,
 * with SQL NULL turned into empty text. Some methods bind values as parameters; others splice
 * caller-written SQL conditions straight into the statement.
 */
package com.lanredex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteBase {

    private String DATABASE_NAME = "";
    public String DATABASE_TABLE = "";

    private Context mContext;
    /**
     * Column name to type text, such as name to TEXT; still read by GetFieldsString after the
     * table exists.
     */
    private ContentValues Fields;

    /**
     * Creating the table here lets every other method assume it exists; an existing table is never
     * altered to match pFields.
     */
    public SqliteBase(Context pContext, String SqliteName, String TableName, ContentValues pFields) {
        mContext = pContext;
        DATABASE_NAME = SqliteName;
        DATABASE_TABLE = TableName;
        Fields = pFields;

        if (!isTableExists(DATABASE_TABLE))
            CreateTable(Fields);
    }

    /**
     * Opens a new connection on each call, so the caller must close it, as every method here does.
     */
    public SQLiteDatabase Open() {
        //返回数据操作类
        return mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * Builds a select list that starts with ID: Fields name and age give "ID,name,age", in the key
     * order of the ContentValues set, and the final substring drops the trailing comma.
     */
    public String GetFieldsString() {
        StringBuilder pFieldNames = new StringBuilder();
        pFieldNames.append("ID,");
        for (String key : Fields.keySet()) {
            if (!key.isEmpty()) {
                pFieldNames.append(String.format("%s,", key));
            }
        }
        String sql = pFieldNames.toString();
        return sql.substring(0, sql.length() - 1);
    }

    //检查数据库中是否存在指定表
    public boolean isTableExists(String tableName) {
        boolean isTableExist = false;

        SQLiteDatabase DB = Open();
        try {
            // The table name is bound as a parameter, so no quoting is needed.
            Cursor cursor = DB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    isTableExist = true;
                }
                cursor.close();

            }
        } finally {
            DB.close();
        }
        return isTableExist;
    }

    public void CreateTable(ContentValues Fields) {
        SQLiteDatabase DB = Open();

        try {
            //创建表字段
            String sql = "", temp;
            String tempFields = "";

            // ID is always added here, which is why keys equal to id in any letter case are
            // skipped below.
            sql = String.format("CREATE TABLE %s (ID INTEGER PRIMARY KEY AUTOINCREMENT,", DATABASE_TABLE);

            for (String key : Fields.keySet()) {
                temp = Fields.get(key).toString();
                // Empty keys or types are skipped too; if nothing remains, tempFields is empty and
                // the substring below throws.
                if (key.toLowerCase().equals("id") || key.isEmpty() || temp.isEmpty())
                    continue;

                tempFields += String.format("%s %s,", key, temp);

            }
            // Example: Fields name to TEXT and table T give "CREATE TABLE T (ID INTEGER PRIMARY
            // KEY AUTOINCREMENT,name TEXT )".
            sql += String.format("%s )", tempFields.substring(0, tempFields.length() - 1));
            DB.execSQL(sql);
       } finally {
            DB.close();
        }
    }

    public long Insert(ContentValues value) {

        // Empty values return 0 without opening the database; otherwise the result is the row id
        // from SQLiteDatabase.insert, or -1 on failure.
        if (value.size() <= 0) return 0;
        long lResult = 0;

        SQLiteDatabase DB = Open();
        try {
            lResult = DB.insert(DATABASE_TABLE, null, value);
        } finally {
            DB.close();
        }
        return lResult;
    }

    public boolean Delete(int id) {
        int Result = 0;

        SQLiteDatabase DB = Open();
        try {
            String[] wherePara = {String.valueOf(id)};
            Result = DB.delete(DATABASE_TABLE, "ID=?", wherePara);
        } finally {
            DB.close();
        }

        return Result > 0;
    }

    /**
     * The where text goes into the statement verbatim, so it must be complete, correctly quoted
     * SQL; no row count is returned.
     */
    public void Delete(String where) {

        SQLiteDatabase pDB = Open();
        try {
            String sql = String.format("Delete from %s where %s", DATABASE_TABLE, where);

            pDB.execSQL(sql);
        } finally {
            pDB.close();
        }

    }

    public int Delete(String whereClause, String[] where) {
        SQLiteDatabase DB = Open();
        try {
            return DB.delete(DATABASE_TABLE, whereClause, where);
        } finally {
            DB.close();
        }
    }

    public boolean Update(int id, ContentValues value) {
        int Result = 0;

        // Autoincrement ids start at 1, so 0 names no row and is rejected without a query.
        if (id == 0) return false;
        if (value.size() == 0) return false;

        SQLiteDatabase DB = Open();
        try {
            String[] wherePara = {String.valueOf(id)};
            Result = DB.update(DATABASE_TABLE, value, "ID=?", wherePara);
        } finally {
            DB.close();
        }

        return Result > 0;
    }

    /**
     * where must hold exactly one ? placeholder, bound to whereValue; returns the number of rows
     * changed, or 0 when any input is empty.
     */
    public int Update(String where, String whereValue, ContentValues value) {
        if (where == null || where.length() == 0) return 0;

        if (whereValue == null || whereValue.length() == 0) return 0;


        if (value.size() == 0) return 0;

        SQLiteDatabase DB = Open();

        try {
            String[] wherePara = {whereValue};
            return DB.update(DATABASE_TABLE, value, where, wherePara);
        } finally {
            DB.close();
        }

    }

    public int Update(String where, String[] whereValue, ContentValues value) {
        if (where == null || where.length() == 0) return 0;

        if (whereValue == null || whereValue.length == 0) return 0;

        if (value.size() == 0) return 0;

        SQLiteDatabase DB = Open();

        try {
            return DB.update(DATABASE_TABLE, value, where, whereValue);
        } finally {
            DB.close();
        }

    }

    /**
     * fieldslist is comma separated and the query is limited to one row; an empty map means no
     * match. The where text is not parameterized.
     */
    public Map<String, String> getOne(String fieldslist, String where, String order) {

        SQLiteDatabase pDB = Open();
        Map<String, String> Result = new HashMap<>();

        Cursor cursor = null;
        try {
            String[] columns = fieldslist.split(",");
            cursor = pDB.query(DATABASE_TABLE, columns, where, null, null, null, order, "1");
            if (cursor == null || !cursor.moveToFirst())
                return Result;

            String fieldValue;
            String[] pColumnName = cursor.getColumnNames();

            for (String mColumnName : pColumnName) {
                fieldValue = cursor.getString(cursor.getColumnIndex(mColumnName));
                // getString gives null for SQL NULL, and storing empty text instead keeps every
                // value in the map non-null.
                if (fieldValue == null) fieldValue = "";
                Result.put(mColumnName, fieldValue);
            }
        } finally {
            if (cursor != null) cursor.close();
            pDB.close();
        }

        return Result;
    }

    public List<Map<String, String>> getList(String fieldslist, String where, String order, String limit) {

        SQLiteDatabase pDB = Open();
        List<Map<String, String>> Result = new ArrayList<>();

        Cursor cursor = null;
        try {
            String[] columns = fieldslist.split(",");
            // limit is passed through as text, such as "10" or "5,10"; null means no limit.
            cursor = pDB.query(DATABASE_TABLE, columns, where, null, null, null, order, limit);
            if (cursor == null)
                return Result;

            String[] pColumnName = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> pItem = new HashMap<>();
                for (String mColumnName : pColumnName) {
                    String fieldValue = cursor.getString(cursor.getColumnIndex(mColumnName));
                    if (fieldValue == null) fieldValue = "";
                    pItem.put(mColumnName, fieldValue);
                }
                Result.add(pItem);
            }
            cursor.close();
        } finally {
            pDB.close();
        }

        return Result;
    }

    public boolean Exists(String sWhere) {
        int Result;
        boolean ResultBool = false;
        SQLiteDatabase pDB = Open();
        Cursor cursor = null;
        try {
            // Count(id) matches the ID column because SQLite names are case-insensitive; sWhere is
            // spliced in raw and must not be empty.
            String Ssql = String.format("Select Count(id) From %s Where %s", DATABASE_TABLE, sWhere);
            cursor = pDB.rawQuery(Ssql, null);
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    Result = cursor.getInt(0);
                    if (Result > 0) ResultBool = true;
                }
                cursor.close();
            }
        } finally {
            pDB.close();
        }

        return ResultBool;
    }

    //数据条数
    public int Count(String sWhere) {
        int Result = 0;
        // Every row has an ID of at least 1, so the default ID>0 counts the whole table.
        if (sWhere == null || sWhere.length() == 0)
            sWhere = "ID>0";

        SQLiteDatabase pDB = Open();
        Cursor cursor = null;
        try {
            String Ssql = String.format("Select Count(id) From %s Where %s", DATABASE_TABLE, sWhere);
            cursor = pDB.rawQuery(Ssql, null);
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    Result = cursor.getInt(0);
                }
                cursor.close();
            }
        } finally {
            pDB.close();
        }

        return Result;
    }
}
