/*
 * Positive-button handler shared by every PermissionFragment. It requests the fragment's single
 * permission, and the result returns to the activity under the fragment's request code.
 */
package com.tordabex.permission;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionDialogListener implements DialogInterface.OnClickListener {
	final PermissionFragment fragment;

	PermissionDialogListener(PermissionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityCompat.requestPermissions(this.fragment.getActivity(), new String[]{this.fragment.permission},
				this.fragment.requestCode);
	}
}
