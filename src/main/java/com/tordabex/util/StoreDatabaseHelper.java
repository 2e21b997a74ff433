/*
 * Maintains the app's SQLite schema for stores and their related status, carrier, group, currency
 * and shop tables, reached through one shared helper from getInstance. onCreate lays down the
 * current schema with IF NOT EXISTS, and onUpgrade reruns it, then adds or rebuilds Stores columns
 * in version-gated steps and finishes by filling connection_uid with fresh UUIDs. During upgrades
 * from version 15 or lower, migratePreferencesToColumns moves per-store settings from preferences
 * into Stores columns and normalises each store URL. migrateLegacyDatabase copies rows from an
 * older database file only when Stores is empty, and clearAllTables empties most tables through
 * the shared instance. The lifecycle callbacks and the migration and clearing methods are
 * synchronized on the helper object, while getInstance locks the class.
 */
package com.tordabex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tordabex.MainApp;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.database.StoreDao;
import com.tordabex.preferences.PreferenceController;

import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens StoreAssistant.db at schema version 24; SQLiteOpenHelper calls onCreate for a new file and
 * onUpgrade, with the stored version as oldVersion, when that stored version is lower.
 */
public class StoreDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and read directly by clearAllTables; if it is still null there,
     * the call throws inside clearAllTables' try and that method returns false.
     */
    private static StoreDatabaseHelper instance;

    /**
     * Each statement has no WHERE clause, so it removes every row of its table; clearAllTables
     * runs them in declaration order.
     */
    public static String clearStoresSql                         = "DELETE  FROM Stores";
    public static String clearStoreStatusesSql                  = "DELETE  FROM Store_Statuses";
    public static String clearStoresCarriersSql 		        = "DELETE  FROM Stores_Carriers";
    public static String clearCarriersSql 						= "DELETE  FROM Carriers";
    public static String clearCarrierStatusesSql                = "DELETE  FROM Carrier_Statuses";
    public static String clearCarrierStatusToStoreStatusSql     = "DELETE  FROM Carrier_Status_To_Store_Status";
    public static String clearStoreGroupsSql                    = "DELETE  FROM Store_Groups";
    /**
     * Used to find the legacy database file and to build the PreferenceController read during
     * migration.
     */
    private Context context;

    /**
     * Any helper built here opens the same file at version 24, so the first open through it can
     * trigger onCreate or onUpgrade; the null argument selects the default cursor factory.
     */
    public StoreDatabaseHelper(Context context) {
        super(context, "StoreAssistant.db", null, 24);
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static synchronized StoreDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StoreDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Reads every Stores row into ConnectionConfig objects, closes the cursor, and only then
     * writes each row back with a new random UUID, so no update runs while the query cursor is
     * open. Numeric columns are read as strings and passed to Integer.parseInt, so a NULL or
     * non-numeric value in any of them throws NumberFormatException.
     */
    private synchronized void regenerateConnectionUids(SQLiteDatabase db) {
        List<ConnectionConfig> configs = new ArrayList<>();
        Cursor cur = db.query("Stores", null, null, null, null, null, null);
        if (cur.moveToFirst()) {
            do {
                ConnectionConfig config = new ConnectionConfig();
                // The row id becomes connectionId, which later selects the row in the update's
                // WHERE clause.
                config.connectionId = Integer.parseInt(cur.getString(cur.getColumnIndex("id")));
                // title carries the current connection_uid here and is overwritten with a new UUID
                // in the second loop.
                config.title = cur.getString(cur.getColumnIndex("connection_uid"));
                config.storeTitle = cur.getString(cur.getColumnIndex("store_title"));
                config.host = cur.getString(cur.getColumnIndex("store_url"));
                config.userKey = cur.getString(cur.getColumnIndex("username"));
                config.secret = cur.getString(cur.getColumnIndex("userpass"));
                config.retrieveTitle = Integer.parseInt(cur.getString(cur.getColumnIndex("get_title")));
                config.orderStatuses = cur.getString(cur.getColumnIndex("order_statuses"));
                config.storeGroupId = Integer.parseInt(cur.getString(cur.getColumnIndex("store_group_id")));
                config.sslProtocol = cur.getString(cur.getColumnIndex("SSLProtocol"));
                config.showStoreName = Integer.parseInt(cur.getString(cur.getColumnIndex("show_store_name")));
                config.pushNewOrder = Integer.parseInt(cur.getString(cur.getColumnIndex("push_new_order")));
                config.playNotificationSignal = Integer.parseInt(cur.getString(cur.getColumnIndex("play_notification_signal_until_it_is_reviewed")));
                config.pushStatuses = cur.getString(cur.getColumnIndex("push_statuses"));
                config.pushNewCustomer = Integer.parseInt(cur.getString(cur.getColumnIndex("push_new_customer")));
                config.showProductThumb = Integer.parseInt(cur.getString(cur.getColumnIndex("show_product_thumb")));
                configs.add(config);
            } while (cur.moveToNext());
        }
        // Closed before any update so the read pass is finished before rows change.
        cur.close();

        for (ConnectionConfig config : configs) {
            config.title = UUID.randomUUID().toString();
            // The config's fields are turned into column values; any id entry is removed so the
            // primary key is only used to match the row, never rewritten.
            ContentValues values = StoreDao.toContentValues(config);
            values.remove("id");
            // One update per collected store; a store with no row of that id is left untouched.
            db.update("Stores", values, "id = ?", new String[]{String.valueOf(config.connectionId)});
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on an existing database, as onUpgrade
     * does first, only adds missing tables and never changes the columns of existing ones.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // connection_type is NOT NULL with no default, so every insert into Stores must supply it;
        // migrateLegacyDatabase always puts a value for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS Stores (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "connection_uid TEXT NOT NULL DEFAULT '', " +
                "store_title TEXT NOT NULL DEFAULT '', " +
                "store_url TEXT NOT NULL DEFAULT '', " +
                "username TEXT NOT NULL DEFAULT '', " +
                "userpass TEXT NOT NULL DEFAULT '', " +
                "ask_pass INTEGER NOT NULL DEFAULT 0, " +
                "get_title INTEGER NOT NULL DEFAULT 1, " +
                "order_statuses TEXT NOT NULL DEFAULT '', " +
                "store_group_id INTEGER NOT NULL DEFAULT -1, " +
                "currency TEXT NOT NULL DEFAULT '', " +
                "status_colors TEXT NOT NULL DEFAULT '', " +
                "session_key TEXT, " +
                "SSLProtocol TEXT NOT NULL DEFAULT 'no SSL', " +
                "url_with_store_code INTEGER NOT NULL DEFAULT 0, " +
                "connection_type INTEGER NOT NULL, " +
                "show_store_name INTEGER NOT NULL DEFAULT 0, " +
                "push_new_order INTEGER NOT NULL DEFAULT 1, " +
                "play_notification_signal_until_it_is_reviewed INTEGER NOT NULL DEFAULT 0, " +
                "push_statuses TEXT NOT NULL DEFAULT '', " +
                "push_new_customer INTEGER NOT NULL DEFAULT 1, " +
                "show_product_thumb INTEGER NOT NULL DEFAULT 1, " +
                "module_version INTEGER NOT NULL DEFAULT 0, " +
                "cart_version TEXT NOT NULL DEFAULT '', " +
                "http_request_method TEXT NOT NULL DEFAULT 'POST'," +
                "show_not_registered_customers INTEGER NOT NULL DEFAULT 1, " +
                "show_customer_without_orders INTEGER NOT NULL DEFAULT 1, " +
                "use_ion INTEGER NOT NULL DEFAULT 0" +
                ")");
        // No primary key or uniqueness constraint, so duplicate statuses for the same conn_id are
        // accepted; rows belong to a store only through conn_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS Store_Statuses (" +
                "conn_id INTEGER NOT NULL, " +
                "code TEXT NOT NULL, " +
                "name TEXT NOT NULL" +
                ")");
        // conn_id is declared TEXT here, while the other per-store tables declare it INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS Stores_Carriers (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "conn_id TEXT NOT NULL, " +
                "code TEXT NOT NULL, " +
                "name TEXT NOT NULL" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS Carriers (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "code TEXT NOT NULL, " +
                "name TEXT NOT NULL" +
                ")");
        // Carrier statuses refer to their carrier by carrier_code, not by the Carriers id.
        db.execSQL("CREATE TABLE IF NOT EXISTS Carrier_Statuses (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "carrier_code TEXT NOT NULL, " +
                "code TEXT NOT NULL, " +
                "name TEXT NOT NULL" +
                ")");
        // Maps a carrier status to a store status for one store; the schema has no key, so one
        // mapping can appear more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS Carrier_Status_To_Store_Status (" +
                "conn_id INTEGER NOT NULL, " +
                "carrier_code TEXT NOT NULL, " +
                "carrier_status_code TEXT NOT NULL, " +
                "store_status_code TEXT NOT NULL" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS Store_Groups (" +
                "conn_id INTEGER NOT NULL, " +
                "group_id TEXT NOT NULL, " +
                "name TEXT NOT NULL, " +
                "website TEXT NOT NULL" +
                ")");
        // Currencies and Store_Group_Shops are not emptied by clearAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS Currencies (" +
                "conn_id INTEGER NOT NULL, " +
                "code TEXT NOT NULL, " +
                "name TEXT NOT NULL" +
                ")");
        // Shops are tied to a group through the conn_id and group_id pair used in Store_Groups.
        db.execSQL("CREATE TABLE IF NOT EXISTS Store_Group_Shops (" +
                "conn_id INTEGER NOT NULL, " +
                "group_id TEXT NOT NULL, " +
                "id_shop TEXT NOT NULL, " +
                "name TEXT NOT NULL" +
                ")");
    }

    /**
     * Brings any older schema up to the one onCreate builds; the version-gated blocks run in
     * ascending order, each relying on the columns earlier blocks added. For oldVersion 15 this
     * runs the block for 15 or lower, the block below 19, the rebuild below 20, the use_ion add
     * and the uid regeneration; for oldVersion 22 only the ungated column checks run.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Creates tables that did not exist in the old version; Stores, if present, keeps its old
        // columns, so the ALTERs below are still needed.
        onCreate(db);

        // These four checks run on every upgrade regardless of oldVersion; hasColumn keeps each
        // ALTER from running twice, since SQLite rejects adding a column that already exists.
        if (!hasColumn(db, "Stores", "store_group_id")) {
            db.execSQL("ALTER TABLE Stores ADD COLUMN store_group_id INTEGER NOT NULL DEFAULT -1");
        }

        if (!hasColumn(db, "Stores", "currency")) {
            db.execSQL("ALTER TABLE Stores ADD COLUMN currency TEXT NOT NULL DEFAULT ''");
        }

        if (!hasColumn(db, "Stores", "status_colors")) {
            db.execSQL("ALTER TABLE Stores ADD COLUMN status_colors TEXT NOT NULL DEFAULT ''");
        }

        if (!hasColumn(db, "Stores", "session_key")) {
            db.execSQL("ALTER TABLE Stores ADD COLUMN session_key TEXT");
        }

        // Adds the columns that migratePreferencesToColumns writes to and then runs it; the adds
        // must come first because its update names use_ssl, connection_type and the push columns.
        if (oldVersion <= 15) {

            if (!hasColumn(db, "Stores", "use_ssl")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN use_ssl INTEGER NOT NULL DEFAULT 0");
            }

            if (!hasColumn(db, "Stores", "url_with_store_code")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN url_with_store_code INTEGER NOT NULL DEFAULT 0");
            }
            if (!hasColumn(db, "Stores", "connection_type")) {
                // Added nullable with no default, unlike the onCreate definition; the rebuild
                // below version 20 copies it into a NOT NULL column, and
                // migratePreferencesToColumns sets it for each row it updates.
                db.execSQL("ALTER TABLE Stores ADD COLUMN connection_type INTEGER");
            }
            if (!hasColumn(db, "Stores", "show_store_name")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN show_store_name INTEGER NOT NULL DEFAULT 0");
            }
            if (!hasColumn(db, "Stores", "push_new_order")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN push_new_order INTEGER NOT NULL DEFAULT 1");
            }
            if (!hasColumn(db, "Stores", "push_statuses")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN push_statuses TEXT NOT NULL DEFAULT ''");
            }
            if (!hasColumn(db, "Stores", "push_new_customer")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN push_new_customer INTEGER NOT NULL DEFAULT 1");
            }
            if (!hasColumn(db, "Stores", "show_product_thumb")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN show_product_thumb INTEGER NOT NULL DEFAULT 1");
            }
            if (!hasColumn(db, "Stores", "module_version")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN module_version INTEGER NOT NULL DEFAULT 0");
            }

            // Runs only after every column it writes exists.
            migratePreferencesToColumns(db);
        }

        // If cart_version is missing it is simply added; if it already exists, Stores is rebuilt
        // by copy with http_request_method in the new definition, and tableRebuilt then tells the
        // final step whether http_request_method still needs its own ALTER.
        if (oldVersion < 19) {
            // Stays false on the plain ALTER path, which is the path that still lacks
            // http_request_method.
            boolean tableRebuilt = false;
            if (!hasColumn(db, "Stores", "cart_version")) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN cart_version TEXT NOT NULL DEFAULT ''");
            } else {
                // The rename frees the name Stores for the new definition, and the old table is
                // dropped only after its rows are copied.
                db.execSQL("ALTER TABLE Stores RENAME TO Stores_old");
                db.execSQL("CREATE TABLE IF NOT EXISTS Stores (" +
                        "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "store_title TEXT NOT NULL DEFAULT '', " +
                        "store_url TEXT NOT NULL DEFAULT '', " +
                        "username TEXT NOT NULL DEFAULT '', " +
                        "userpass TEXT NOT NULL DEFAULT '', " +
                        "ask_pass INTEGER NOT NULL DEFAULT 0, " +
                        "get_title INTEGER NOT NULL DEFAULT 1, " +
                        "order_statuses TEXT NOT NULL DEFAULT '', " +
                        "store_group_id INTEGER NOT NULL DEFAULT -1, " +
                        "currency TEXT NOT NULL DEFAULT '', " +
                        "status_colors TEXT NOT NULL DEFAULT '', " +
                        "session_key TEXT, " +
                        "use_ssl INTEGER NOT NULL DEFAULT 0, " +
                        "url_with_store_code INTEGER NOT NULL DEFAULT 0, " +
                        "connection_type INTEGER NOT NULL, " +
                        "show_store_name INTEGER NOT NULL DEFAULT 0, " +
                        "push_new_order INTEGER NOT NULL DEFAULT 1, " +
                        "push_statuses TEXT NOT NULL DEFAULT '', " +
                        "push_new_customer INTEGER NOT NULL DEFAULT 1, " +
                        "show_product_thumb INTEGER NOT NULL DEFAULT 1, " +
                        "module_version INTEGER NOT NULL DEFAULT 0, " +
                        "cart_version TEXT NOT NULL DEFAULT '', " +
                        "http_request_method TEXT NOT NULL DEFAULT 'POST'" +
                        ")");
                // http_request_method is not in the column list, so every copied row gets the
                // default 'POST'. id is copied, so conn_id references keep pointing at their store.
                db.execSQL("INSERT INTO Stores (" +
                        "id, " +
                        "store_title, " +
                        "store_url, " +
                        "username, " +
                        "userpass, " +
                        "ask_pass, " +
                        "get_title, " +
                        "order_statuses, " +
                        "store_group_id, " +
                        "currency, " +
                        "status_colors, " +
                        "session_key, " +
                        "use_ssl, " +
                        "url_with_store_code, " +
                        "connection_type, " +
                        "show_store_name, " +
                        "push_new_order, " +
                        "push_statuses, " +
                        "push_new_customer, " +
                        "show_product_thumb, " +
                        "module_version, " +
                        "cart_version" +
                        ") " +
                        "SELECT " +
                        "id, " +
                        "ifnull(store_title, ''), " +
                        "ifnull(store_url, ''), " +
                        "ifnull(username, ''), " +
                        "ifnull(userpass, ''), " +
                        "ifnull(ask_pass, 0), " +
                        "ifnull(get_title, 1), " +
                        "ifnull(order_statuses, ''), " +
                        "ifnull(store_group_id, -1), " +
                        "ifnull(currency, ''), " +
                        "ifnull(status_colors, ''), " +
                        "session_key, " +
                        "ifnull(use_ssl, 0), " +
                        "ifnull(url_with_store_code, 0), " +
                        "connection_type, " +
                        "ifnull(show_store_name, 0), " +
                        "ifnull(push_new_order, 1), " +
                        "ifnull(push_statuses, ''), " +
                        "ifnull(push_new_customer, 1), " +
                        "ifnull(show_product_thumb, 1), " +
                        "ifnull(module_version, 0), " +
                        "ifnull(cart_version, '') " +
                        "FROM Stores_old");
                // Dropped only after the copy, so a failed INSERT leaves the old rows in
                // Stores_old.
                db.execSQL("DROP TABLE Stores_old");
                tableRebuilt = true;
            }

            // Skipped after a rebuild, where the new definition already has the column and a
            // second add would be rejected.
            if (!tableRebuilt) {
                db.execSQL("ALTER TABLE Stores ADD COLUMN http_request_method TEXT NOT NULL DEFAULT 'POST'");
            }
        }

        // Every upgrade from below 20 reaches this rebuild, so use_ssl disappears and
        // connection_uid is created empty for the regeneration at the end.
        if (oldVersion < 20) {
            /* Rebuild Stores without use_ssl, with SSLProtocol and the newer columns */
            db.execSQL("ALTER TABLE Stores RENAME TO Stores_old");
            // Same column set as the Stores table in onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS Stores (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "connection_uid TEXT NOT NULL DEFAULT '', " +
                    "store_title TEXT NOT NULL DEFAULT '', " +
                    "store_url TEXT NOT NULL DEFAULT '', " +
                    "username TEXT NOT NULL DEFAULT '', " +
                    "userpass TEXT NOT NULL DEFAULT '', " +
                    "ask_pass INTEGER NOT NULL DEFAULT 0, " +
                    "get_title INTEGER NOT NULL DEFAULT 1, " +
                    "order_statuses TEXT NOT NULL DEFAULT '', " +
                    "store_group_id INTEGER NOT NULL DEFAULT -1, " +
                    "currency TEXT NOT NULL DEFAULT '', " +
                    "status_colors TEXT NOT NULL DEFAULT '', " +
                    "session_key TEXT, " +
                    "SSLProtocol TEXT NOT NULL DEFAULT 'no SSL', " +
                    "url_with_store_code INTEGER NOT NULL DEFAULT 0, " +
                    "connection_type INTEGER NOT NULL, " +
                    "show_store_name INTEGER NOT NULL DEFAULT 0, " +
                    "push_new_order INTEGER NOT NULL DEFAULT 1, " +
                    "play_notification_signal_until_it_is_reviewed INTEGER NOT NULL DEFAULT 0, " +
                    "push_statuses TEXT NOT NULL DEFAULT '', " +
                    "push_new_customer INTEGER NOT NULL DEFAULT 1, " +
                    "show_product_thumb INTEGER NOT NULL DEFAULT 1, " +
                    "module_version INTEGER NOT NULL DEFAULT 0, " +
                    "cart_version TEXT NOT NULL DEFAULT '', " +
                    "http_request_method TEXT NOT NULL DEFAULT 'POST'," +
                    "show_not_registered_customers INTEGER NOT NULL DEFAULT 1, " +
                    "show_customer_without_orders INTEGER NOT NULL DEFAULT 1, " +
                    "use_ion INTEGER NOT NULL DEFAULT 0" +
                    ")");
            // Columns left out of the list (connection_uid, SSLProtocol, the notification signal
            // flag, both customer flags and use_ion) take their defaults, so every copied row gets
            // SSLProtocol 'no SSL' whatever use_ssl held. connection_type is copied without
            // ifnull, so a NULL there fails against the NOT NULL column.
            db.execSQL("INSERT INTO Stores (" +
                    "id, " +
                    "store_title, " +
                    "store_url, " +
                    "username, " +
                    "userpass, " +
                    "ask_pass, " +
                    "get_title, " +
                    "order_statuses, " +
                    "store_group_id, " +
                    "currency, " +
                    "status_colors, " +
                    "session_key, " +
                    "url_with_store_code, " +
                    "connection_type, " +
                    "show_store_name, " +
                    "push_new_order, " +
                    "push_statuses, " +
                    "push_new_customer, " +
                    "show_product_thumb, " +
                    "module_version, " +
                    "cart_version, " +
                    "http_request_method" +
                    ") " +
                    "SELECT " +
                    "id, " +
                    "ifnull(store_title, ''), " +
                    "ifnull(store_url, ''), " +
                    "ifnull(username, ''), " +
                    "ifnull(userpass, ''), " +
                    "ifnull(ask_pass, 0), " +
                    "ifnull(get_title, 1), " +
                    "ifnull(order_statuses, ''), " +
                    "ifnull(store_group_id, -1), " +
                    "ifnull(currency, ''), " +
                    "ifnull(status_colors, ''), " +
                    "session_key, " +
                    "ifnull(url_with_store_code, 0), " +
                    "connection_type, " +
                    "ifnull(show_store_name, 0), " +
                    "ifnull(push_new_order, 1), " +
                    "ifnull(push_statuses, ''), " +
                    "ifnull(push_new_customer, 1), " +
                    "ifnull(show_product_thumb, 1), " +
                    "ifnull(module_version, 0), " +
                    "ifnull(cart_version, ''), " +
                    "ifnull(http_request_method, 'POST') " +
                    "FROM Stores_old");
            // Removes the renamed copy once its rows are in the new table.
            db.execSQL("DROP TABLE Stores_old");
        }

        // Each remaining add sits in its own try, so an SQLException on one is logged and the
        // later adds still run.
        try {
            // Gated on version as well as on the column; upgrades from below 20 already have
            // use_ion from the rebuild and skip it here.
            if ((oldVersion < 21) && (!hasColumn(db, "Stores", "use_ion")))
                db.execSQL("ALTER TABLE Stores ADD COLUMN use_ion INTEGER NOT NULL DEFAULT 0");
        } catch (SQLException e) {
            Timber.w(e);
        }

        try {
            // Ungated, so a database that reached version 21 or later without this column still
            // gets it with default 1.
            if (!hasColumn(db, "Stores", "show_not_registered_customers"))
                db.execSQL("ALTER TABLE Stores ADD COLUMN show_not_registered_customers INTEGER NOT NULL DEFAULT 1");
        } catch (SQLException e) {
            Timber.w(e);
        }

        try {
            if (!hasColumn(db, "Stores", "show_customer_without_orders"))
                db.execSQL("ALTER TABLE Stores ADD COLUMN show_customer_without_orders INTEGER NOT NULL DEFAULT 1");
        } catch (SQLException e) {
            Timber.w(e);
        }

        try {
            // The rebuild below version 20 already creates this column; this check covers
            // databases that skipped that rebuild.
            if (!hasColumn(db, "Stores", "play_notification_signal_until_it_is_reviewed"))
                db.execSQL("ALTER TABLE Stores ADD COLUMN play_notification_signal_until_it_is_reviewed INTEGER NOT NULL DEFAULT 0");
        } catch (SQLException e) {
            Timber.w(e);
        }

        // The uid column is added with an empty default, or comes empty from the rebuild below
        // version 20, so existing rows are given UUIDs right away. The hasColumn guard keeps
        // existing uids from being regenerated on a later upgrade.
        try {
            // Since the helper's version is 24, onUpgrade only sees oldVersion below 24, so the
            // version test always passes. For oldVersion 22 with the column present nothing runs;
            // for oldVersion 19 the column exists but was created empty by the rebuild, so new
            // UUIDs are still written.
            boolean hasUid = hasColumn(db, "Stores", "connection_uid");
            if (
                (oldVersion <= 24)
                && (!hasUid || (oldVersion < 20)))
            {
                // Only added when missing; after a rebuild the column already exists and the add
                // is skipped.
                if (!hasUid)
				    db.execSQL("ALTER TABLE Stores ADD COLUMN connection_uid TEXT NOT NULL DEFAULT ''");
                regenerateConnectionUids(db);
            }
        } catch (SQLException e) {
            Timber.w(e);
        }
    }

	/**
	 * Imports stores from a legacy database file under the app's private "database" directory,
	 * then deletes that file. The import runs only when Stores has no rows; otherwise the file is
	 * deleted without being read. Calling getWritableDatabase here may itself run onCreate or
	 * onUpgrade first.
	 */
	public synchronized void migrateLegacyDatabase()
	{
		// The path is absolute, built from the app's private "database" directory.
		final String legacyDbFile  = context.getDir("database", Context.MODE_PRIVATE)
			.getPath() + File.separator + "file__0" + File.separator + "0000000000000001.db";
		File legacyDb = context.getDatabasePath(legacyDbFile);

		// Without the file there is nothing to read and nothing to delete.
		if (!legacyDb.exists()) {
			// Legacy database not found, nothing to migrate
			return;
		}

        SQLiteDatabase dbToInsert = this.getWritableDatabase();

        Cursor tableCheckerCr = null;
        // Keeps the value "0" when no count row is read.
        String rowsCount = "0";
        if (dbToInsert != null) {
			// Makes sure Stores exists with the current definition so the count query below has a
			// table to read.
			dbToInsert.execSQL("CREATE TABLE IF NOT EXISTS Stores (" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
				"connection_uid TEXT NOT NULL DEFAULT '', " +
				"store_title TEXT NOT NULL DEFAULT '', " +
				"store_url TEXT NOT NULL DEFAULT '', " +
				"username TEXT NOT NULL DEFAULT '', " +
				"userpass TEXT NOT NULL DEFAULT '', " +
				"ask_pass INTEGER NOT NULL DEFAULT 0, " +
				"get_title INTEGER NOT NULL DEFAULT 1, " +
				"order_statuses TEXT NOT NULL DEFAULT '', " +
				"store_group_id INTEGER NOT NULL DEFAULT -1, " +
				"currency TEXT NOT NULL DEFAULT '', " +
				"status_colors TEXT NOT NULL DEFAULT '', " +
				"session_key TEXT, " +
				"SSLProtocol TEXT NOT NULL DEFAULT 'no SSL', " +
				"url_with_store_code INTEGER NOT NULL DEFAULT 0, " +
				"connection_type INTEGER NOT NULL, " +
				"show_store_name INTEGER NOT NULL DEFAULT 0, " +
				"push_new_order INTEGER NOT NULL DEFAULT 1, " +
				"play_notification_signal_until_it_is_reviewed INTEGER NOT NULL DEFAULT 0, " +
				"push_statuses TEXT NOT NULL DEFAULT '', " +
				"push_new_customer INTEGER NOT NULL DEFAULT 1, " +
				"show_product_thumb INTEGER NOT NULL DEFAULT 1, " +
				"module_version INTEGER NOT NULL DEFAULT 0, " +
				"cart_version TEXT NOT NULL DEFAULT '', " +
				"http_request_method TEXT NOT NULL DEFAULT 'POST'," +
				"show_not_registered_customers INTEGER NOT NULL DEFAULT 1, " +
				"show_customer_without_orders INTEGER NOT NULL DEFAULT 1, " +
                "use_ion INTEGER NOT NULL DEFAULT 0" +
				")");
            // COUNT(*) always yields one row; the alias says column_count but the value is the
            // number of Stores rows.
            tableCheckerCr = dbToInsert.rawQuery("SELECT COUNT(*) AS " +
                    "column_count FROM Stores", null);
        }
        if (tableCheckerCr != null) {
            if (tableCheckerCr.moveToFirst()) {
                do {
                    rowsCount = tableCheckerCr.getString(tableCheckerCr.getColumnIndex("column_count"));
                } while (tableCheckerCr.moveToNext());
            }
        }

        // rows holds the Stores row count parsed from that string.
        int rows = ResponseParser.parseInt(rowsCount);

        // A non-empty Stores means the legacy file is discarded unread, so an import never adds to
        // existing stores.
        if (rows > 0) {
            context.getDatabasePath(legacyDbFile).delete();
            return;
        }

		// Opened read-only; the legacy file is only queried, then deleted.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(legacyDbFile, null,
				SQLiteDatabase.OPEN_READONLY);

        Cursor newcursor = db.query("Stores", null, null, null, null, null, null);

        if (newcursor.moveToFirst()) {
            do {
                String order_statuses = "";

                // getColumnIndex returns -1 when the legacy table has no order_statuses column,
                // and the value then stays empty.
                if (newcursor.getColumnIndex("order_statuses") > -1) {
                    order_statuses = newcursor.getString(newcursor.getColumnIndex("order_statuses"));
                }
                // A NULL value or the literal text "null" is stored as an empty string, since the
                // column is NOT NULL.
                if (order_statuses == null || order_statuses.equals("null")) {
                    order_statuses = "";
                }
                // Only these seven columns are carried over, and connection_type is derived from
                // store_url. Every other column takes its default from the Stores schema.
                ContentValues cv = new ContentValues();
                cv.put("store_title", newcursor.getString(newcursor.getColumnIndex("store_title")));
                String legacyUrl = newcursor.getString(newcursor.getColumnIndex("store_url"));
                cv.put("store_url", legacyUrl);
                // A store_url containing "mobassistantconnector/index" gives 0, any other value
                // gives 1, and a null URL also gives 1.
                cv.put("connection_type", (legacyUrl != null && legacyUrl.contains("mobassistantconnector/index")) ? 0 : 1);
                cv.put("username", newcursor.getString(newcursor.getColumnIndex("username")));
                cv.put("userpass", newcursor.getString(newcursor.getColumnIndex("userpass")));
                // get_title and ask_pass are put as text; the INTEGER columns convert numeric text
                // to integers on insert.
                cv.put("get_title", newcursor.getString(newcursor.getColumnIndex("get_title")));
                cv.put("ask_pass", newcursor.getString(newcursor.getColumnIndex("ask_pass")));
                cv.put("order_statuses", order_statuses);

                if (dbToInsert != null) {
                    // id is not copied, so AUTOINCREMENT assigns new ids, and connection_uid stays
                    // at its empty default.
                    dbToInsert.insert("Stores", null, cv);
                }
            } while (newcursor.moveToNext());
        }

        // Runs once every legacy row has been read.
        context.getDatabasePath(legacyDbFile).delete();
    }

    /**
     * Returns true only when all seven DELETE statements ran. They run outside a transaction, so a
     * failure partway leaves the earlier tables already empty while the method returns false.
     */
    public synchronized boolean clearAllTables(){
        try{
            SQLiteDatabase db = instance.getWritableDatabase();
            db.execSQL(clearStoresSql);
            db.execSQL(clearStoreStatusesSql);
            db.execSQL(clearStoresCarriersSql);
            db.execSQL(clearCarriersSql);
            db.execSQL(clearCarrierStatusesSql);
            db.execSQL(clearCarrierStatusToStoreStatusSql);
            db.execSQL(clearStoreGroupsSql);
            return true;
        } catch (Exception e){
            Timber.e(e);
            return false;
        }
    }

	// Checks the column list of a single-row query on the table
	private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
		// The cursor reports the table's columns even when it has no rows, so an empty table still
		// answers correctly; rawQuery sits outside the try, so an error such as a missing table
		// propagates to the caller.
		boolean result = false;
		Cursor tableInfo = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0,1", null);
		try {
			// getColumnIndex returns -1 for an unknown name, so only a real column sets result.
			if (tableInfo.getColumnIndex(columnName) > -1) {
				result = true;
			}
		} catch (Exception ex) {
			Timber.w(ex);
		} finally {
			if (tableInfo != null) {
				tableInfo.close();
			}
		}
		return result;
	}

    /**
     * For each store, in id order, reads the preference keys formed from its id, removes them, and
     * writes their values into Stores columns together with a normalised store_url, use_ssl and
     * connection_type. If the query fails the error is logged and nothing changes; a null db also
     * does nothing.
     */
    public synchronized void migratePreferencesToColumns(SQLiteDatabase db){

        Cursor cur = null;
        try {
            if(db != null) {
                cur = db.query("Stores", null, null, null, null, null, "id");
            }
        } catch (Exception e){
            Timber.w(e);
            return;
        }
        if (cur != null) {
            // Keys are read per store id, so one controller serves every row.
            PreferenceController prefs = new PreferenceController(this.context);
            if (cur.moveToFirst()) {
                do {
                    int id = cur.getInt(cur.getColumnIndex("id"));
                    String storeUrl = cur.getString(cur.getColumnIndex("store_url"));

                    ContentValues cv = new ContentValues();

                    if (storeUrl.contains("https://")){
                        storeUrl = storeUrl.replace("https://", "");
                        cv.put("use_ssl", Integer.valueOf(1));
                    } else {
                        storeUrl = storeUrl.replace("http://", "");
                        cv.put("use_ssl", Integer.valueOf(0));
                    }

                    // For store id 7 the key is "7_url_with_store_code"; the key is removed right
                    // after reading, so a later run cannot read it again.
                    int prefUrlWithStoreCode = prefs.getInt(String.valueOf(id) + "_url_with_store_code");
                    prefs.removeKey(String.valueOf(id) + "_url_with_store_code");
                    cv.put("url_with_store_code", Integer.valueOf(prefUrlWithStoreCode));

                    String connectorPath = MainApp.connectorPath;
                    // Removes "index.php/" before the connector path; after the scheme is
                    // stripped, "host/index.php/mobassistantconnector/index?mob=1" becomes
                    // "host/mobassistantconnector/index?mob=1".
                    if (storeUrl.contains("index.php/mobassistantconnector/index?mob=1")){
                        storeUrl = storeUrl.replace("index.php/mobassistantconnector/index?mob=1",
                                "index.php/mobassistantconnector/index?mob=1".replace("index.php/", ""));
                    }

                    // This ends up as "mobassistantconnector/index". Finding it sets
                    // connection_type 0 and removes it, with its query, from the URL. Otherwise
                    // connection_type is 1.
                    String urlWithConnectionScript = "index.php/mobassistantconnector/index?mob=1";
                    urlWithConnectionScript = urlWithConnectionScript.replace("index.php/", "");
                    urlWithConnectionScript = urlWithConnectionScript.replace("?mob=1", "");
                    if (storeUrl.contains(urlWithConnectionScript)){
                        cv.put("connection_type", 0);

                        // Continuing that example: removing the connector path gives
                        // "host/?mob=1", dropping "?mob=1" gives "host/", and the trailing-slash
                        // step below leaves "host".
                        storeUrl = storeUrl.replace(urlWithConnectionScript, "").replace("?mob=1", "");
                    } else {
                        cv.put("connection_type", 1);
                    }

                    // Each step below only rewrites the URL when its pattern is present.
                    if(storeUrl.contains("index.php")){
                        storeUrl = storeUrl.replace("index.php", "");
                    }
                    if(storeUrl.contains("//")){
                        // String.replace changes every non-overlapping "//", so "a///b" becomes
                        // "a//b" in one pass.
                        storeUrl = storeUrl.replace("//", "/");
                    }
                    // Removes exactly one trailing slash and skips an empty string, where charAt
                    // would throw.
                    if(storeUrl.length() > 0 && storeUrl.charAt(storeUrl.length() - 1) == '/'){
                        storeUrl = storeUrl.substring(0, storeUrl.length() - 1);
                    }
                    if(storeUrl.contains("mobile-bridge.php?mob=1")){
                        storeUrl = storeUrl.replace("mobile-bridge.php?mob=1", "");
                    }
                    // A remaining script name is cut at the last slash: "host/shop/other.php"
                    // becomes "host/shop".
                    if(storeUrl.contains(".php")){
                        int lastSlashPosition = storeUrl.lastIndexOf("/");
                        if(lastSlashPosition != -1){
                            storeUrl = storeUrl.substring(0, lastSlashPosition);
                        }
                    }
                    storeUrl = storeUrl.replace(" ", "");
                    // An empty result leaves the existing store_url column unchanged.
                    if(!storeUrl.isEmpty()){
                        cv.put("store_url", storeUrl);
                    }

                    int prefShowStoreName = prefs.getInt(String.valueOf(id) + "_show_store_name");
                    prefs.removeKey(String.valueOf(id) + "_show_store_name");
                    cv.put("show_store_name", Integer.valueOf(prefShowStoreName));

                    // Becomes 0 only when the preference exists and is neither "true" nor
                    // "disabled", so "false" gives 0 and a missing key gives 1.
                    String prefPushNewOrder = prefs.getStringOrNull(String.valueOf(id) + "_receivePushNotifNewOrder");
                    prefs.removeKey(String.valueOf(id) + "_receivePushNotifNewOrder");
                    if (prefPushNewOrder != null && !prefPushNewOrder.equals("true") && !prefPushNewOrder.equals("disabled")){
                        cv.put("push_new_order", Integer.valueOf(0));
                    } else {
                        cv.put("push_new_order", Integer.valueOf(1));
                    }

                    // Written as read; push_statuses is NOT NULL, so a null value here makes the
                    // update fail.
                    String prefPushStatuses = prefs.getString(String.valueOf(id) + "_push_notif_order_statuses");
                    prefs.removeKey(String.valueOf(id) + "_push_notif_order_statuses");
                    cv.put("push_statuses", prefPushStatuses);

                    String prefPushNewCustomer= prefs.getStringOrNull(String.valueOf(id) + "_receivePushNotifNewCustomer");
                    prefs.removeKey(String.valueOf(id) + "_receivePushNotifNewCustomer");
                    if (prefPushNewCustomer != null && !prefPushNewCustomer.equals("true") && !prefPushNewCustomer.equals("disabled")){
                        cv.put("push_new_customer", Integer.valueOf(0));
                    } else {
                        cv.put("push_new_customer", Integer.valueOf(1));
                    }

                    // A missing key falls back to 1, matching the column default.
                    int prefShowProductThumbs = prefs.getIntOrDefault(String.valueOf(id) + "_show_product_thumbs", 1);
                    prefs.removeKey(String.valueOf(id) + "_show_product_thumbs");
                    cv.put("show_product_thumb", Integer.valueOf(prefShowProductThumbs));

                    // One update per store carries every collected column at once.
                    db.update("Stores", cv, "id = ?", new String[]{String.valueOf(id)});

                } while (cur.moveToNext());
            }
            // Closed after the loop.
            cur.close();
        }
    }
}
