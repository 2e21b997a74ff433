/*
 * Agree-button handler for a permission rationale dialog: it requests the stored permissions under
 * the stored request code, so the answer returns to the fragment's onRequestPermissionsResult; the
 * click arguments are ignored.
 */
package com.tordabex.products.edit;

import android.content.DialogInterface;

class PermissionRequestListener implements DialogInterface.OnClickListener {

    final MyBaseEditFragment fragment;
    final String[] permissions;
    final int requestCode;

    PermissionRequestListener(MyBaseEditFragment fragment, String[] permissions, int requestCode) {
        this.fragment = fragment;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(permissions, requestCode);
    }

}
