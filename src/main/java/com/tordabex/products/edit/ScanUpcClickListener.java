/*
 * Debounced click handler that starts UPC scanning on the fragment; the binding is stored, but
 * doClick calls only the fragment.
 */
package com.tordabex.products.edit;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ScanUpcClickListener extends DebouncingOnClickListener {
	final MyBaseEditFragment_ViewBinding binding;
	final MyBaseEditFragment fragment;

	ScanUpcClickListener(MyBaseEditFragment_ViewBinding myBaseEditFragment_ViewBinding, MyBaseEditFragment myBaseEditFragment) {
		super();
		this.binding = myBaseEditFragment_ViewBinding;
		this.fragment = myBaseEditFragment;
	}

	@Override
	public void doClick(View view) {
		this.fragment.scanUpc();
	}
}
