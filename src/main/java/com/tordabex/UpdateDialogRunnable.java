/*
 * Builds and shows the module update dialog on the UI thread for
 * ModuleVersionChecker.showUpdateDialog. The dialog has the app name as title, the given message
 * and an installation-instructions button, plus a how-to-upgrade button when showUpgrade is true.
 * The click listeners use this runnable's context to open help pages, and the dismiss listener
 * releases the flag that blocks a second dialog.
 */
package com.tordabex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.Magento.MobileAssistant.R;

import timber.log.Timber;

class UpdateDialogRunnable implements Runnable {
    final ModuleVersionChecker checker;
    /**
     * Used for the dialog theme and title text and for starting help pages; the activity is only
     * checked for finishing.
     */
    final Context context;
    final String message;
    final boolean showUpgrade;
    final Activity activity;

    UpdateDialogRunnable(ModuleVersionChecker checker, Context context, String message,
                         boolean showUpgrade, Activity activity) {
        this.checker = checker;
        this.context = context;
        this.message = message;
        this.showUpgrade = showUpgrade;
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        // Wrapping the context with the myDialog style gives the dialog that theme.
        final Context contextThemeWrapper =
                new ContextThemeWrapper(context, R.style.myDialog);
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(contextThemeWrapper);
        alertDialogBuilder.setTitle(
                context.getResources().getString(R.string.app_name));
        alertDialogBuilder.setMessage(message);
        // The dialog is cancelable, so the back key dismisses it and the dismiss listener still
        // runs.
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder
                .setNegativeButton(R.string.view_installation_instructions_text,
                        new InstallInstructionsClickListener(this));

        if (showUpgrade) {
            alertDialogBuilder.setPositiveButton(R.string.str_how_upgrade,
                    new UpgradeClickListener(this));
        }
        Dialog upgradeDialog = alertDialogBuilder.create();
        // The listener is set before showing, so every dismissal, including a cancel, clears the
        // flag.
        upgradeDialog.setOnDismissListener(new UpdateDialogDismissListener(this));
        // Showing a dialog for a finishing or detached window throws BadTokenException, which is
        // logged; the lock is then released, as it is when the activity is finishing.
        if (!activity.isFinishing()) {
            try {
                upgradeDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Timber.e(e);
                new UpdateDialogDismissListener(this).onDismiss(upgradeDialog);
            }
        } else {
            new UpdateDialogDismissListener(this).onDismiss(upgradeDialog);
        }
    }
}
