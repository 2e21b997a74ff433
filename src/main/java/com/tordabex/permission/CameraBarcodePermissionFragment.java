/*
 * Supplies the camera permission plus a title and message for the barcode rationale dialog. It
 * shares its title resource with the QR-code variant and differs only in the message.
 */
package com.tordabex.permission;

import android.Manifest;

import com.Magento.MobileAssistant.R;

public class CameraBarcodePermissionFragment extends PermissionFragment {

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
        this.messageResId = R.string.permission_camera_allow_on_barcode_message;
    }
}
