/*
 * Binds a list of ProductModel items to pickup cards: name, remaining quantity, SKU and warehouse
 * when present, a thumbnail when the current connection's showProductThumb is 1, and a completed
 * background when the quantity is "0". Each bound row stores its product as the itemView tag,
 * which the listeners and highlightSelected read back. Static helpers recolor rows, flash them
 * through BlinkRunnable and test whether every product has reached "0". PickupAdapter extends it
 * with quantity editing.
 */
package com.tordabex.pickup;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.products.ProductModel;
import com.tordabex.util.MediaHelper;
import com.tordabex.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.PickupViewHolder> {

    /**
     * Stored as passed in, not copied; replaceItems and clearItems change this same list in place,
     * while setProducts swaps in a different one.
     */
    ArrayList<ProductModel> products;
    /**
     * Used to inflate rows, load images and, in subclasses and listeners, to show or hide the
     * keyboard.
     */
    Activity activity;

    public interface OnPickupCompleteListener {
        void onAllPickedUp();
    }

    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    /**
     * Inner, non-static holder whose views are looked up once per inflated card and reused across
     * binds.
     */
    public class PickupViewHolder extends RecyclerView.ViewHolder {
        View cardLayout;
        View imageLayout;
        ImageView productImage;
        TextView productName;
        TextView referenceValue;
        TextView leftToFindValue;
        ProgressBar progressBar;
        TextView warehouseName;
        View warehouseContainer;
        TextView referenceTitle;
        public View editQtyContainer;
        EditText qtyInput;
        Button applyButton;
        TextView fromWarehouseTitle;
        View detailsContainer;

        public TextView getLeftToFindValue() {
            return leftToFindValue;
        }

        private PickupViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.card_item_layout);
            imageLayout = itemView.findViewById(R.id.product_image_layout);
            detailsContainer = itemView.findViewById(R.id.product_details_container);
            productImage = itemView.findViewById(R.id.product_image);
            progressBar = itemView.findViewById(R.id.progress_bar);
            warehouseContainer = itemView.findViewById(R.id.warehouse_container);
            warehouseName = itemView.findViewById(R.id.warehouse_name);
            productName = itemView.findViewById(R.id.product_name);
            referenceValue = itemView.findViewById(R.id.reference_value);
            leftToFindValue = itemView.findViewById(R.id.left_to_find_value);
            editQtyContainer = itemView.findViewById(R.id.edit_qty_taken_container);
            qtyInput = itemView.findViewById(R.id.qty_taken_value);
            applyButton = itemView.findViewById(R.id.qty_taken_apply_btn);

            referenceTitle = itemView.findViewById(R.id.reference_title);
            fromWarehouseTitle = itemView.findViewById(R.id.from_warehouse_title);
        }

    }

    public void replaceItems(ArrayList<ProductModel> loadedProducts) {
        // Clearing first means loadedProducts must be a different list; if it were the same
        // object, addAll would add nothing back.
        products.clear();
        products.addAll(loadedProducts);
        // The new list may be shorter or longer, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return products == null ? 0 : products.size();
    }

    public ProductsAdapter(Activity activity, ArrayList<ProductModel> products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public ProductsAdapter.PickupViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new PickupViewHolder(LayoutInflater.from(activity).
                inflate(R.layout.products_list_pickup_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final PickupViewHolder holder, int position) {
        final ProductModel product = products.get(position);
        // The tag is set before binding so that click listeners and highlightSelected can read the
        // row's current product.
        holder.itemView.setTag(product);
        bindProduct(holder, product);
    }

    private void bindProduct(final PickupViewHolder holder, ProductModel product) {
        holder.productName.setText(ResponseParser.formatText(product.getProduct_name()));
        // The remaining quantity is a string, and "0" is the value the adapter treats as
        // completed.
        holder.leftToFindValue.setText(product.getQtyTake());

        bindWarehouse(holder, product.getSku(), product.getWarehouseName());

        if (MainApp.getInstance().getCurrentConnection().showProductThumb == 1) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(product.getProduct_image())) {
                MediaHelper.loadImageWithProgress(activity, product.getProduct_image(), holder.progressBar, holder.productImage, new PickupImageListener(this, holder));
            }
            else {
                // Without an image URL the spinner is hidden and a placeholder drawable is shown
                // instead.
                holder.progressBar.setVisibility(View.GONE);
                holder.productImage.setImageResource(R.drawable.ic_image_holder);
            }
        }
        else {
            holder.imageLayout.setVisibility(View.GONE);
        }

        // Rows are recycled, so the else branch resets the background to transparent; otherwise a
        // reused row could keep an old completed color.
        if ("0".equals(product.getQtyTake())) {
            markCompleted(holder, false);
            holder.editQtyContainer.setVisibility(View.GONE);
        }
        else {
            holder.detailsContainer.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.transparent));
        }
    }

    /**
     * An empty or null SKU hides both its title and value; an empty or null warehouse name hides
     * the whole warehouse container.
     */
    private static void bindWarehouse(PickupViewHolder holder, String sku, String warehouseName) {
        if (!TextUtils.isEmpty(sku)) {
            holder.referenceValue.setText(sku);
            holder.referenceTitle.setVisibility(View.VISIBLE);
            holder.referenceValue.setVisibility(View.VISIBLE);
        }
        else {
            holder.referenceTitle.setVisibility(View.GONE);
            holder.referenceValue.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(warehouseName)) {
            holder.warehouseContainer.setVisibility(View.VISIBLE);
            holder.warehouseName.setText(warehouseName);
        }
        else {
            holder.warehouseContainer.setVisibility(View.GONE);
        }
    }

    public static void markCompleted(PickupViewHolder holder, boolean flash) {
        // flash true runs the five-step BlinkRunnable sequence ending on the completed color;
        // false sets that color at once.
        if (flash) flashBackground(holder.detailsContainer, R.color.order_item_picked_up_completely);
        else
            holder.detailsContainer.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.order_item_picked_up_completely));
    }

    public void setProducts(ArrayList<ProductModel> products) {
        this.products = products;
        // Only the last position is announced as inserted; for a list of 5 that is position 4.
        notifyItemInserted(this.products.size() - 1);
    }

    public void clearItems() {
        // Removing index 0 size times empties the list, followed by a single range notification;
        // with size 3 this gives three removals, then notifyItemRangeRemoved(0, 3).
        int size = products.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                products.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Walks positions 0 to count - 1, skipping those without a bound holder, such as rows that are
     * off screen. It resets the backgrounds, then flashes the selected row with the partly
     * picked-up color. The selected position must have a bound holder for the flash to have a view
     * to use.
     */
    public static void highlightSelected(RecyclerView productsList, int count, int selected) {
        PickupViewHolder holder = null;
        PickupViewHolder selectedHolder = (PickupViewHolder) productsList.findViewHolderForLayoutPosition(selected);
        for (int i = 0; i < count; i++) {
            holder = (PickupViewHolder) productsList.findViewHolderForLayoutPosition(i);
            if (holder == null) continue;
            if (i != selected) {
                ProductModel prod = (ProductModel) holder.itemView.getTag();
                // Completed rows keep their completed color; only unfinished rows are reset.
                if (!"0".equals(prod.getQtyTake()))
                    holder.detailsContainer.setBackgroundColor(ContextCompat.getColor(productsList.getContext(), R.color.transparent));
            }
            else holder.detailsContainer.setBackgroundColor(ContextCompat.getColor(productsList.getContext(), R.color.transparent));
        }
        flashBackground(selectedHolder.detailsContainer, R.color.order_item_picked_up_partly);
    }

    private static void flashBackground(View view, int colorRes) {
        // The first color step starts after a 400 ms delay.
        view.postDelayed(new BlinkRunnable(view, colorRes, colorRes), 400L);
    }

    public static boolean hasNoQtyTaken(List<ProductModel> products) {
        return checkNoQtyTaken(products, null);
    }

    /**
     * Returns false at the first product not at "0". Otherwise, including for an empty list, it
     * calls the callback if one is given and returns true; hasNoQtyTaken passes null, so it only
     * tests.
     */
    public static boolean checkNoQtyTaken(List<ProductModel> products, OnPickupCompleteListener callback) {
        for (ProductModel prod : products) {
            if (!"0".equals(prod.getQtyTake())) return false;
        }
        if (callback != null) callback.onAllPickedUp();
        return true;
    }

}
