/*
 * Click handler for the email row on the customer details screen; a click on container_email asks
 * the presenter to send an email to the customer.
 */
package com.tordabex.customer.details;

import android.view.View;

import com.Magento.MobileAssistant.R;

@SuppressWarnings("ALL")
class DetailsEmailListener implements View.OnClickListener {

	final CustomerDetailsFragment details;
	
	DetailsEmailListener(CustomerDetailsFragment d) {
		details = d;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.container_email) {
			((CustomerPresenter)details.presenter).sendEmail();
		}
	}

}
