/*
 * Builds an agree/disagree dialog asking for the get-accounts permission, and agreeing hands the
 * request to GetAccountsDialogListener. Unlike PermissionFragment, nothing is set at construction.
 * The caller sets the permission, message, request code and title through the public methods
 * before the dialog is created, because onCreateDialog reads the fields as they are at that
 * moment.
 */
package com.tordabex.permission;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.Magento.MobileAssistant.R;
import com.tordabex.in_app_billing.BillingHelper;

public class GetAccountsPermissionFragment extends DialogFragment {
	protected int messageResId;
	protected int titleResId;
	protected String permission;

	public void useDisableAdsTitle() {
		this.titleResId = R.string.permission_get_accounts_on_disable_ads_title;
	}

	int requestCode;

	@Override
	@TargetApi(23)
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return (new AlertDialog.Builder(this.getActivity()))

				.setTitle(this.titleResId).setMessage(this.messageResId).setPositiveButton(R.string.button_agree, new GetAccountsDialogListener(this))
				.setNegativeButton(R.string.button_disagree, null).create();
	}

	public void setRequestCode(int requestCode1) {
		this.requestCode = requestCode1;
	}

	public void usePermission() {
		this.permission = "android.permission.GET_ACCOUNTS";
	}

	/**
	 * The product-edit message is used only for the two product-edit SKUs; any other SKU gets the
	 * disable-ads message. A null SKU throws here.
	 */
	public void setMessageFor(String productSKU) {
		if (!productSKU.equals(BillingHelper.getFirstProductEditSku()) && !productSKU.equals(BillingHelper.getSecondProductEditSku()))
			this.messageResId = R.string.permission_get_accounts_on_disable_ads_message;
		else
			this.messageResId = R.string.permission_get_accounts_on_product_edit_message;
	}


}
