/*
 * Adds pickup editing to the product list. Each bind attaches a card toggle, quantity input
 * listeners and an apply handler to the row. applyPickup lowers the product's remaining quantity
 * by the entered number, then closes the editor, rebinds the row and hides the keyboard. When
 * every product is at "0", it tells the OrderDetailsFragment tagged "order_products_list_pickup".
 */
package com.tordabex.pickup;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.orders.details.OrderDetailsFragment;
import com.tordabex.products.ProductModel;
import com.tordabex.util.KeyboardUtils;
import timber.log.Timber;

import java.util.ArrayList;

public class PickupAdapter extends ProductsAdapter {

    public PickupAdapter(Activity activity, ArrayList<ProductModel> products) {
        super(activity, products);
    }

    private void bindToggle(final PickupViewHolder holder) {
        holder.cardLayout.setOnClickListener(new PickupToggleListener(this, holder));
    }

    private void bindApply(final  PickupViewHolder holder) {
        holder.applyButton.setOnClickListener(new ApplyClickListener(this, holder));
    }

    private void bindQtyInput(final PickupViewHolder holder) {
        holder.qtyInput.addTextChangedListener(new QtyTextWatcher(this, holder));
        holder.qtyInput.setOnEditorActionListener(new QtyEditorActionListener(this, holder));
    }

    @Override
    public void onBindViewHolder(final ProductsAdapter.PickupViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        bindToggle(holder);
        bindQtyInput(holder);
        bindApply(holder);
    }

    void applyPickup(final ProductsAdapter.PickupViewHolder holder) {
        ProductModel product = (ProductModel) holder.itemView.getTag();
        // Empty input changes nothing but still closes the editor below.
        if (!holder.qtyInput.getText().toString().isEmpty()) {
            try {
                product.reduceQtyTake(Integer.parseInt(holder.qtyInput.getText().toString()));
            }
            catch (NumberFormatException e) {
                Timber.e(e);
                // parseInt throws for non-numeric text or values outside int range, such as
                // "99999999999"; the product is left unchanged and a short toast is shown.
                Toast.makeText(activity, R.string.products_list_pickup_too_large_number, Toast.LENGTH_SHORT).show();
            }
        }
        holder.editQtyContainer.setVisibility(View.GONE);
        holder.qtyInput.setText("");
        // Rebinding refreshes the quantity text and, if the quantity reached "0", the completed
        // background.
        notifyItemChanged(holder.getAdapterPosition());
        KeyboardUtils.hideKeyboard(activity, holder.qtyInput.getWindowToken());
        // Quantities are strings; this product must read "0" and every product in the list must
        // too. A missing fragment is simply skipped.
        if ("0".equals(product.getQtyTake()) && hasNoQtyTaken(products)) {
            OrderDetailsFragment f = (OrderDetailsFragment) ((FragmentActivity) activity).getSupportFragmentManager().
                    findFragmentByTag("order_products_list_pickup");
            if (f != null) f.onAllPickedUp();
        }
    }

}
