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
		// Actions without a key event return early, so an IME search with a null event does
		// nothing.
		if (event == null) {
			return false;
		}

		if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() || EditorInfo.IME_ACTION_SEARCH == actionId) {
			fragment.searchByBarcode();
		}
		// Always returns false, leaving the default editor action handling in place.
		return false;
	}
}
