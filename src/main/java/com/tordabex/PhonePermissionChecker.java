/*
 * Checks whether the app currently holds the READ_PHONE_STATE permission. The check goes through
 * ContextCompat and uses the context given when the checker is built.
 */
package com.tordabex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PhonePermissionChecker {
    private Context context;

    public PhonePermissionChecker(Context context) {
        this.context = context;
    }

    private boolean hasPermission(String permission) {
        // ContextCompat reports PERMISSION_GRANTED or PERMISSION_DENIED, and only the former
        // counts as held.
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasPhoneStatePermission() {
        return hasPermission(Manifest.permission.READ_PHONE_STATE);
    }
}
