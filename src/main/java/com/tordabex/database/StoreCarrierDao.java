/*
 * Keeps carrier rows per store connection in the Stores_Carriers table, reached through the
 * database from StoreDatabaseHelper. Rows go in as ContentValues, come back as code and name pairs
 * filtered by connection, and are removed per connection. Methods are synchronized on this
 * instance only, so separate DAO objects are not ordered against each other.
 */
package com.tordabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordabex.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreCarrierDao {

    Context context;

    public StoreCarrierDao(Context context) {
        this.context = context;
    }


    /* Insert all*/
    public synchronized void insertAll(List<ContentValues> carriers) {
        // With an empty list the database is never opened; otherwise rows are inserted one by one,
        // each as a separate statement.
        if( carriers.size() > 0) {
            SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
            if (sqLiteDatabase != null) {
                for (ContentValues contentValues : carriers) {
                    sqLiteDatabase.insert("Stores_Carriers", null, contentValues);
                }
            }
        }
    }

    /* Get carriers by connection id*/
    public synchronized List<ContentValues> getByConnection(int conn_id) {
        String where = null;
        String [] argsWhere  = null;

        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        List<ContentValues> groupslist = new ArrayList<>();
        // build where clause
        if(conn_id >0) {
            argsWhere = new String[]{String.valueOf(conn_id)};
            where = "conn_id = ?";
        }

        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.query("Stores_Carriers", null, where, argsWhere, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each result keeps just code and name, read as strings.
                        ContentValues item = new ContentValues();
                        item.put("code", cursor.getString(cursor.getColumnIndex("code")));
                        item.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        groupslist.add(item);
                    }
                    while (cursor.moveToNext());
                }
            cursor.close();
            }
        }
        return groupslist;
    }

    /* Delete carriers for connection*/
    public synchronized int deleteByConnection(int connectionId) {
        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        // Returns the number of rows deleted, which is 0 both when no database is available and
        // when the connection had no carriers.
        return sqLiteDatabase != null ? sqLiteDatabase.delete("Stores_Carriers", "conn_id = ?", new String[]{String.valueOf(connectionId)}): 0;
    }
}
