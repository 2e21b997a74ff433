/*
 * Lists the calls the connection sync flow can make on its dialog: busy labels, progress, toasts,
 * button enabling and dismissal.
 */
package com.tordabex.authorization.signin.dialog;

import android.content.Context;

public interface SyncConnectionDialogView {

    void setSyncLabelBusy(boolean busy);

    void setCancelLabelBusy(boolean busy);

    void setProgressVisible(boolean visible);

    void showToast(String error);

    int getPendingAction();

    void setButtonsEnabled(boolean enable);

    void notifyDismiss();

    void dismiss();

    Context getContext();

    void setProgress(int progressValue);
}
