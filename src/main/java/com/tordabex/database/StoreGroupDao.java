/*
 * Saves and loads store group rows per store connection in the Store_Groups table of the database
 * from StoreDatabaseHelper. Insertion takes ready ContentValues rows, reading returns group id,
 * name and website for one connection or for all, and deletion clears one connection. Every method
 * locks the DAO instance, so calls through one object run one at a time.
 */
package com.tordabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordabex.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreGroupDao {

    private Context context;

    public StoreGroupDao(Context context) {
        this.context = context;
    }

    /* Insert all*/
    public synchronized void insertAll(List<ContentValues> groups) {
        // Nothing is opened for an empty list; each group becomes its own insert statement with no
        // wrapping transaction.
        if (groups.size() > 0) {
            SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
            if (sqLiteDatabase != null) {
                for (ContentValues contentValues : groups) {
                    sqLiteDatabase.insert("Store_Groups", null, contentValues);
                }
            }
        }
    }

    /* Get Store groups by connection id*/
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
            Cursor cursor = sqLiteDatabase.query("Store_Groups", null, where, argsWhere, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // group_id and website are read as strings, so a numeric group id comes
                        // back as text.
                        ContentValues item = new ContentValues();
                        item.put("group_id",  cursor.getString(cursor.getColumnIndex("group_id")));
                        item.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        item.put("website",  cursor.getString(cursor.getColumnIndex("website")));
                        groupslist.add(item);
                    }
                    while (cursor.moveToNext());
                }
            cursor.close();
            }
        }
        return groupslist;
    }

    /* Delete Store groups for connection*/
    public synchronized int deleteByConnection(int connectionId) {
        SQLiteDatabase sqLiteDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        // The return value counts deleted rows, and is 0 if the database could not be opened.
        return sqLiteDatabase != null ? sqLiteDatabase.delete("Store_Groups", "conn_id = ?", new String[]{String.valueOf(connectionId)}): 0;
    }
}
