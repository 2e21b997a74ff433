/*
 * Debounced click handler for the scan_isbn button; each accepted click calls the fragment's
 * scanIsbn, which starts a barcode scan under request code 7.
 */
package com.tordabex.products.edit;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ScanIsbnClickListener extends DebouncingOnClickListener {

    final MyBaseEditFragment_ViewBinding binding;
    final MyBaseEditFragment fragment;

    ScanIsbnClickListener(MyBaseEditFragment_ViewBinding viewBinding, MyBaseEditFragment fragment) {
        this.binding = viewBinding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        fragment.scanIsbn();
    }
}
