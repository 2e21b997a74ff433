/*
 * Extends DetailView with a request to rebuild the host activity's options menu.
 */
package com.tordabex.orders.detail;

import com.tordabex.base.detail.DetailView;

public interface OrderDetailsCallbacks extends DetailView {

    void invalidateMenu();
}
