/*
 * Agree-button handler for the storage rationale dialog: it requests WRITE_EXTERNAL_STORAGE with
 * the code it was built with, 1 or 2 from requestStoragePermission, so a grant opens the gallery
 * in onRequestPermissionsResult.
 */
package com.tordabex.products.edit;

import android.content.DialogInterface;

class WriteStoragePermissionListener implements DialogInterface.OnClickListener {

    final MyBaseEditFragment fragment;
    final int requestCode;

    WriteStoragePermissionListener(MyBaseEditFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
