package com.tordabex.orders.details;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final OrderDetailsFragment fragment;

	EditorActionListener(OrderDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Either a hardware Enter key or the keyboard Search action (which comes without a key
		// event) searches.
		if ((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) || EditorInfo.IME_ACTION_SEARCH == actionId) {
			fragment.searchByBarcode();
		}
		// Always returns false, leaving the default editor action handling in place.
		return false;
	}
}
