/*
 * WebView client that hides the given progress dialog once a page finishes loading, so the spinner
 * shown during the load goes away.
 */
package com.tordabex.preferences;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DismissProgressWebViewClient extends WebViewClient {
    final FeatureRequestFragment fragment;
    final ProgressDialog dialog;

    DismissProgressWebViewClient(FeatureRequestFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.dialog = progressDialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A null or already hidden dialog is skipped, so repeated finish callbacks do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
