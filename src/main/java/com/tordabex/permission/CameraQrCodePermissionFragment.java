/*
 * Supplies the camera permission plus a title and message for the QR-code rationale dialog.
 * PermissionFragment's constructor runs these hooks, so the fields are ready before onCreateDialog
 * reads them.
 */
package com.tordabex.permission;

import android.Manifest;

import com.Magento.MobileAssistant.R;

public class CameraQrCodePermissionFragment extends PermissionFragment {

    @Override
    protected void initTitle() {
        this.titleResId = R.string.permission_camera_allow_on_qr_code_title;
    }

    @Override
    protected void initPermission() {
        this.permission = Manifest.permission
                .CAMERA;
    }

    @Override
    protected void initMessage() {
        this.messageResId = R.string.permission_camera_allow_on_qr_code_message;
    }
}
