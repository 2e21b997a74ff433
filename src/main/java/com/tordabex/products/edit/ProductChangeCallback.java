/*
 * Re-enables the edit view's Save button whenever the product reports a change; the presenter
 * detaches this listener while loaded data is parsed.
 */
package com.tordabex.products.edit;

import com.tordabex.products.edit.model.Product;

class ProductChangeCallback implements Product.ChangeListener {
	final BaseProductEditPresenter presenter;

	ProductChangeCallback(BaseProductEditPresenter baseProductEditPresenter) {
		this.presenter = baseProductEditPresenter;
	}

	@Override
	public void onChanged() {
		this.presenter.editView.setSaveEnabled(true);
	}
}
