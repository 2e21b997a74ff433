// Stand-in for LolliPin's LockManager (PIN lock library, not served by a registry): holds the
// app's AppLock, made when the app enables the lock with its lock screen activity.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager {
    private static LockManager instance;

    private AppLock appLock;

    private LockManager() {
    }

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    public void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        if (appLock == null) {
            appLock = new AppLock(context, activityClass);
        }
        appLock.enable();
    }

    public boolean isAppLockEnabled() {
        return appLock != null && appLock.isEnabled();
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
