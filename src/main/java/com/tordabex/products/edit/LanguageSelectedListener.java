/*
 * Handles a choice in the language spinner by passing the spinner's selected position to the
 * presenter's showProgress; a cleared selection is ignored.
 */
package com.tordabex.products.edit;

import android.view.View;
import android.widget.AdapterView;

class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {

    final MyBaseEditFragment fragment;

    LanguageSelectedListener(MyBaseEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((BaseProductEditPresenter) fragment.presenter).showProgress(fragment.mLanguagesSpinner.getSelectedItemPosition());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
