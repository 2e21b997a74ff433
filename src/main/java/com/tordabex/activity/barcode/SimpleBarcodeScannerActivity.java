package com.tordabex.activity.barcode;

import com.tordabex.orders.details.tabs.tracking.scanner.ScannerActivity;

/**
 * Scans one barcode and returns its text in the "barcode" extra; the scanning is the tracking
 * number scanner's.
 */
public class SimpleBarcodeScannerActivity extends ScannerActivity {
}
