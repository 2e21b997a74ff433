/*
 * Routes taps on the phone and email rows of the cart details screen to the fragment's presenter.
 */
package com.tordabex.abandoned_carts.details;

import android.view.View;

import com.Magento.MobileAssistant.R;

class CartDetailsClickListener implements View.OnClickListener {

    final CartDetailsFragment fragment;

    CartDetailsClickListener(CartDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view id; taps from any other view are ignored, and the
        // presenter must be a CartDetailsPresenter.
        switch (v.getId()) {
            case R.id.container_phone:
                ((CartDetailsPresenter) fragment.presenter).updatePhone();
                break;

            case R.id.container_email:
                ((CartDetailsPresenter) fragment.presenter).updateEmail();
                break;
        }
    }
}
