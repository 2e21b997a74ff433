/*
 * Debounced click handler for the scan_ean13_or_jan button; each accepted click calls the
 * fragment's scanEan13OrJan, which starts a barcode scan under request code 9.
 */
package com.tordabex.products.edit;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ScanEan13ClickListener extends DebouncingOnClickListener {

    final MyBaseEditFragment_ViewBinding binding;
    final MyBaseEditFragment fragment;

    ScanEan13ClickListener(MyBaseEditFragment_ViewBinding viewBinding, MyBaseEditFragment fragment) {
        this.binding = viewBinding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        fragment.scanEan13OrJan();
    }
}
