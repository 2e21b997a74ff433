/*
 * Subclasses assign barcodeView; until then the lifecycle hooks skip it, so a null view is
 * allowed. The three scan settings are written to the saved-state bundle under fixed keys, which a
 * subclass must read back under the same names.
 */
package com.tordabex.activity.barcode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * Base of the barcode scanner screens: keeps the scanner view running while the activity is in
 * front and saves the flash, autofocus and camera choice, which subclasses restore in onCreate.
 */
public abstract class BaseBarcodeScannerActivity extends AppCompatActivity {

    /**
     * Defaults used when there is no saved state: flash off, autofocus on, camera index 0.
     */
    protected boolean flashEnabled = false;
    protected boolean autoFocusEnabled = true;
    protected int cameraId = 0;
    protected CompoundBarcodeView barcodeView;

    @Override
    protected void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FLASH_STATE", flashEnabled);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocusEnabled);
        outState.putInt("CAMERA_ID", cameraId);
    }
}
