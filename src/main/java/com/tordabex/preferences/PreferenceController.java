/*
 * Typed access to the default SharedPreferences, with most getters falling back to a default
 * instead of throwing and every setter writing at once with commit(). getInstance lazily builds
 * one shared instance on MainApp's base context, while the public constructor makes a separate one
 * for any context. Sort options are stored per connection as Gson JSON under
 * "sort_by_<type>_<connectionId>".
 */
package com.tordabex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import com.tordabex.MainApp;
import com.tordabex.sort.SortOption;

import timber.log.Timber;

public class PreferenceController extends Preference {

    static PreferenceController instance;
    /**
     * Filled on the first getInstance call and kept for later ones.
     */
    private static Context appContext;
    SharedPreferences prefs;

    public PreferenceController(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceController getInstance() {
        if (appContext == null) {
            appContext = MainApp.getInstance().getAppBaseContext();
        }
        if (instance == null) {
            instance = new PreferenceController(appContext);
        }
        return instance;
    }

    public void setString(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public void setInt(String key, int val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * A missing key and a value of another type, which makes SharedPreferences throw
     * ClassCastException, both give an empty string.
     */
    public String getString(String key) {
        String retVal;
        try {
            retVal = prefs.getString(key, "");
        } catch (Exception e) {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Only "show_ads" defaults to true, so ads show until that flag is written; other missing keys
     * read false. A null key throws on equals and is caught, also giving false.
     */
    public Boolean getBoolean(String key) {
        boolean retVal;
        try {
            if (key.equals("show_ads")) {
                retVal = prefs.getBoolean(key, true);
            } else {
                retVal = prefs.getBoolean(key, false);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * -1 stands for both a missing and a wrong-type value, so a stored -1 cannot be told apart
     * from absence without contains.
     */
    public Long getLong(String key) {
        long retVal;
        try {
            retVal = prefs.getLong(key, -1);
        } catch (Exception e) {
            retVal = -1;
        }
        return retVal;
    }

    /**
     * Unlike getString, a missing key gives null here and a wrong type is not caught.
     */
    public String getStringOrNull(String key) {
        return prefs.getString(key, null);
    }

    public void removeKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void setLong(String key, long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * The key includes the connection's id, e.g. "sort_by_orders_2", so each connection keeps its
     * own sort. A missing key yields an empty string for the mapper.
     */
    public SortOption loadSorting(String sortType) {
        SortOption option;
        String json = getString("sort_by_" + sortType + "_" + MainApp.getInstance().getCurrentConnection().connectionId);
        Gson jsonMapper = new Gson();
        // Gson returns null for empty input, so callers get null when no sort was saved for this
        // connection.
        option = jsonMapper.fromJson(json, SortOption.class);
        return option;
    }

    public int getInt(String key) {
        int retVal;
        try {
            retVal = prefs.getInt(key, -1);
        } catch (Exception e) {
            retVal = -1;
        }
        return retVal;
    }

    public void setBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Returns the given default for a missing key or a value of another type.
     */
    public int getIntOrDefault(String key, int value) {
        int retVal;
        try {
            retVal = prefs.getInt(key, value);
        } catch (Exception e) {
            retVal = value;
        }
        return retVal;
    }

    /**
     * Writes under the same per-connection key loadSorting reads, so a sort saved on one
     * connection is not seen after switching to another.
     */
    public void saveSorting(String sortType, SortOption option) {
        Gson jsonMapper = new Gson();
        String itemStr = jsonMapper.toJson(option);
        Timber.i("saveSorting - itemStr: " + itemStr);
        setString("sort_by_" + sortType + "_" + MainApp.getInstance().getCurrentConnection().connectionId, itemStr);
    }

}
