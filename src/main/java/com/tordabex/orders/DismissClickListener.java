/*
 * Closes the OrderStatusDialog given at construction whenever any dialog button wired to this
 * listener is clicked.
 */
package com.tordabex.orders;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener
{
	final OrderStatusDialog dialog;
	
	DismissClickListener(OrderStatusDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogParam, int which)
	{
		dialog.dismiss();
	}
}
