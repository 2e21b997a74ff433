/*
 * Callback that receives an OrderModel once one has been loaded.
 */
package com.tordabex.base;

import com.tordabex.orders.OrderModel;

public interface OrderCallback {
    void onOrderLoaded(OrderModel order);
}
