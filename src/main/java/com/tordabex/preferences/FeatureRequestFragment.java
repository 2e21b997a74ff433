/*
 * Shows a web form in a WebView inside a retained fragment. On first creation a progress dialog is
 * shown, and the form loads with a client that receives this fragment and that dialog. After
 * recreation the WebView state saved in onSaveInstanceState is restored with a plain client,
 * falling back to a fresh load when nothing was restored. Creating the fragment also sends a
 * screen-view hit to the analytics tracker.
 */
package com.tordabex.preferences;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

public class FeatureRequestFragment extends Fragment {
    Context context;
    static final String FEATURE_REQUEST_URL = "https://docs.google.com/forms/d/FEATURE_REQUEST_FORM_ID";
    final static String GA_MY_NAME = "Feature Request Screen";
    WebView myWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // A retained instance is not recreated on configuration changes, so onCreate, and the
        // analytics hit, run once per fragment instance.
        setRetainInstance(true);

        try {
            MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.feature_request_view, container, false);
        myWebView = (WebView) rootView.findViewById(R.id.webview);

        // The page loads with a dialog only on first creation. Afterwards savedInstanceState is non-null,
        // so the saved history is restored and the loading dialog is not shown again.
        if (savedInstanceState == null) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.wg_loading));
            progressDialog.show();

            // JavaScript is enabled in both branches, so a restored page runs with the same
            // setting as the first load.
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new DismissProgressWebViewClient(this, progressDialog));
            myWebView.loadUrl(FEATURE_REQUEST_URL);
        } else {
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient());
            // restoreState returns null when the bundle holds no WebView state, and the form is
            // then loaded from scratch.
            if (myWebView.restoreState(savedInstanceState) == null) {
                myWebView.loadUrl(FEATURE_REQUEST_URL);
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's back/forward list into the same bundle that onCreateView reads on
        // recreation.
        myWebView.saveState(outState);
    }
}
