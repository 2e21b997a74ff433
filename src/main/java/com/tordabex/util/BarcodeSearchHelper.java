/*
 * Turns one scanned code into a pickup step on the order list. search finds the row, lowers its
 * remaining quantity, refreshes and scrolls the RecyclerView, and decorates the row once it is
 * laid out. On every matching scan, completion is checked through ProductsAdapter.checkNoQtyTaken
 * against the same products list.
 */
package com.tordabex.util;

import android.support.v7.widget.RecyclerView;

import com.tordabex.pickup.ProductsAdapter;
import com.tordabex.products.ProductModel;

import java.util.ArrayList;

/**
 * Picks up products by barcode on the order pickup list.
 */
public class BarcodeSearchHelper {

    /**
     * Takes qty of the first product on the list whose barcode, EAN-13, UPC, ISBN or SKU is the code and that
     * still has some left to take; its row is redrawn and flashed (completed or partly taken). When every
     * product is taken the listener is told. A code that matches nothing changes nothing.
     */
    public static void search(final RecyclerView list, ArrayList<ProductModel> products, String code, int qty,
                              ProductsAdapter.OnPickupCompleteListener listener) {
        // Spaces around the scanned code are trimmed before matching, and an empty code matches
        // nothing.
        final int position = indexOf(products, code.trim());
        if (position < 0) {
            return;
        }
        final ProductModel product = products.get(position);
        // The model changes before notifyItemChanged, so the rebound row shows the new quantity.
        product.reduceQtyTake(qty);
        // The size is captured now for the posted block, which runs later.
        final int count = products.size();
        list.getAdapter().notifyItemChanged(position);
        list.scrollToPosition(position);
        // Posted so it runs after the scroll and rebind are laid out; by then a holder exists for
        // the position if the row is on screen.
        list.post(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForLayoutPosition(position);
            // A row that is still not laid out simply gets no flash; the quantity change has
            // already been made.
            if (holder == null) {
                return;
            }
            // A qty take of "0" means nothing is left to take for this product, so the row is
            // marked completed; otherwise it is only highlighted.
            if ("0".equals(product.getQtyTake())) {
                ProductsAdapter.markCompleted((ProductsAdapter.PickupViewHolder) holder, true);
            } else {
                ProductsAdapter.highlightSelected(list, count, position);
            }
        });
        ProductsAdapter.checkNoQtyTaken(products, listener);
    }

    private static int indexOf(ArrayList<ProductModel> products, String code) {
        if (code.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < products.size(); i++) {
            ProductModel product = products.get(i);
            // Rows already fully taken are skipped, so a second product with the same code
            // receives the next scans. Example: with two rows of SKU A where the first has 0 left,
            // code A returns index 1.
            if (!"0".equals(product.getQtyTake()) && (code.equals(product.getBarcode()) || code.equals(product.getEan13())
                    || code.equals(product.getUpc()) || code.equals(product.getIsbn()) || code.equals(product.getSku()))) {
                return i;
            }
        }
        return -1;
    }
}
