/*
 * Manages order status rows per store connection in the Store_Statuses table of the database from
 * StoreDatabaseHelper. Besides inserting, listing code and name pairs and deleting by connection,
 * it can tell whether a connection already has any stored statuses. All methods are synchronized
 * on the DAO instance, so only calls through the same object are serialized.
 */
package com.tordabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordabex.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreStatusDao {

    private Context    context;

    public StoreStatusDao(Context context) {
        this.context = context;
    }

    /* Insert all*/
    public synchronized void insertAll(List<ContentValues> statuses) {

        // Skips opening the database when the list is empty; otherwise inserts each status as a
        // separate statement without a transaction.
        if( statuses.size() > 0) {
            SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
            if (sqLiteDatabase != null) {
                for (ContentValues contentValues : statuses) {
                    sqLiteDatabase.insert("Store_Statuses", null, contentValues);
                }
            }
        }
    }

    /* Delete statuses for connection*/
    public synchronized int deleteByConnection(int connectionId) {
        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        return sqLiteDatabase != null ? sqLiteDatabase.delete("Store_Statuses", "conn_id = ?", new String[]{String.valueOf(connectionId)}): 0;
    }

    /* Get statuses by connection id*/
    public synchronized List<ContentValues> getByConnection(int conn_id) {
        String where = null;
        String [] argsWhere  = null;

        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getReadableDatabase();

        List<ContentValues> list = new ArrayList<>();
        // build where clause
        if(conn_id > -1) {
            argsWhere = new String[]{String.valueOf(conn_id)};
            where = "conn_id = ?";
        }

        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.query("Store_Statuses", null, where, argsWhere, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Only code and name are copied into each returned row.
                        ContentValues item = new ContentValues();
                        item.put("code", cursor.getString(cursor.getColumnIndex("code")));
                        item.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        list.add(item);
                    }
                    while (cursor.moveToNext());
                }
            cursor.close();
            }
        }
        return list;
    }

    public synchronized boolean hasConnection(int connId) {
        // Ids of zero or below are reported as having no statuses without touching the database.
        if(connId <= 0) {
            return false;
        }

        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        if (sqLiteDatabase == null) {
            return false;
        }
        // Full rows are queried only to count them, so one matching row is enough to return true.
        Cursor cursor = sqLiteDatabase.query("Store_Statuses", null, "conn_id = ?", new String[]{String.valueOf(connId)}, null, null, null);
        if (cursor == null) {
            return false;
        }
        // The cursor is closed on both paths before returning, whether rows were found or not.
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
