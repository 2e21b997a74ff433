/*
 * Lets a plain AppCompat screen share the permission-result handling of the PIN-locked bases. The
 * framework result goes to the superclass first, then to PermissionHelper with the request code
 * and grant results; a short toast helper for plain strings comes with it.
 */
package com.tordabex.activity;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.tordabex.util.PermissionHelper;

/**
 * AppCompatActivity that hands runtime permission results to PermissionHelper.
 */
public abstract class RequestPermissionAppCompatActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults, this);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
