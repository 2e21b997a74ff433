/*
 * RecyclerView adapter for a product list. Each non-null ProductModel is drawn as a row, using a
 * card or plain layout fixed at construction, and each null entry is drawn as an indeterminate
 * spinner row. Binding fills a row from its model and the current connection's display flags. It
 * also attaches a ProductClickListener, which updates selectedPosition and calls openDetails.
 * openDetails shows the detail screen either in a two-pane activity or as a new
 * ProductDetailsFragment in a one-pane activity.
 */
package com.tordabex.products.list;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.ParentActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.products.ProductModel;
import com.tordabex.products.details.ProductDetailsFragment;
import com.tordabex.util.MediaHelper;
import com.tordabex.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list; null entries stand for spinner rows. It is the caller's list object, so
     * clearItems empties that same list.
     */
    private List<ProductModel> items;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int typeProgress = 0, typeItem = 1;
    /**
     * showTotal switches the price label to a total and stops the status line from being updated;
     * cardLayout picks the row layout.
     */
    private boolean showTotal, cardLayout;
    Activity activity;
    /**
     * Index of the highlighted row, or NO_POSITION when there is none; ProductClickListener writes
     * it directly.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Quantity text colours taken from the first bound row and reused for the SKU lines this
     * adapter creates, so they match the layout's styling.
     */
    private ColorStateList textColors;

    public ProductListAdapter(Activity activity, List<ProductModel> items, boolean cardLayout) {
        this.items = items;
        this.activity = activity;
        this.cardLayout = cardLayout;
    }

    /**
     * Builds a start-aligned TextView on the application context; bindProduct calls it after
     * textColors has been captured. setTextAlignment exists only from API 17, hence the version
     * check.
     */
    private TextView createTextView() {
        TextView mTextView = new TextView(MainApp.getInstance());
        mTextView.setGravity(Gravity.START);

        if (textColors != null)
            mTextView.setTextColor(textColors);

        if (Build.VERSION.SDK_INT >= 17)
            mTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        return mTextView;
    }

    /**
     * Opens details for the selected row. The count > selectedPosition test skips a stale index:
     * with 3 items and a selection of 5, nothing opens.
     */
    public void selectDefault() {
        int count = items.size();
        // With nothing selected this opens the first item.
        if (count >= 1 && count > selectedPosition) {
            if (selectedPosition == RecyclerView.NO_POSITION)
                selectedPosition = 0;
            openDetails(items.get(selectedPosition));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int resultType;
        // A null entry gets the spinner type; any product gets the item type.
        if (items.get(position) != null) {
            resultType = typeItem;
        } else {
            resultType = typeProgress;
        }

        return resultType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spinner rows carry no data; only indeterminate mode is set.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        } else {
            ProductModel product = items.get(position);

            ProductViewHolder productHolder = (ProductViewHolder) holder;
            bindProduct(productHolder, product);

            // Selection is reapplied on every bind because holders are recycled across positions.
            productHolder.cardItem.setSelected(selectedPosition == position);

            // The listener captures this bind's position and model, so a fresh one is set each
            // time.
            productHolder.cardItem.setOnClickListener(new ProductClickListener(this, position, holder, product));

            // The row's model is stored as the view tag for code that only has the view.
            productHolder.itemView.setTag(product);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == typeItem) {
            View view;
            if (cardLayout)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_card, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, parent, false);

            viewHolder = new ProductViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * Drops the highlight and redraws the previously selected row so it appears unselected.
     */
    void clearSelection() {
        int position = selectedPosition;
        selectedPosition = RecyclerView.NO_POSITION;
        notifyItemChanged(position);
    }

    public void setShowTotal(boolean value) {
        showTotal = value;
    }

    final void openDetails(ProductModel product) {
        // pinId starts at 33 and is replaced according to the static dashboard tag; only the
        // two-pane path uses it.
        int pinId = 33;
        switch (ParentActivity.DASHBOARD_FRAGMENT_TAG) {
            case "ordersFragment": {
                pinId = 111;
                break;
            }
            case "customersFragment": {
                pinId = 444;
                break;
            }
            case "abandonedCartFragment": {
                pinId = 333;
                break;
            }
        }

        // In two-pane mode the activity is assumed to be a TwoPaneActivity, and otherwise a
        // OnePaneActivity; any other activity fails the cast.
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).openFragment(pinId, product);
        } else {
            // In one-pane mode a new fragment receives the product before being shown under the
            // productDetailsFragment tag.
            ProductDetailsFragment productDetails = new ProductDetailsFragment();
            productDetails.bindData(product);
            ((OnePaneActivity) activity).showFragment("productDetailsFragment", productDetails);
        }
    }

    /**
     * Replaces the whole list reference and rebinds every row, since a page adds several items.
     */
    public void appendItems(ArrayList<ProductModel> mItems) {
        items = mItems;
        notifyDataSetChanged();
    }

    /**
     * Fills a recycled row from the model, with each value shown in bold inside an HTML label. The
     * added children of additionalFields and variationLayout are removed before new ones are
     * added; otherwise each rebind would stack the previous product's lines.
     */
    private void bindProduct(ProductViewHolder holder, ProductModel model) {
        if (textColors == null)
            textColors = holder.quantity.getTextColors();

        Resources res = MainApp.getInstance().getResources();

        holder.name.setText(ResponseParser.format(model.getProduct_name()));

        String product_id = res.getString(R.string.strcln_product_id) + " <b>" + model.getStrProduct_id() + "</b>";
        holder.productId.setText(ResponseParser.format(product_id));

        String product_qty = res.getString(R.string.strcln_qty) + " <b>" + model.getQuantity() + "</b>";
        holder.quantity.setText(ResponseParser.format(product_qty));

        holder.additionalFields.removeAllViews();

        String sku = activity.getResources().getString(R.string.strcln_sku) + " <b>" + model.getSku() + "</b>";
        TextView skuView = createTextView();
        skuView.setText(Html.fromHtml(sku));

        holder.additionalFields.addView(skuView);

        // With showTotal set, the status line is not touched and keeps whatever visibility and
        // text it already has.
        if (!showTotal) {
            String status = getStatusText(model);
            if (status != null && !status.isEmpty()) {
                holder.statusLabel.setVisibility(View.VISIBLE);
                String product_status = MainApp.getInstance().getResources().getString(R.string.strcln_status) + " <b>" + status + "</b>";
                holder.statusLabel.setText(Html.fromHtml(product_status));
            } else {
                holder.statusLabel.setVisibility(View.GONE);
            }
        }

        // Stock, order id and shop name lines are hidden when their value is absent, so a recycled
        // row shows nothing left over from its previous product.
        String stock_title = model.getStock_title();
        if (stock_title != null && !stock_title.isEmpty()) {
            holder.stock.setVisibility(View.VISIBLE);
            String stock = MainApp.getInstance().getResources().getString(R.string.strcln_stock_availability);
            holder.stock.setText(Html.fromHtml(stock + " <b>" + stock_title + "</b>"));
        } else {
            holder.stock.setVisibility(View.GONE);
        }

        if (model.getOrder_id() != null && !model.getOrder_id().isEmpty()) {
            holder.orderId.setVisibility(View.VISIBLE);
            String order_id = MainApp.getInstance().getResources().getString(R.string.strcln_order_id) + "<b>" + model.getOrder_id() + "</b>";
            holder.orderId.setText(Html.fromHtml(order_id));
        } else {
            holder.orderId.setVisibility(View.GONE);
        }

        // showTotal only changes the label; the same price value is shown in both cases.
        if (showTotal) {
            String total = MainApp.getInstance().getResources().getString(R.string.strcln_total) + " <b>" + ResponseParser.format(model.getPrice() + "</b>");
            holder.price.setText(Html.fromHtml(total));
        } else {
            String price = MainApp.getInstance().getResources().getString(R.string.strcln_price) + " <b>" + ResponseParser.format(model.getPrice() + "</b>");
            holder.price.setText(Html.fromHtml(price));
        }

        holder.type.setVisibility(View.VISIBLE);
        String product_type = MainApp.getInstance().getResources().getString(R.string.strcln_type) + " <b>" + model.getProduct_type() + "</b>";
        holder.type.setText(Html.fromHtml(product_type));

        // The store line needs a connection, its showStoreName flag at 1, and a non-null shop
        // name.
        if (MainApp.getInstance().getCurrentConnection() != null && MainApp.getInstance().getCurrentConnection().showStoreName == 1 && model.getShop_name() != null) {
            holder.shopName.setVisibility(View.VISIBLE);
            String store = MainApp.getInstance().getResources().getString(R.string.str_store) + ": <b>" + model.getShop_name() + "</b>";
            holder.shopName.setText(ResponseParser.format(store));
        } else {
            holder.shopName.setVisibility(View.GONE);
        }

        // The thumbnail area is shown when the connection's showProductThumb flag is 1, and the
        // image itself goes through loadImage.
        if (MainApp.getInstance().getCurrentConnection().showProductThumb == 1) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            loadImage(model.getProduct_image(), holder.productImage, holder.spinner);
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }

        holder.variationLayout.removeAllViews();
        addOptions(holder.variationLayout, model);
    }

    /**
     * Returns the status title when it is non-empty and null otherwise, so only the status title
     * decides the status line.
     */
    private String getStatusText(ProductModel model) {
        if (model.getStatus_code() != null && !model.getStatus_code().isEmpty()) {
            if (showTotal)
                ;
        }

        if (model.getStatus_title() != null && !model.getStatus_title().isEmpty())
            return model.getStatus_title();

        return null;
    }

    /**
     * Adds one line per product option as "name: value" with the value in bold; a null or empty
     * map adds nothing and leaves visibility unchanged.
     */
    private void addOptions(LinearLayout productOptionsLayout, ProductModel product) {
        Map<String, String> prod_options = product.getProd_options();
        if (prod_options != null && prod_options.size() > 0) {
            productOptionsLayout.setVisibility(View.VISIBLE);
            for (Map.Entry<String, String> entry : prod_options.entrySet()) {
                String variation = entry.getKey() + ": " + "<b>" + entry.getValue() + "</b>";
                TextView mTextView = createOptionView(variation);

                productOptionsLayout.addView(mTextView);
            }
        }
    }

    /**
     * Option lines fill the width, use text size 12 in scaled pixels, and take the
     * pager_background colour.
     */
    private TextView createOptionView(String data) {
        TextView mTextView = new TextView(MainApp.getInstance());

        int widthData = LinearLayout.LayoutParams.MATCH_PARENT;
        int heightData = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(widthData, heightData);
        mTextView.setLayoutParams(textParams);
        mTextView.setTextSize(12);

        mTextView.setTextColor(ContextCompat.getColor(MainApp.getInstance(), R.color.pager_background));
        mTextView.setText(ResponseParser.format(data));

        return mTextView;
    }

    /**
     * Without a URL, the spinner is hidden and a placeholder is drawn at once. Otherwise
     * MediaHelper loads the image, and ImageLoadListener hides the spinner when loading finishes.
     */
    private void loadImage(String url, ImageView imageView, ProgressBar spinner) {
        if (url == null) {
            spinner.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_image_holder);
        } else
            MediaHelper.loadImageWithProgress(MainApp.getInstance(), url, spinner, imageView, new ImageLoadListener(this, spinner));
    }

    /**
     * Resets the selection, then empties the list object in place by removing index 0 once per
     * original element. A single range notification follows; for example, 4 items give
     * notifyItemRangeRemoved(0, 4).
     */
    public void clearItems() {
        selectedPosition = RecyclerView.NO_POSITION;
        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Looks up the row's child views by id once per inflated view, so bindProduct can reuse them
     * across recycles.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        LinearLayout additionalFields, variationLayout;
        RelativeLayout imageLayout;
        View cardItem;

        ImageView productImage;
        ProgressBar spinner;

        TextView name, sku, quantity, price, statusLabel, statusValue, stock, productId, orderId, shopName, type;

        ProductViewHolder(View itemView) {
            super(itemView);

            cardItem = itemView.findViewById(R.id.card_item_layout);

            additionalFields = (LinearLayout) itemView.findViewById(R.id.additional_fields_layout);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.product_image_layout);

            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            spinner = (ProgressBar) itemView.findViewById(R.id.loading_spinner);

            name = (TextView) itemView.findViewById(R.id.product_name);
            shopName = (TextView) itemView.findViewById(R.id.shop_name);
            sku = (TextView) itemView.findViewById(R.id.product_sku);
            quantity = (TextView) itemView.findViewById(R.id.product_qty);
            productId = (TextView) itemView.findViewById(R.id.product_id);
            price = (TextView) itemView.findViewById(R.id.product_price);
            statusLabel = (TextView) itemView.findViewById(R.id.product_status);
            statusValue = (TextView) itemView.findViewById(R.id.product_status_value);
            stock = (TextView) itemView.findViewById(R.id.product_stock);
            orderId = (TextView) itemView.findViewById(R.id.order_id);
            type = (TextView) itemView.findViewById(R.id.product_type);
            variationLayout = (LinearLayout) itemView.findViewById(R.id.product_variation_layout);
        }
    }

    /**
     * Holds the spinner of a row drawn for a null entry.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
