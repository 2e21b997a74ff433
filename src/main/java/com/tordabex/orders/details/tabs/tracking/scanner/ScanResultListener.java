/*
 * Receives barcode results from the scanner view that ScannerActivity sets up. On the first decode
 * with non-empty text it vibrates through the activity's BeepManager and returns the text to the
 * caller as the "barcode" extra with RESULT_OK. It then closes the activity.
 */
package com.tordabex.orders.details.tabs.tracking.scanner;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.ResultPoint;

import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

class ScanResultListener implements com.journeyapps.barcodescanner.BarcodeCallback {

    final ScannerActivity activity;

    ScanResultListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String contents = result.getText();
        // Null or empty text is ignored, so continuous decoding keeps running until a scan yields
        // real content.
        if (TextUtils.isEmpty(contents))
            return;
        activity.captureManager.playBeepSoundAndVibrate();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("barcode", contents);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
