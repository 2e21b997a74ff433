/*
 * Validates edits to the friendly-URL field as they are typed. Accepted text is copied into the
 * product returned by the presenter's uploadImages(). A rejected edit makes the field fall back to
 * the product's stored URL, and the watcher is detached for that rewrite so the rewrite does not
 * trigger itself.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

import com.tordabex.products.edit.presta.model.ProductPresta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FriendlyUrlWatcher implements TextWatcher {
    final ProductEditFragmentPresta fragment;

    FriendlyUrlWatcher(ProductEditFragmentPresta fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Letters, digits, underscore and hyphen are allowed, and the star means the empty string
        // matches too.
        Pattern p = Pattern.compile("[A-Za-z0-9_-]*");
        // Only the characters just inserted are checked: start and count span the new slice. A
        // pure deletion has count 0, so the slice is empty and always passes. For example,
        // inserting "ab!" at offset 3 checks substring(3, 6) = "ab!", which fails on the "!".
        String currentText = fragment.mFriendlyURL.getText().toString().substring(start, start + count);
        Matcher m = p.matcher(currentText);
        boolean b = m.matches();
        if (b) {
            ProductPresta product = fragment.prestaPresenter.uploadImages();
            // The whole field text is stored, not just the slice that was checked.
            product.setFriendlyUrl(fragment.mFriendlyURL.getText().toString());
        } else {
            // reject the edit: restore the last valid value without re-triggering this watcher
            fragment.mFriendlyURL.removeTextChangedListener(fragment.friendlyUrlWatcher);
            fragment.mFriendlyURL.setText(fragment.prestaPresenter.uploadImages().getFriendlyUrl());
            // setText puts the cursor back at the start, so it is moved to the end of the restored
            // text.
            fragment.mFriendlyURL.setSelection(fragment.mFriendlyURL.getText().toString().length());
            fragment.mFriendlyURL.addTextChangedListener(fragment.friendlyUrlWatcher);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
