/*
 * Turns numeric connection and server error codes into localized text and shows it to the user.
 * getErrorMessage picks the text. showError then either opens ModuleVersionChecker's update
 * dialog, for a few module and connector codes, or posts a ToastRunnable to the activity's UI
 * thread. handleResponse decides between an error id and a plain message from an ErrorInfo. A
 * shared instance made by getInstance holds only the application context and no activity, so
 * toasts sent through it are dropped.
 */
package com.tordabex.util;

import android.app.Activity;
import android.content.Context;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.connection.ErrorInfo;

public class ConnectionErrorHandler {
    /**
     * Shared instance, created on first getInstance call; any code can also read or replace it
     * because it is public.
     */
    public static ConnectionErrorHandler instance;
    /**
     * Used for every string lookup and handed to ToastRunnable as the toast context.
     */
    Context context;
    /**
     * Needed for runOnUiThread and passed to the update dialog; it stays null unless the
     * two-argument constructor is used.
     */
    Activity activity;

    public ConnectionErrorHandler() {
        this.context = MainApp.getInstance();
    }

    /**
     * Returns the shared instance, creating it on first use through the no-argument constructor,
     * so its context is the application instance and its activity is null.
     */
    public static ConnectionErrorHandler getInstance() {
        if (instance == null) {
            instance = new ConnectionErrorHandler();
        }
        return instance;
    }

    /**
     * Code 200 is the only code for which getErrorMessage returns null, so 200 shows nothing. For
     * example, 1555573 resolves to the module-not-found text and opens the update dialog with
     * false, while 1555579 resolves to the timeout text and becomes a toast.
     */
    public void showError(int error_code) {
        String message = getErrorMessage(error_code);

        if (message == null) {
            return;
        }

        // module and connector codes open the update dialog instead of a toast
        switch (error_code) {
            // These three codes open the update dialog with false as the third argument.
            case 1555568:
            case 1555573:
            case 1555574:
                ModuleVersionChecker.getInstance().showUpdateDialog(activity, message, false, context);
                break;

            // These two codes open the update dialog with true as the third argument.
            case 1555572:
            case 1555554:
                ModuleVersionChecker.getInstance().showUpdateDialog(activity, message, true, context);
                break;

            default:
                showOnUiThread(message);
                break;
        }
    }

    public ConnectionErrorHandler(Context context) {
        this.context = context;
    }

    /**
     * String.valueOf turns a null message into the text "null", though handleResponse only passes
     * non-null messages.
     */
    public void showMessage(String message) {
        showOnUiThread(String.valueOf(message));
    }

    public ConnectionErrorHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Toasts must be created on the main thread, hence runOnUiThread; without an activity the
     * message is silently discarded.
     */
    private void showOnUiThread(final String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ToastRunnable(this, message));
    }

    /**
     * The message starts as the unknown-connection-error text, so any code not listed here still
     * gets that text. For example, 999 yields the unknown-error message, and only 200 yields null.
     */
    public String getErrorMessage(int error_code) {
        if (error_code == 200) {
            return null;
        }
        String message = context.getResources().getString(R.string.conn_error_unknown_connection_error);
        switch (error_code) {
            case 1555551:
                message = context.getResources().getString(R.string.conn_error_empty_url);
                break;
            case 1555584:
                message = context.getResources().getString(R.string.wrong_url);
                break;
            case 1555583:
                message = context.getResources().getString(R.string.wrong_ssl);
                break;
            case 1555552:
                message = context.getResources().getString(R.string.conn_error_no_response);
                break;
            case 1555582:
                message = context.getResources().getString(R.string.server_not_available);
                break;
            case 1555553:
                message = context.getResources().getString(R.string.conn_error_empty_response);
                break;
            case 1555581:
                message = context.getResources().getString(R.string.response_invalid);
                break;
            case 1555576:
                message = context.getResources().getString(R.string.conn_error_unknown_connection_error);
                break;
            case 1555568:
                message = context.getResources().getString(R.string.err_no_bridge_or_module);
                break;
            case 1555550:
                message = context.getResources().getString(R.string.conn_error_no_internet);
                break;
            case 1555555:
                message = context.getResources().getString(R.string.conn_error_auth_error);
                break;

            // Returned as a fixed English literal rather than a string resource.
            case 1555564:
                message = "Service: Authentication Error";
                break;

            case 1555560:
                message = context.getResources().getString(R.string.conn_error_incorrect_login);
                break;


            case 1555563:
                message = context.getResources().getString(R.string.conn_error_wrong_email);
                break;

            case 1555559:
                message = context.getResources().getString(R.string.conn_error_login_success);
                break;

            case 1555562:
                message = context.getResources().getString(R.string.conn_error_bridge_sent_success);
                break;

            case 1555570:
                message = context.getResources().getString(R.string.msg_bridge_was_detected);
                break;

            case 1555569:
                message = context.getResources().getString(R.string.msg_module_was_detected);
                break;

            case 1555561:
                message = context.getResources().getString(R.string.conn_error_no_connections);
                break;

            case 1555558:
                message = context.getResources().getString(R.string.conn_error_bridge_test_success);
                break;

            case 1555574:
                message = context.getResources().getString(R.string.err_bridge_not_found);
                break;

            case 1555571:
                message = context.getResources().getString(R.string.err_incorrect_certificate);
                break;

            // Joins two resource strings with ". " between them.
            case 1555575:
                message = context.getResources().getString(R.string.conn_error_auth_error) + ". "
                        + context.getResources().getString(R.string.try_to_use_ssl);
                break;

            case 1555573:
                message = context.getResources().getString(R.string.err_module_not_found);
                break;

            case 1555572:
                message = context.getResources().getString(R.string.update_module_message);
                break;

            case 1555567:
                message = context.getResources().getString(R.string.err_module_disabled);
                break;

            case 1555566:
                message = context.getResources().getString(R.string.err_no_carriers_found);
                break;

            case 1555565:
                message = context.getResources().getString(R.string.err_no_store_orders_statuses_found);
                break;

            case 1555554:
                message = context.getResources().getString(R.string.feature_requires_connector);
                break;
            case 1555578:
                message = context.getResources().getString(R.string.conn_error_action_forbidden);
                break;
            case 1555557:
                message = context.getResources().getString(R.string.conn_error_unknown_cart_type);
                break;
            case 1555556:
                message = context.getResources().getString(R.string.conn_error_db_connection_error);
                break;
            case 1555580:
                message = context.getResources().getString(R.string.user_disabled);
                break;
            case 1555579:
                message = context.getResources().getString(R.string.conn_timedout_error);
                break;
            // Plain HTTP status codes share this switch with the app's own codes; 404 reuses the
            // same text as 1555568 but, unlike it, is shown as a toast.
            case 403:
                message = "Server response error:\nForbidden: You don't have permission to access on this server";
                break;
            case 404:
                message = context.getResources().getString(R.string.err_no_bridge_or_module);
                break;
            case 500:
                message = context.getResources().getString(R.string.conn_error_500);
                break;

            case 503:
                message = context.getResources().getString(R.string.conn_error_503);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * A positive error id takes precedence over the text message. If neither is set, nothing is
     * shown.
     */
    public void handleResponse(ErrorInfo errorInfo) {
        // An errorId of 0 counts as no id, so for example errorId 0 with message "Saved" shows
        // "Saved" as a toast.
        final String message = errorInfo.message;
        final int errorId = errorInfo.errorId;

        if (errorId > 0) {
            this.showError(errorId);
        } else if (message != null) {
            this.showMessage(message);
        }
    }
}
