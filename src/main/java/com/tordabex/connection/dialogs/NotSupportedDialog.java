/*
 * Shows a full-width dialog saying the detected connector does not support notifications, with
 * cancel and update buttons. onCreateView inflates the layout, onViewCreated sets the message and
 * wires the buttons, and onStart stretches the window to the parent's width. Cancel dismisses
 * while allowing state loss. Update does not dismiss; it only notifies the callback set through
 * setCallback, passing the dialog so the callback can close it.
 */
package com.tordabex.connection.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

public class NotSupportedDialog extends DialogFragment {
    /**
     * Stays null until setCallback is called, and while null the update button does nothing.
     */
    private UpdateCallback callback;

    private void setupViews(@NonNull View layout) {
        ((TextView) layout.findViewById(R.id.messageDialog)).setText(getString(R.string.detected_connector_which_not_supported_notifications_please_update_mobile_assistant_connector));
        layout.findViewById(R.id.cancelButton).setOnClickListener(clicked -> onCancel(clicked));
        layout.findViewById(R.id.updateButton).setOnClickListener(clicked -> onUpdate(clicked));
    }

    private void onCancel(View clicked) {
        dismissAllowingStateLoss();
    }

    private void onUpdate(View clicked) {
        if (callback != null) callback.onUpdateRequested(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_connector_not_support_fcm, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getWindow can return null, hence the check; the layout is set after super.onStart so the
        // shown dialog spans the full width with height fitted to its content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public interface UpdateCallback {
        void onUpdateRequested(NotSupportedDialog dialog);
    }
}
