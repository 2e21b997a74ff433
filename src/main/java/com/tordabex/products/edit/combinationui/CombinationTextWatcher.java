/*
 * Shared text watcher that enables Apply in the edit presenter whenever a watched field changes.
 */
package com.tordabex.products.edit.combinationui;

import android.text.Editable;
import android.text.TextWatcher;

class CombinationTextWatcher implements TextWatcher {

    final CombinationEditFragment mainFragment;

    CombinationTextWatcher(CombinationEditFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Reads the fragment's presenter on each change, so that presenter must exist before the
        // watcher is attached.
        CombinationEditPresenter presenter = (CombinationEditPresenter) mainFragment.presenter;
        presenter.enableApply();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

}
