/*
 * Base for the permission rationale dialogs: subclasses fill permission, title and message in
 * three hooks, and onCreateDialog shows them with agree and disagree buttons. Agree runs
 * PermissionDialogListener, while disagree only dismisses the dialog.
 */
package com.tordabex.permission;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.Magento.MobileAssistant.R;

public abstract class PermissionFragment extends DialogFragment {
	protected int messageResId;
	protected int titleResId;
	protected String permission;

	protected abstract void initTitle();

	protected abstract void initPermission();

	protected abstract void initMessage();

	/**
	 * The hooks run from this constructor, before any subclass field initializers, so they should
	 * only assign these fields. requestCode stays 0 until setRequestCode is called.
	 */
	public PermissionFragment() {
		this.initPermission();
		this.initMessage();
		this.initTitle();
	}

	int requestCode;

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return (new AlertDialog.Builder(this.getActivity()))
				.setTitle(this.titleResId).setMessage(this.messageResId).setPositiveButton(R.string.button_agree, new PermissionDialogListener(this))
				.setNegativeButton(R.string.button_disagree, null).create();
	}

}
