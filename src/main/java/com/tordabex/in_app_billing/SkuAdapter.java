/*
 * Shows in-app purchase items in a list, one row per SkuItem, reusing row views through a holder
 * stored in each row's tag. getView inflates or recycles a row, then the holder's bind fills the
 * icon, display name, extra text and price from the item's SkuDetails and colors the text by
 * whether the item is purchased.
 */
package com.tordabex.in_app_billing;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

public class SkuAdapter extends ArrayAdapter<SkuItem> {

    /**
     * Kept for the color lookups in SkuViewHolder.bind; getView hands it over on every bind.
     */
    private Context context;
    public SkuAdapter(Context context) {
        // Resource id 0 because getView inflates its own row layout rather than letting
        // ArrayAdapter create a view.
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuViewHolder holder;
        // A new row is inflated only when nothing is recycled; its holder is stored as the tag so
        // later reuses skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_sku_item, parent, false);
            holder = SkuViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SkuViewHolder) convertView.getTag();
        }

        SkuItem info = getItem(position);
        // A null item leaves the row's views as they were after their last bind.
        if (info != null) {
            holder.bind(info, context);
        }
        return convertView;
    }

    private static final class SkuViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView description;
        private TextView price;

        private SkuViewHolder() {}

        private static SkuViewHolder create(View v) {
            final SkuViewHolder holder = new SkuViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.sku_icon);
            holder.title = (TextView) v.findViewById(R.id.sku_title);
            holder.description = (TextView) v.findViewById(R.id.sku_description);
            holder.price = (TextView) v.findViewById(R.id.sku_price);
            return holder;
        }

        public void bind(SkuItem item, Context context) {
            final SkuDetails details = item.getDetails();

            int iconId = SkuItem.iconForSku(details.getProductId());
            icon.setImageResource(iconId);
            title.setText(SkuItem.getDisplayName(details));
            description.setText(details.getExtra());
            price.setText(details.getPrice());

            applyTextColor(title, item.isPurchased(), context);
            applyTextColor(description, item.isPurchased(), context);
            applyTextColor(price, item.isPurchased(), context);
        }

        /**
         * Purchase state wins over which view this is: a purchased item colors all three texts
         * with the button_layout color, otherwise only the view whose id is sku_price gets the
         * ads_price color and the others get solid_black.
         */
        private void applyTextColor(TextView text, boolean isPurchased, Context context) {
            int accentColor = ContextCompat.getColor(context, R.color.button_layout);
            int priceColor = ContextCompat.getColor(context, R.color.ads_price);
            int regularColor = ContextCompat.getColor(context, R.color.solid_black);
            if(isPurchased) {
                text.setTextColor(accentColor);
            } else if(text.getId() == R.id.sku_price){
                text.setTextColor(priceColor);
            } else {
                text.setTextColor(regularColor);
            }
        }


    }
}
