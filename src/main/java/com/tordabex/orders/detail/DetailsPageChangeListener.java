/*
 * Registered as the page-change listener of the order details ViewPager. Every callback has an
 * empty body, so page scrolls and selections trigger nothing in OrderDetailsFragment.
 */
package com.tordabex.orders.detail;

import android.support.v4.view.ViewPager;

class DetailsPageChangeListener implements ViewPager.OnPageChangeListener {

    final OrderDetailsFragment fragment;

    DetailsPageChangeListener(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
