/*
 * Presenter for detail screens that adds the customer id read by the customer-name click handler.
 */
package com.tordabex.base.detail;

import com.tordabex.base.BasePresenter;

public abstract class DetailPresenter extends BasePresenter {

    public int customerId;

    public DetailPresenter(DetailView detailView) {
        super(detailView);
    }

    public int getCustomerId() {
        return customerId;
    }
}
