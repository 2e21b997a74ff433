/*
 * Reads and writes rows of the SQLite "Stores" table, each holding one store connection, and
 * converts them between cursor rows, string maps and ConnectionConfig objects. Every query or
 * write first gets a database from StoreDatabaseHelper.getInstance(context); when that database is
 * null it does nothing or returns an empty or default result. Lookups by id or by connection_uid
 * go through a private query that builds a column-to-string map, and a loader turns that map into
 * a ConnectionConfig. Writes go the other way, through toContentValues or the narrower
 * toPartialValues. All instance methods are synchronized on the DAO instance, so calls through one
 * instance run one at a time, but separate instances do not block each other.
 */
package com.tordabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.ConnectionEntry;
import com.tordabex.util.ResponseParser;
import com.tordabex.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreDao {

    /**
     * Kept only to look up the database helper again on each call; no database handle is cached in
     * this object.
     */
    private Context context;

    public StoreDao(Context context) {
        this.context = context;
    }

    public synchronized void close() {
        StoreDatabaseHelper.getInstance(context).migrateLegacyDatabase();
    }

    /**
     * Returns the raw column-to-string map of one row. A storeId of zero or less gives an empty
     * map, because queryStoreMapById gets no limit to fall back on.
     */
    public synchronized HashMap<String, String> getStoreMapById(int storeId) {
        return queryStoreMapById(storeId, null);
    }

    /**
     * Returns null when no row has this id or when storeId is zero or less, because loadStoreById
     * gets an empty map in both cases.
     */
    public synchronized ConnectionConfig getStoreById(int storeId) {
        return loadStoreById(storeId, null);
    }

    /**
     * Builds light list entries from only the id, store_title and store_url columns, ordered by
     * id. It returns null when the database is null, but an empty list when the query itself
     * throws, so callers must handle both results.
     */
    public synchronized ArrayList<ConnectionEntry> getStoreList() {
        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        ArrayList<ConnectionEntry> stores = new ArrayList<>();

        if (database == null) {
            return null;
        }

        Cursor cursor;
        try {
            // Any exception from the query is swallowed here and the caller gets the empty list
            // built so far.
            cursor = database.query("Stores", null, null, null, null, null, "id");
        } catch (Exception exception) {
            return stores;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String storeId = cursor.getString(cursor.getColumnIndex("id"));
                    String storeTitle = cursor.getString(cursor.getColumnIndex("store_title"));
                    String storeUrl = cursor.getString(cursor.getColumnIndex("store_url"));

                    if (storeTitle != null) {
                        // Turns a stored backslash-apostrophe pair back into a plain apostrophe,
                        // e.g. Bob\'s becomes Bob's; a null title becomes "" so ConnectionEntry
                        // always gets a string.
                        storeTitle = storeTitle.replace("\\'", "'");
                    } else {
                        storeTitle = "";
                    }

                    stores.add(new ConnectionEntry(ResponseParser.toInt(storeId), storeTitle, storeUrl));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return stores;
    }

    /**
     * Passing id 0 with limit "1" leaves queryStoreMapById with no id filter, so it returns the
     * single row with the lowest id, or null if the table is empty.
     */
    public synchronized ConnectionConfig getFirstStore() {
        return loadStoreById(0, "1");
    }

    /**
     * Writes back only the session key, module version and cart version for the row whose id is
     * config.connectionId. It does nothing for an id of zero or less, and it sets a null
     * sessionKey on the caller's object to "" before saving it.
     */
    public synchronized void updateSession(ConnectionConfig usersData) {
        if (usersData.connectionId <= 0) {
            return;
        }

        if (usersData.sessionKey == null) {
            usersData.sessionKey = "";
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("session_key", usersData.sessionKey);
        contentValues.put("module_version", usersData.versionCode);
        contentValues.put("cart_version", usersData.getAppVersion());

        SQLiteDatabase writableDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        if (writableDatabase != null) {
            writableDatabase.update("Stores", contentValues, "id = ?", new String[]{usersData.connectionId + ""});
        }
    }

    /**
     * Shared reader behind getStoreMapById and getFirstStore. With storeId > 0 it filters on id;
     * with storeId <= 0 it needs a non-null limit and then takes the first rows ordered by id.
     * Each row overwrites the same map, so if several rows match, the last one read is what the
     * caller gets.
     */
    private synchronized HashMap<String, String> queryStoreMapById(int storeId, String limit) {
        HashMap<String, String> full_store = new HashMap<>();
        // Stops an unfiltered and unlimited read of the whole table; with no id and no limit the
        // caller gets an empty map.
        if (storeId <= 0 && limit == null) {
            return full_store;
        }

        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        String selection = null;
        String[] selectionArgs = null;
        if (storeId > 0) {
            selectionArgs = new String[]{String.valueOf(storeId)};
            selection = "id = ?";
        }

        if (database != null) {
            // The limit argument goes straight into the LIMIT clause; getFirstStore passes "1",
            // and other callers pass null for no limit.
            Cursor cursor = database.query("Stores", null, selection, selectionArgs, null, null, "id", limit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String storeTitle = "";
                        // The five columns checked with getColumnIndex > -1 may be absent from the
                        // table, so each falls back to a default: "" for title, colors, currency
                        // and session key, and "-1" for the group id. The unchecked columns below
                        // must exist.
                        if (cursor.getColumnIndex("store_title") > -1) {
                            storeTitle = cursor.getString(cursor.getColumnIndex("store_title"));
                            if (storeTitle == null) {
                                storeTitle = "";
                            }

                            storeTitle = storeTitle.replace("\\'", "'");
                        }

                        String statusColors = "";
                        if (cursor.getColumnIndex("status_colors") > -1) {
                            statusColors = cursor.getString(cursor.getColumnIndex("status_colors"));
                            if (statusColors == null) {
                                statusColors = "";
                            }

                            // Same unescaping as store_title: a stored \' becomes '.
                            statusColors = statusColors.replace("\\'", "'");
                        }

                        String currency = "";
                        if (cursor.getColumnIndex("currency") > -1) {
                            currency = cursor.getString(cursor.getColumnIndex("currency"));
                            if (currency == null) {
                                currency = "";
                            }
                        }

                        String storeGroupId = "-1";
                        if (cursor.getColumnIndex("store_group_id") > -1) {
                            storeGroupId = cursor.getString(cursor.getColumnIndex("store_group_id"));
                            if (storeGroupId == null) {
                                storeGroupId = "-1";
                            }
                        }

                        String sessionKey = "";
                        if (cursor.getColumnIndex("session_key") > -1) {
                            // Unlike the other guarded columns, a NULL session_key is stored in
                            // the map as null, not replaced with "".
                            sessionKey = cursor.getString(cursor.getColumnIndex("session_key"));
                        }

                        full_store.put("store_id", cursor.getString(cursor.getColumnIndex("id")));
                        full_store.put("store_title", storeTitle);
                        // store_url must not be NULL, because all spaces are stripped from it with
                        // replace; e.g. "shop .example" becomes "shop.example".
                        String cleanedStoreUrl = cursor.getString(cursor.getColumnIndex("store_url")).replace(" ", "");
                        full_store.put("connection_uid", cursor.getString(cursor.getColumnIndex("connection_uid")));
                        full_store.put("store_url", cleanedStoreUrl);
                        full_store.put("username", cursor.getString(cursor.getColumnIndex("username")));
                        full_store.put("userpass", cursor.getString(cursor.getColumnIndex("userpass")));
                        full_store.put("ask_pass", cursor.getString(cursor.getColumnIndex("ask_pass")));
                        full_store.put("get_title", cursor.getString(cursor.getColumnIndex("get_title")));
                        full_store.put("order_statuses", cursor.getString(cursor.getColumnIndex("order_statuses")));
                        full_store.put("store_group_id", storeGroupId);
                        full_store.put("currency", currency);
                        full_store.put("status_colors", statusColors);
                        full_store.put("session_key", sessionKey);
                        full_store.put("SSLProtocol", cursor.getString(cursor.getColumnIndex("SSLProtocol")));
                        full_store.put("url_with_store_code", cursor.getString(cursor.getColumnIndex("url_with_store_code")));
                        full_store.put("connection_type", cursor.getString(cursor.getColumnIndex("connection_type")));
                        full_store.put("show_store_name", cursor.getString(cursor.getColumnIndex("show_store_name")));
                        full_store.put("push_new_order", cursor.getString(cursor.getColumnIndex("push_new_order")));
                        full_store.put("play_notification_signal_until_it_is_reviewed", cursor.getString(cursor.getColumnIndex("play_notification_signal_until_it_is_reviewed")));
                        full_store.put("push_statuses", cursor.getString(cursor.getColumnIndex("push_statuses")));
                        full_store.put("push_new_customer", cursor.getString(cursor.getColumnIndex("push_new_customer")));
                        full_store.put("show_product_thumb", cursor.getString(cursor.getColumnIndex("show_product_thumb")));
                        full_store.put("module_version", cursor.getString(cursor.getColumnIndex("module_version")));
                        full_store.put("cart_version", cursor.getString(cursor.getColumnIndex("cart_version")));
                        full_store.put("http_request_method", cursor.getString(cursor.getColumnIndex("http_request_method")));
                        full_store.put("use_ion", cursor.getString(cursor.getColumnIndex("use_ion")));
                        full_store.put("show_not_registered_customers", cursor.getString(cursor.getColumnIndex("show_not_registered_customers")));
                        full_store.put("show_customer_without_orders", cursor.getString(cursor.getColumnIndex("show_customer_without_orders")));
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }

        return full_store;
    }

    /**
     * Turns the map from queryStoreMapById into a ConnectionConfig, or returns null when the map
     * is empty. connection_uid goes into config.title and store_title into config.storeTitle.
     * Numeric flags are parsed with ResponseParser.toInt, while cart_version and
     * http_request_method go through setters.
     */
    private synchronized ConnectionConfig loadStoreById(int storeId, String limit) {
        HashMap<String, String> fullStore = queryStoreMapById(storeId, limit);

        if (fullStore != null && fullStore.size() > 0) {
            ConnectionConfig config = new ConnectionConfig();
            config.connectionId = ResponseParser.toInt(fullStore.get("store_id"));
            config.title = fullStore.get("connection_uid");
            config.storeTitle = (fullStore.get("store_title"));
            config.host = (fullStore.get("store_url"));
            config.userKey = fullStore.get("username");
            config.secret = (fullStore.get("userpass"));
            config.askPass = ResponseParser.toInt(fullStore.get("ask_pass"));
            config.retrieveTitle = ResponseParser.toInt(fullStore.get("get_title"));
            config.orderStatuses = (fullStore.get("order_statuses"));
            // An absent store_group_id column arrives here as "-1", so the config gets the same
            // group value as a row that stores -1.
            config.storeGroupId = ResponseParser.toInt(fullStore.get("store_group_id"));
            config.currency = (fullStore.get("currency"));
            config.statusColors = (fullStore.get("status_colors"));
            config.sessionKey = fullStore.get("session_key");
            config.sslProtocol = fullStore.get("SSLProtocol");
            config.urlWithStoreCode = ResponseParser.toInt(fullStore.get("url_with_store_code"));
            config.connectionType = ResponseParser.toInt(fullStore.get("connection_type"));
            config.showStoreName = ResponseParser.toInt(fullStore.get("show_store_name"));
            config.pushNewOrder = ResponseParser.toInt(fullStore.get("push_new_order"));
            config.playNotificationSignal = ResponseParser.toInt(fullStore.get("play_notification_signal_until_it_is_reviewed"));
            config.pushStatuses = (fullStore.get("push_statuses"));
            config.pushNewCustomer = ResponseParser.toInt(fullStore.get("push_new_customer"));
            config.showProductThumb = ResponseParser.toInt(fullStore.get("show_product_thumb"));
            config.versionCode = ResponseParser.toInt(fullStore.get("module_version"));
            config.setAppVersion(fullStore.get("cart_version"));
            config.setHttpMethod(fullStore.get("http_request_method"));
            config.useIon = ResponseParser.toInt(fullStore.get("use_ion"));
            config.showNotRegisteredCustomers = ResponseParser.toInt(fullStore.get("show_not_registered_customers"));
            config.showCustomerWithoutOrders = ResponseParser.toInt(fullStore.get("show_customer_without_orders"));
            return config;
        }

        return null;
    }

    /**
     * Saves only the use_ion flag of the row whose id is config.connectionId, and skips ids of
     * zero or less. A null sessionKey on the caller's object is also set to "", although that key
     * is not written here.
     */
    public synchronized void updateUseIon(ConnectionConfig usersData) {
        if (usersData.connectionId <= 0) {
            return;
        }

        if (usersData.sessionKey == null) {
            usersData.sessionKey = "";
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("use_ion", usersData.useIon);

        SQLiteDatabase writableDatabase = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        if (writableDatabase != null) {
            writableDatabase.update("Stores", contentValues, "id = ?", new String[]{usersData.connectionId + ""});
        }
    }

    // Returns the first matching store id, or defaultStoreId if it is among the matches; -1 when nothing matches.
    public synchronized int findStoreId(String searchField, String searchValue, int storeGroupId, int defaultStoreId) {
        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        int returnId = -1;
        // With no positive group id, the search is limited to rows whose store_group_id is '-1' or
        // empty, which are the values an ungrouped store holds.
        String storeGroup = " AND (store_group_id = '-1' OR store_group_id = '') ";

        if (storeGroupId > 0) {
            // A positive group id is written straight into the SQL text, while the search value
            // itself is passed as bound arguments.
            storeGroup = " AND store_group_id = '" + storeGroupId + "' ";
        }

        if (database != null) {
            // searchField is pasted in as a column name, so callers must pass an existing column
            // of Stores. The three patterns match the value anywhere in the field, at its start,
            // or at its end.
            Cursor cursor = database.rawQuery("SELECT id FROM Stores WHERE " + searchField + " LIKE ? OR " + searchField + " LIKE ? OR " + searchField + " LIKE ?" + storeGroup,
                    new String[]{"%" + searchValue + "%", searchValue + "%", "%" + searchValue});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // There is no ORDER BY, so "first" means the first row in the order SQLite
                    // returns. Example: matches 3, 5, 7 with defaultStoreId 5 give 5; with
                    // defaultStoreId 9 they give 3.
                    int counter = 0;
                    do {
                        int tmp_id = ResponseParser.toInt(cursor.getString(cursor.getColumnIndex("id")));

                        if (counter == 0) {
                            returnId = tmp_id;
                        }

                        // A positive defaultStoreId found anywhere among the matches wins over the
                        // first row, so the caller's current store is kept when it also matches.
                        if (defaultStoreId > 0 && defaultStoreId == tmp_id) {
                            returnId = tmp_id;
                        }
                        counter++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return returnId;
    }

    /**
     * Returns true when at least one row has this exact connection_uid; a null or empty uid, a
     * null database or a null cursor all give false without a query or after one.
     */
    public synchronized boolean existsByConnectionUid(String connectionUid) {
        if (connectionUid == null || connectionUid.isEmpty()) {
            return false;
        }

        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        if (database == null) {
            return false;
        }

        Cursor cursor = database.query("Stores", null, "connection_uid = ?", new String[]{connectionUid}, null, null, "id");
        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * Reads the notification-signal flag of the row with this id as an int, returning 0 when the
     * database is null or no row matches. The cursor is closed in the finally block even if the
     * query or read throws.
     */
    public synchronized int getPlayNotificationSignal(int id) {
        int triggerPlay = 0;
        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;

        if (database != null) {
            try {
                // The id is an int, so the quoted value in the SQL text can only hold digits and
                // an optional minus sign.
                cursor = database.rawQuery("SELECT play_notification_signal_until_it_is_reviewed FROM Stores WHERE id = '" + id + "'", null);

                if (cursor.moveToFirst()) {
                    triggerPlay = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return triggerPlay;
    }

    /**
     * Updates an existing row found by connection_uid (config.getTitle()) and returns its id. When
     * no row has that uid it returns -1 and inserts nothing, so the caller must call insert for
     * new connections.
     */
    public synchronized int upsert(ConnectionConfig config) {
        ConnectionConfig existing = getStoreByConnectionUid(config.getTitle());
        if (existing == null) {
            return -1;
        } else {
            // Only the partial set of columns is overwritten, so settings such as ask_pass,
            // currency, status colors, SSL protocol and group id keep their stored values.
            ContentValues values = toPartialValues(config);
            // The id is dropped so the row keeps its own key even if config carries a different
            // connectionId; the update targets existing.connectionId.
            values.remove("id");
            // session_key is not part of toPartialValues, so it is added here and the stored key
            // is replaced by config.sessionKey.
            values.put("session_key", config.sessionKey);
            updateValues(values, existing.connectionId);
            return existing.connectionId;
        }
    }

    /**
     * Inserts all columns of config and returns the new row id; the id column is included only
     * when config.connectionId is positive.
     */
    public synchronized int insert(ConnectionConfig config) {
        return insertValues(toContentValues(config));
    }

    private synchronized int insertValues(ContentValues contentValues) {
        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        // SQLiteDatabase.insert returns the new rowid, or -1 on error; a null database gives 0.
        // The long is narrowed to int.
        return (int) (database != null ? database.insert("Stores", null, contentValues) : 0);
    }

    /**
     * Applies any prepared values to the row with this id; ids of zero or less are ignored, so an
     * unsaved config is never written.
     */
    public synchronized void updateValues(ContentValues contentValues, int connectionId) {
        if (connectionId <= 0) {
            return;
        }

        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        if (database != null) {
            database.update("Stores", contentValues, "id = ?", new String[]{connectionId + ""});
        }
    }

    public synchronized void updateSslProtocol(int connectionId, String sslProtocol) {
        if (connectionId <= 0) {
            return;
        }

        // A null protocol is stored as "" so the column never becomes NULL through this method.
        sslProtocol = sslProtocol == null ? "" : sslProtocol;

        ContentValues sqLiteValues = new ContentValues();
        sqLiteValues.put("SSLProtocol", sslProtocol);

        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        if (database != null) {
            database.update("Stores", sqLiteValues, "id = ?", new String[]{connectionId + ""});
        }
    }

    /**
     * Overwrites every column built by toContentValues for the row with config.connectionId. The
     * id is removed from the values so the key itself is never rewritten, and a connectionId of
     * zero or less makes this do nothing.
     */
    public synchronized void update(ConnectionConfig config) {
        ContentValues contentValues = toContentValues(config);
        contentValues.remove("id");
        updateValues(contentValues, config.connectionId);
    }

    public synchronized int deleteById(int connectionId) {
        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        // Returns the number of rows deleted, as reported by SQLiteDatabase.delete, or 0 when the
        // database is null.
        return database != null ? database.delete("Stores", "id = ?", new String[]{String.valueOf(connectionId)}) : 0;
    }

    /**
     * Same map-to-config mapping as loadStoreById, but the row is found by connection_uid with
     * limit "1". A null uid or no match gives null.
     */
    public synchronized ConnectionConfig getStoreByConnectionUid(String connectionUid) {
        HashMap<String, String> fullStore = queryStoreMapByConnectionUid(connectionUid, "1");

        if (fullStore != null && fullStore.size() > 0) {
            ConnectionConfig config = new ConnectionConfig();
            config.connectionId = ResponseParser.toInt(fullStore.get("store_id"));
            config.title = fullStore.get("connection_uid");
            config.storeTitle = (fullStore.get("store_title"));
            config.host = (fullStore.get("store_url"));
            config.userKey = fullStore.get("username");
            config.secret = (fullStore.get("userpass"));
            config.askPass = ResponseParser.toInt(fullStore.get("ask_pass"));
            config.retrieveTitle = ResponseParser.toInt(fullStore.get("get_title"));
            config.orderStatuses = (fullStore.get("order_statuses"));
            config.storeGroupId = ResponseParser.toInt(fullStore.get("store_group_id"));
            config.currency = (fullStore.get("currency"));
            config.statusColors = (fullStore.get("status_colors"));
            config.sessionKey = fullStore.get("session_key");
            config.sslProtocol = fullStore.get("SSLProtocol");
            config.urlWithStoreCode = ResponseParser.toInt(fullStore.get("url_with_store_code"));
            config.connectionType = ResponseParser.toInt(fullStore.get("connection_type"));
            config.showStoreName = ResponseParser.toInt(fullStore.get("show_store_name"));
            config.pushNewOrder = ResponseParser.toInt(fullStore.get("push_new_order"));
            config.playNotificationSignal = ResponseParser.toInt(fullStore.get("play_notification_signal_until_it_is_reviewed"));
            config.pushStatuses = (fullStore.get("push_statuses"));
            config.pushNewCustomer = ResponseParser.toInt(fullStore.get("push_new_customer"));
            config.showProductThumb = ResponseParser.toInt(fullStore.get("show_product_thumb"));
            config.versionCode = ResponseParser.toInt(fullStore.get("module_version"));
            config.setAppVersion(fullStore.get("cart_version"));
            config.setHttpMethod(fullStore.get("http_request_method"));
            config.useIon = ResponseParser.toInt(fullStore.get("use_ion"));
            config.showNotRegisteredCustomers = ResponseParser.toInt(fullStore.get("show_not_registered_customers"));
            config.showCustomerWithoutOrders = ResponseParser.toInt(fullStore.get("show_customer_without_orders"));
            return config;
        }

        return null;
    }

    /**
     * Reads rows whose connection_uid equals the argument, ordered by connection_uid, into one
     * map. With limit "1" only one row is read, so if several rows share a uid, the row chosen is
     * whichever the database returns first. A null uid, database or cursor gives an empty map.
     */
    private synchronized HashMap<String, String> queryStoreMapByConnectionUid(String connectionUid, String limit) {
        HashMap<String, String> full_store = new HashMap<>();
        if (connectionUid == null) {
            return full_store;
        }

        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        String selection = "connection_uid = ?";
        String[] selectionArgs = new String[]{connectionUid};
        if (database == null) {
            return full_store;
        }

        Cursor cursor = database.query("Stores", null, selection, selectionArgs, null, null, "connection_uid", limit);
        if (cursor == null) {
            return full_store;
        }

        if (cursor.moveToFirst()) {
            do {
                // The same column guards and defaults as queryStoreMapById apply: absent optional
                // columns become "" or "-1", and store_url must be non-null for its spaces to be
                // stripped.
                String storeTitle = "";
                if (cursor.getColumnIndex("store_title") > -1) {
                    storeTitle = cursor.getString(cursor.getColumnIndex("store_title"));
                    if (storeTitle == null) {
                        storeTitle = "";
                    }

                    storeTitle = storeTitle.replace("\\'", "'");
                }

                String statusColors = "";
                if (cursor.getColumnIndex("status_colors") > -1) {
                    statusColors = cursor.getString(cursor.getColumnIndex("status_colors"));
                    if (statusColors == null) {
                        statusColors = "";
                    }

                    statusColors = statusColors.replace("\\'", "'");
                }

                String currency = "";
                if (cursor.getColumnIndex("currency") > -1) {
                    currency = cursor.getString(cursor.getColumnIndex("currency"));
                    if (currency == null) {
                        currency = "";
                    }
                }

                String storeGroupId = "-1";
                if (cursor.getColumnIndex("store_group_id") > -1) {
                    storeGroupId = cursor.getString(cursor.getColumnIndex("store_group_id"));
                    if (storeGroupId == null) {
                        storeGroupId = "-1";
                    }
                }

                String sessionKey = "";
                if (cursor.getColumnIndex("session_key") > -1) {
                    sessionKey = cursor.getString(cursor.getColumnIndex("session_key"));
                }

                full_store.put("store_id", cursor.getString(cursor.getColumnIndex("id")));
                full_store.put("store_title", storeTitle);
                String cleanedStoreUrl = cursor.getString(cursor.getColumnIndex("store_url")).replace(" ", "");
                full_store.put("connection_uid", cursor.getString(cursor.getColumnIndex("connection_uid")));
                full_store.put("store_url", cleanedStoreUrl);
                full_store.put("username", cursor.getString(cursor.getColumnIndex("username")));
                full_store.put("userpass", cursor.getString(cursor.getColumnIndex("userpass")));
                full_store.put("ask_pass", cursor.getString(cursor.getColumnIndex("ask_pass")));
                full_store.put("get_title", cursor.getString(cursor.getColumnIndex("get_title")));
                full_store.put("order_statuses", cursor.getString(cursor.getColumnIndex("order_statuses")));
                full_store.put("store_group_id", storeGroupId);
                full_store.put("currency", currency);
                full_store.put("status_colors", statusColors);
                full_store.put("session_key", sessionKey);
                full_store.put("SSLProtocol", cursor.getString(cursor.getColumnIndex("SSLProtocol")));
                full_store.put("url_with_store_code", cursor.getString(cursor.getColumnIndex("url_with_store_code")));
                full_store.put("connection_type", cursor.getString(cursor.getColumnIndex("connection_type")));
                full_store.put("show_store_name", cursor.getString(cursor.getColumnIndex("show_store_name")));
                full_store.put("push_new_order", cursor.getString(cursor.getColumnIndex("push_new_order")));
                full_store.put("play_notification_signal_until_it_is_reviewed", cursor.getString(cursor.getColumnIndex("play_notification_signal_until_it_is_reviewed")));
                full_store.put("push_statuses", cursor.getString(cursor.getColumnIndex("push_statuses")));
                full_store.put("push_new_customer", cursor.getString(cursor.getColumnIndex("push_new_customer")));
                full_store.put("show_product_thumb", cursor.getString(cursor.getColumnIndex("show_product_thumb")));
                full_store.put("module_version", cursor.getString(cursor.getColumnIndex("module_version")));
                full_store.put("cart_version", cursor.getString(cursor.getColumnIndex("cart_version")));
                full_store.put("http_request_method", cursor.getString(cursor.getColumnIndex("http_request_method")));
                full_store.put("use_ion", cursor.getString(cursor.getColumnIndex("use_ion")));
                full_store.put("show_not_registered_customers", cursor.getString(cursor.getColumnIndex("show_not_registered_customers")));
                full_store.put("show_customer_without_orders", cursor.getString(cursor.getColumnIndex("show_customer_without_orders")));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return full_store;
    }

    /**
     * Builds the full column set from a config for insert and update. The id is put in only when
     * connectionId is positive; otherwise the column is left for the table to fill. config.title
     * fills connection_uid, and cart_version and http_request_method come from getters.
     */
    public static ContentValues toContentValues(ConnectionConfig config) {
        ContentValues values = new ContentValues();
        if (config.connectionId > 0) {
            values.put("id", config.connectionId);
        }
        values.put("connection_uid", config.title);
        values.put("store_title", config.storeTitle);
        values.put("store_url", config.host);
        values.put("username", config.userKey);
        values.put("userpass", config.secret);
        values.put("ask_pass", config.askPass);
        values.put("get_title", config.retrieveTitle);
        values.put("order_statuses", config.orderStatuses);
        values.put("store_group_id", config.storeGroupId);
        values.put("currency", config.currency);
        values.put("status_colors", config.statusColors);
        values.put("session_key", config.sessionKey);
        values.put("SSLProtocol", config.sslProtocol);
        values.put("url_with_store_code", config.urlWithStoreCode);
        values.put("connection_type", config.connectionType);
        values.put("show_store_name", config.showStoreName);
        values.put("push_new_order", config.pushNewOrder);
        values.put("play_notification_signal_until_it_is_reviewed", config.playNotificationSignal);
        values.put("push_statuses", config.pushStatuses);
        values.put("push_new_customer", config.pushNewCustomer);
        values.put("show_product_thumb", config.showProductThumb);
        values.put("module_version", config.versionCode);
        values.put("cart_version", config.getAppVersion());
        values.put("http_request_method", config.getHttpMethod());
        values.put("use_ion", config.useIon);
        values.put("show_not_registered_customers", config.showNotRegisteredCustomers);
        values.put("show_customer_without_orders", config.showCustomerWithoutOrders);
        return values;
    }

    /**
     * Builds only identity, credentials, title retrieval and push/notification columns for upsert.
     * Columns left out of this set are not touched when these values are used in an update.
     */
    private static ContentValues toPartialValues(ConnectionConfig config) {
        ContentValues values = new ContentValues();
        if (config.connectionId > 0) {
            values.put("id", config.connectionId);
        }
        values.put("connection_uid", config.title);
        values.put("store_title", config.storeTitle);
        values.put("store_url", config.host);
        values.put("username", config.userKey);
        values.put("userpass", config.secret);
        values.put("get_title", config.retrieveTitle);
        values.put("push_new_order", config.pushNewOrder);
        values.put("push_statuses", config.pushStatuses);
        values.put("push_new_customer", config.pushNewCustomer);
        values.put("show_product_thumb", config.showProductThumb);
        values.put("play_notification_signal_until_it_is_reviewed", config.playNotificationSignal);
        return values;
    }

    /**
     * Builds a config from every row, with no ORDER BY. Only some columns are read; ask_pass,
     * currency, status colors, session key, connection type, use_ion, HTTP method and the customer
     * flags keep ConnectionConfig's defaults. The columns read with Integer.parseInt must hold
     * integer text, since a NULL or non-numeric value throws NumberFormatException.
     */
    public synchronized List<ConnectionConfig> getAllStores() {
        List<ConnectionConfig> list = new ArrayList<>();

        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getReadableDatabase();
        if (database == null) {
            return list;
        }

        Cursor cursor = database.query("Stores", null, null, null, null, null, null);
        if (cursor == null) {
            return list;
        }

        if (cursor.moveToFirst()) {
            do {
                final ConnectionConfig config = new ConnectionConfig();
                config.connectionId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
                config.title = cursor.getString(cursor.getColumnIndex("connection_uid"));
                config.storeTitle = cursor.getString(cursor.getColumnIndex("store_title"));
                config.host = cursor.getString(cursor.getColumnIndex("store_url"));
                config.userKey = cursor.getString(cursor.getColumnIndex("username"));
                config.secret = cursor.getString(cursor.getColumnIndex("userpass"));
                config.retrieveTitle = Integer.parseInt(cursor.getString(cursor.getColumnIndex("get_title")));
                config.orderStatuses = cursor.getString(cursor.getColumnIndex("order_statuses"));
                config.storeGroupId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("store_group_id")));
                config.sslProtocol = cursor.getString(cursor.getColumnIndex("SSLProtocol"));
                config.showStoreName = Integer.parseInt(cursor.getString(cursor.getColumnIndex("show_store_name")));
                config.pushNewOrder = Integer.parseInt(cursor.getString(cursor.getColumnIndex("push_new_order")));
                config.playNotificationSignal = Integer.parseInt(cursor.getString(cursor.getColumnIndex("play_notification_signal_until_it_is_reviewed")));
                config.pushStatuses = cursor.getString(cursor.getColumnIndex("push_statuses"));
                config.pushNewCustomer = Integer.parseInt(cursor.getString(cursor.getColumnIndex("push_new_customer")));
                config.showProductThumb = Integer.parseInt(cursor.getString(cursor.getColumnIndex("show_product_thumb")));
                // module_version alone is read through ResponseParser.toInt, not Integer.parseInt.
                config.versionCode = ResponseParser.toInt((cursor.getString(cursor.getColumnIndex("module_version"))));
                config.setAppVersion(cursor.getString(cursor.getColumnIndex("cart_version")));
                list.add(config);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * The argument is matched against connection_uid, not store_title; returns the number of rows
     * deleted, or 0 when the database is null.
     */
    public synchronized int deleteByConnectionUid(final String storeTitle) {
        SQLiteDatabase database = StoreDatabaseHelper.getInstance(context).getWritableDatabase();
        return database != null ? database.delete("Stores", "connection_uid = ?", new String[]{storeTitle}) : 0;
    }

    /**
     * Delegates to the helper's clearAllTables and passes on its result; returns false only when
     * getInstance returns null.
     */
    public synchronized boolean clearDatabase() {
        StoreDatabaseHelper dbHelper = StoreDatabaseHelper.getInstance(context);
        if (dbHelper != null) {
            return dbHelper.clearAllTables();
        }

        return false;
    }
}
