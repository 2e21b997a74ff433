/*
 * A collection of static helpers for the connection and screen code. Several methods are aliases
 * that call another one, so each behaviour lives in one place: parseInt for numbers, parseHtml for
 * HTML and digest for hashes. The helpers keep no state.
 */
package com.tordabex.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Iterator;

/**
 * Static helpers for connector replies (numbers, versions, HTML text, lists), credentials and
 * device info.
 * <p>
 * Credentials are plain standard digests, written as lowercase hex of the UTF-8 bytes:
 * <ul>
 * <li>encryptPassword(password) = MD5(password); this is the stored connection secret.</li>
 * <li>hashCredentials(login + secret) = encode(login + secret) = SHA-256(login + secret); the
 * request hash of a current connector.</li>
 * <li>hashForVersionCheck(login + secret) = legacyEncode(login + secret) = MD5(login + secret);
 * the hash of get_version and of a legacy connector.</li>
 * </ul>
 * A list is read from a reply that is a JSON array, or a JSON object holding either an array field
 * (the first one found) or its items under the keys "0", "1", ...
 */
public class ResponseParser {

    /**
     * Null, empty or malformed text gives 0; surrounding spaces are ignored.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Example: " 42 " gives 42, while "4.5", "abc" or a value beyond the int range gives
            // 0, because each throws NumberFormatException.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String value) {
        return parseInt(value);
    }

    public static int parseId(String value) {
        return parseInt(value);
    }

    public static String toParamValue(int value) {
        return String.valueOf(value);
    }

    /**
     * Compares dotted versions part by part as numbers (missing parts count as 0, a part is read up
     * to its first non-digit) and returns -1, 0 or 1. Null or "" is the lowest version.
     */
    public static int compareVersions(String first, String second) {
        String[] a = (first == null ? "" : first.trim()).split("\\.");
        String[] b = (second == null ? "" : second.trim()).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The regex cuts a part at its first non-digit, so "2-beta" reads as 2 and "rc1" as 0.
            // Example: compareVersions("1.10", "1.9.5") compares 1 with 1, then 10 with 9, and
            // returns 1.
            int x = i < a.length ? parseInt(a[i].replaceAll("\\D.*", "")) : 0;
            int y = i < b.length ? parseInt(b[i].replaceAll("\\D.*", "")) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * HTML from a reply or a resource pattern as styled text; null reads as "".
     */
    public static Spanned parseHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }

    public static Spanned fromHtml(String html) {
        return parseHtml(html);
    }

    public static Spanned format(String html) {
        return parseHtml(html);
    }

    public static Spanned formatText(String html) {
        return parseHtml(html);
    }

    /**
     * The plain text of HTML (tags dropped, entities decoded).
     */
    public static String cleanText(String html) {
        return parseHtml(html).toString();
    }

    public static String formatValue(String html) {
        return cleanText(html);
    }

    /**
     * A store address without spaces and without its http:// or https:// scheme.
     */
    public static String normalizeUrl(String url) {
        // Spaces are removed first, so a scheme with stray spaces inside is still stripped; the
        // scheme strings are removed wherever they occur, not only at the front, and url must be
        // non-null.
        return url.replace(" ", "").replace("https://", "").replace("http://", "");
    }

    /**
     * The reply body without a byte order mark and surrounding white space.
     */
    public static String cleanResponse(String body) {
        // Every U+FEFF is removed, not just a leading one, and trim then drops outer whitespace.
        return body.replace("\uFEFF", "").trim();
    }

    /**
     * The list of a reply; null when the request failed or the reply holds no list.
     */
    public static JSONArray parseJsonArray(ErrorInfo info) {
        // A failed request gives null even when a body was parsed.
        if (info == null || info.hasError()) {
            return null;
        }
        // A top-level JSON array takes precedence over any object.
        if (info.jsonArray != null) {
            return info.jsonArray;
        }
        JSONObject object = info.jsonObject;
        if (object == null) {
            return null;
        }
        // The first array-valued field in the object's key iteration order is returned, so an
        // object with two array fields yields whichever one org.json lists first.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            JSONArray array = object.optJSONArray(keys.next());
            if (array != null) {
                return array;
            }
        }
        JSONArray items = new JSONArray();
        // Collection stops at the first missing index: keys "0", "1" and "3" give two items.
        for (int i = 0; object.has(String.valueOf(i)); i++) {
            items.put(object.opt(String.valueOf(i)));
        }
        // An object with neither form gives null rather than an empty array.
        return items.length() > 0 ? items : null;
    }

    public static String encryptPassword(String password) {
        return digest("MD5", password);
    }

    public static String hashCredentials(String credentials) {
        return digest("SHA-256", credentials);
    }

    public static String encode(String credentials) {
        return hashCredentials(credentials);
    }

    public static String legacyEncode(String credentials) {
        return digest("MD5", credentials);
    }

    public static String hashForVersionCheck(String credentials) {
        return legacyEncode(credentials);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // A null text throws NullPointerException here, which the catch turns into
            // IllegalStateException like any other failure.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, so MD5
                // gives 32 characters and SHA-256 gives 64.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The first Google account on the device, or "" when there is none.
     */
    public static String getAccountEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // Only accounts of type "com.google" are read, and accounts[0] is whichever one the
        // account manager lists first.
        return accounts.length > 0 ? accounts[0].name : "";
    }

    public static int getAppVersionCode(Context context) {
        try {
            // The lookup is for the app's own package, so the 0 branch is reached only if that
            // lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Starts the activity for the intent, or shows an error toast when no app handles it.
     */
    public static void startIntent(Activity activity, Resources resources, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, resources.getString(R.string.err_operation_error), Toast.LENGTH_SHORT).show();
        }
    }
}
