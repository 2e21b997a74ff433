/*
 * Stores and reads currency rows per store connection in the Currencies table of the database from
 * StoreDatabaseHelper. Callers insert ContentValues rows, read back code and name pairs for a
 * connection, and delete all rows of a connection. Every method is synchronized on the DAO
 * instance, so this orders only calls made through the same object.
 */
package com.tordabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordabex.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CurrencyDao {

    private Context context;

    public CurrencyDao(Context context) {
        this.context = context;
    }

    /* Insert all*/
    public synchronized void insertAll(List<ContentValues> currencies) {
        // An empty list returns without opening the database; each row is inserted as its own
        // statement, with no transaction around the loop.
        if (currencies.size() > 0) {
            SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
            if (sqLiteDatabase != null) {
                for (ContentValues contentValues : currencies) {
                    sqLiteDatabase.insert("Currencies", null, contentValues);
                }
            }
        }
    }

    /* Get currencies by connection id*/
    public synchronized List<ContentValues> getByConnection(int conn_id) {
        String where = null;
        String [] argsWhere  = null;

        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getReadableDatabase();

        List<ContentValues> list = new ArrayList<>();
        // build where clause
        if(conn_id >0) {
            argsWhere = new String[]{String.valueOf(conn_id)};
            where = "conn_id = ?";
        }

        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.query("Currencies", null, where, argsWhere, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Only the code and name columns are copied into each result; other
                        // columns of the row are dropped.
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

    /* Delete currencies for connection*/
    public synchronized int deleteByConnection(int connectionId) {
        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        return sqLiteDatabase != null ? sqLiteDatabase.delete("Currencies", "conn_id = ?", new String[]{String.valueOf(connectionId)}): 0;
    }
}
