// Stand-in for LolliPin's PinCompatActivity (PIN lock library, not served by a registry): an
// AppCompatActivity that reports its pauses and resumes to the AppLock, which shows the lock
// screen after the timeout.
package com.github.omadahealth.lollipin.lib;

import android.support.v7.app.AppCompatActivity;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

public class PinCompatActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock != null) {
            appLock.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock != null) {
            appLock.setLastActiveMillis();
        }
        super.onPause();
    }
}
