/*
 * Subclasses call startBarcodeScanner, requestPermission or callPhone. Each acts at once when the
 * permission is already held, or asks for it; the system's answer comes back through
 * onRequestPermissionsResult and goes to PermissionHelper together with the request code and grant
 * results.
 */
package com.tordabex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tordabex.util.PermissionHelper;
import com.tordabex.util.ResponseParser;
import com.github.omadahealth.lollipin.lib.PinCompatActivity;

/**
 * Base of the PIN-locked screens that ask for runtime permissions: camera for the order pickup
 * scanner (105), storage for the invoice (102), phone for calling a customer (103). Results go to
 * PermissionHelper.
 */
public class RequestPermissionPinCompatActivity extends PinCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults, this);
    }

    public void requestCameraPermission() {
        // PermissionHelper receives only the code and the grant results, never the permission
        // names, so the code alone tells it which request was answered.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 105);
    }

    /**
     * Opens the order pickup scanner, asking for the camera first when it is not granted.
     */
    public void startBarcodeScanner() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.startOrderPickupScanner(this);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Storage for the invoice; prints it once granted.
     */
    public void requestPermission() {
        // No permission check is made in this class for storage; the whole step is left to
        // PermissionHelper.
        PermissionHelper.requestStoragePermission(this);
    }

    /**
     * Calls the number, asking for the phone permission first when it is not granted.
     */
    public void callPhone(String phone) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number is appended as given after the tel: scheme. ACTION_CALL dials directly
            // instead of opening the dialer, which is why the CALL_PHONE check above is needed.
            intent.setData(Uri.parse("tel:" + phone));
            ResponseParser.startIntent(this, getResources(), intent);
        } else {
            PermissionHelper.requestCallPhone(this);
        }
    }

    public void callPhoneNumber(String phone) {
        // Same behaviour as callPhone under a second name.
        callPhone(phone);
    }
}
