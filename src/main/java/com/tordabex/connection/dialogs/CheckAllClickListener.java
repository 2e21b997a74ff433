/*
 * Flips the dialog's check-all state (1 becomes -1, while 0 or -1 becomes 1), then fetches
 * statuses again so the list is rebuilt with every row selected or cleared.
 */
package com.tordabex.connection.dialogs;

import android.view.View;

 class CheckAllClickListener implements View.OnClickListener {
        final OrdersStatusesDialog fragment;

        CheckAllClickListener(OrdersStatusesDialog fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.checkAllState = fragment.checkAllState > 0 ? -1 : 1;
            fragment.fetchStatuses();
        }
    }
