/*
 * Handles the answer to an Ion connection probe and picks the connection type in the activity's
 * spinner; mode names the type that was probed. On HTTP 200, mode 0 selects entry 0 and every
 * other mode selects entry 1, each with its own ConnectionErrorHandler message. On any other
 * status, a mode 0 probe selects entry 1 and starts detectConnection(1, true), so a second
 * callback with mode 1 follows; other modes settle on entry 1 and show an error.
 */
package com.tordabex.connection;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import com.tordabex.util.ConnectionErrorHandler;

import timber.log.Timber;

class ConnectionCheckCallback implements FutureCallback<Response<String>> {

    final ConnectionConfigActivity activity;
    final int mode;
    final boolean forceRetry;

    ConnectionCheckCallback(ConnectionConfigActivity activity, int mode, boolean forceRetry) {
        this.activity = activity;
        this.mode = mode;
        this.forceRetry = forceRetry;
    }

    @Override
    public void onCompleted(Exception e, Response<String> result) {
        // The dialog is closed before anything else, so it goes away whatever the outcome.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // With no response there is no status code to read, so the spinner is left as it was.
        if (result == null) {
            ConnectionErrorHandler eh = new ConnectionErrorHandler(activity.context, activity.activity);
            eh.showError(1555552);
            return;
        }

        int status = result.getHeaders().code();
        ConnectionErrorHandler eh = new ConnectionErrorHandler(activity.context, activity.activity);
        if (status == 200) {
            Timber.i("Detected connection with ION success");
            if (mode == 0) {
                activity.connTypeSpinner.setSelection(0);
                eh.showError(1555569);
            } else if (mode == 1) {
                activity.connTypeSpinner.setSelection(1);
                eh.showError(1555570);
            } else {
                activity.connTypeSpinner.setSelection(1);
                eh.showError(1555568);
            }
        } else {
            if (mode == 0) {
                activity.connTypeSpinner.setSelection(1);
                activity.detectConnection(1, true);
            } else {
                activity.connTypeSpinner.setSelection(1);
                eh.showError(1555568);
            }
        }
    }
}
