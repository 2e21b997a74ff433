/*
 * Supplies the write-external-storage permission plus a title and message for the invoice
 * rationale dialog. PermissionFragment's constructor calls these hooks before any dialog is
 * created.
 */
package com.tordabex.permission;

import android.Manifest;

import com.Magento.MobileAssistant.R;

public class WriteStoragePermissionFragment extends PermissionFragment {

    @Override
    protected void initTitle() {
        this.titleResId = R.string.permission_write_external_storage_title;
    }

    @Override
    protected void initPermission() {
        this.permission = Manifest.permission
                .WRITE_EXTERNAL_STORAGE;
    }

    @Override
    protected void initMessage() {
        this.messageResId = R.string.permission_write_external_storage_on_invoice_message;
    }
}
