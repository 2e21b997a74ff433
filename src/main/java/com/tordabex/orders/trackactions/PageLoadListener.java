/*
 * WebViewClient that hides the fragment's loading layout and shows the tracking web view once a
 * page finishes loading. This undoes the hidden state CarrierSelectedListener sets before a load.
 */
package com.tordabex.orders.trackactions;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageLoadListener extends WebViewClient {
    final TrackingFragment fragment;

    PageLoadListener(TrackingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.loadingLayout.setVisibility(View.INVISIBLE);
        fragment.trackingWebView.setVisibility(View.VISIBLE);
    }
}
