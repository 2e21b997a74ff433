/*
 * Shows a full-screen camera view that decodes barcodes continuously and hands each result to a
 * ScanResultListener, which ends the activity with the scanned text. The flash, auto-focus and
 * camera choices restored in onCreate live in the base class. The BeepManager created in onCreate
 * is read by the listener, so it has to exist before the first result can arrive.
 */
package com.tordabex.orders.details.tabs.tracking.scanner;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.client.android.BeepManager;

import com.Magento.MobileAssistant.R;
import com.tordabex.activity.barcode.BaseBarcodeScannerActivity;
import com.tordabex.util.AppHelper;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class ScannerActivity extends BaseBarcodeScannerActivity {

    /**
     * Built at field initialization with this activity. It only touches captureManager when a
     * result comes in, and by then onCreate has assigned it.
     */
    private com.journeyapps.barcodescanner.BarcodeCallback resultCallback = new ScanResultListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scanner);
        AppHelper.getInstance().applyLanguage();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // On a fresh start these stay at the base class values; when keys are missing the defaults
        // are flash off, auto-focus on and camera 0.
        if (savedInstanceState != null) {
            flashEnabled = savedInstanceState.getBoolean("FLASH_STATE", false);
            autoFocusEnabled = savedInstanceState.getBoolean("AUTO_FOCUS_STATE", true);
            cameraId = savedInstanceState.getInt("CAMERA_ID", 0);
        }

        captureManager = new BeepManager(this);
        // With the beep off and vibration on, a successful scan only vibrates.
        captureManager.setBeepEnabled(false);
        captureManager.setVibrateEnabled(true);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.camera_area);
        barcodeView.decodeContinuous(resultCallback);
        // Applies the camera id restored above to the camera settings of the inner barcode view.
        barcodeView.getBarcodeView().getCameraSettings().setRequestedCameraId(cameraId);

        // Pad the status text on all sides
        int margin = (int) (0.1 * getResources().getDisplayMetrics().densityDpi);
        // The padding is a tenth of the screen density in dpi, for example 48 px on a 480 dpi
        // screen, with the fraction truncated by the int cast.
        barcodeView.getStatusView().setPadding(margin, margin, margin, margin);
    }

    /**
     * Package-private so that ScanResultListener can trigger the vibration.
     */
    BeepManager captureManager;

}
