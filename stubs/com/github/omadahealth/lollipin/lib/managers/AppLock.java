// Stand-in for LolliPin's AppLock (PIN lock library, not served by a registry): keeps the
// passcode (salted SHA-256, in SharedPreferences), the lock settings and the time the app was
// last active (its last pause), and shows the lock screen when a PinCompatActivity resumes after
// the timeout.
package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class AppLock {
    public static final String EXTRA_TYPE = "type";
    public static final int ENABLE_PINLOCK = 0;
    public static final int DISABLE_PINLOCK = 1;
    public static final int CHANGE_PIN = 2;
    public static final int CONFIRM_PIN = 3;
    public static final int UNLOCK_PIN = 4;

    private static final String PREFERENCES = "stubs_lollipin";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_SALT = "passcode_salt";
    private static final String KEY_LAST_ACTIVE = "last_active_millis";

    private final SharedPreferences preferences;
    private final Class<? extends AppLockActivity> activityClass;
    private boolean enabled;
    /**
     * This starts at 0, so any pause locks on resume. The library stores the timeout in
     * preferences and defaults to ten seconds.
     */
    private long timeout;
    private int logoId;
    private boolean shouldShowForgot;

    AppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.activityClass = activityClass;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    boolean isEnabled() {
        return enabled;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    int getLogoId() {
        return logoId;
    }

    public void setShouldShowForgot(boolean showForgot) {
        this.shouldShowForgot = showForgot;
    }

    boolean shouldShowForgot() {
        return shouldShowForgot;
    }

    public boolean isPasscodeSet() {
        return preferences.contains(KEY_PASSCODE);
    }

    /**
     * Stores the passcode hashed with a new salt; null removes it.
     */
    public void setPasscode(String passcode) {
        if (passcode == null) {
            preferences.edit().remove(KEY_PASSCODE).remove(KEY_SALT).apply();
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        preferences.edit().putString(KEY_SALT, saltText).putString(KEY_PASSCODE, hash(saltText, passcode)).apply();
    }

    public boolean checkPasscode(String passcode) {
        String stored = preferences.getString(KEY_PASSCODE, null);
        return stored != null && passcode != null && stored.equals(hash(preferences.getString(KEY_SALT, ""), passcode));
    }

    public void setLastActiveMillis() {
        preferences.edit().putLong(KEY_LAST_ACTIVE, System.currentTimeMillis()).apply();
    }

    /**
     * Called when a PinCompatActivity resumes: shows the lock screen when the lock is on, a
     * passcode is set and more than the timeout has passed since the app was last active.
     */
    public void onActivityResumed(Activity activity) {
        if (!enabled || !isPasscodeSet()) {
            return;
        }
        if (System.currentTimeMillis() - preferences.getLong(KEY_LAST_ACTIVE, 0L) > timeout) {
            Intent intent = new Intent(activity, activityClass);
            intent.putExtra(EXTRA_TYPE, UNLOCK_PIN);
            activity.startActivity(intent);
        }
    }

    private static String hash(String salt, String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((salt + passcode).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
