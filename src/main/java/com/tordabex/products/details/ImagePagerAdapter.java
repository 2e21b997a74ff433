/*
 * Supplies the product image pages to a view pager. Each page is inflated from a layout; an item
 * with no default name shows a placeholder, otherwise that name is loaded as an image URL with a
 * spinner and the page becomes tappable for a preview. The item list is kept by reference rather
 * than copied, so a caller that changes it and then calls notifyDataSetChanged refreshes the
 * pager.
 */
package com.tordabex.products.details;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.Magento.MobileAssistant.R;
import com.tordabex.products.ProductNameHolder;
import com.tordabex.util.MediaHelper;

import java.util.List;

class ImagePagerAdapter extends PagerAdapter {

    Context context;

    LayoutInflater inflater;

    List<ProductNameHolder> items;

    ProductDetailsView view;

    public ImagePagerAdapter(ProductDetailsView view, List<ProductNameHolder> items) {
        // The view is cast to the fragment to reach a context, so any view passed here must be a
        // ProductDetailsFragment, or a ClassCastException is thrown.
        this.context = ((ProductDetailsFragment) view).getContext();

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
        this.view = view;
    }

    public ProductNameHolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes each page's root view is a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as gone on each data change, so
        // all pages are rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_thumb);
        ProgressBar spinner = (ProgressBar) itemView.findViewById(R.id.loading_spinner);

        String imgUrl = items.get(position).getDefaultName();

        // Items without a default name get a placeholder and no click listener, so they cannot
        // open a preview.
        if (imgUrl == null) {
            spinner.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_image_holder);
        } else {
            imageView.setOnClickListener(new ImageClickListener(this, position));

            MediaHelper.loadImageWithProgress(context, imgUrl, spinner, imageView, new ImageLoadErrorCallback(this, spinner));
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
