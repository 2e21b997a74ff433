/*
 * Supplies the call-phone permission, a title string and a message string for the shared rationale
 * dialog. PermissionFragment's constructor calls these three hooks, so each field is set before
 * any dialog is built.
 */
package com.tordabex.permission;

import android.Manifest;

import com.Magento.MobileAssistant.R;

public class CallPhonePermissionFragment extends PermissionFragment {

    @Override
    protected void initTitle() {
        this.titleResId = R.string.permission_call_phone_allow_on_qr_code_title;
    }

    @Override
    protected void initPermission() {
        this.permission = Manifest.permission
                .CALL_PHONE;
    }

    @Override
    protected void initMessage() {
        this.messageResId = R.string.permission_call_phone_allow_on_phone_field_message;
    }
}
