/*
 * Acts as the TextWatcher of the barcode field in OrderDetailsFragment. Only afterTextChanged does
 * anything: it toggles the fragment's typed-barcode button from the field's length.
 */
package com.tordabex.orders.details;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the barcode input: the typed-barcode search button is enabled only while it holds text.
 */
class ProductEditPresenter implements TextWatcher {
	final OrderDetailsFragment fragment;

	ProductEditPresenter(OrderDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A field that is empty, including one just cleared, disables the button; a single
		// character enables it.
		fragment.typedBarcodeButton.setEnabled(s.length() > 0);
	}
}
