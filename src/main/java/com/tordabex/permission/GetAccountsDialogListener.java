/*
 * Positive-button handler for GetAccountsPermissionFragment that asks the system for the
 * fragment's permission under its request code. Both values are read at click time, not when the
 * listener is built.
 */
package com.tordabex.permission;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class GetAccountsDialogListener implements DialogInterface.OnClickListener {
	final GetAccountsPermissionFragment fragment;

	GetAccountsDialogListener(GetAccountsPermissionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityCompat.requestPermissions(this.fragment.getActivity(), new String[]{this.fragment.permission}, this.fragment.requestCode);
	}
}
