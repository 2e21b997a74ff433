/*
 * Dialog fragment base that shows short toasts only while the fragment is added, not detached and
 * not being removed, so getActivity has an activity to return.
 */
package com.tordabex;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

public class ToastDialogFragment extends DialogFragment {

    public void showToast(String message) {
        if (isActive())
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public boolean isActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
