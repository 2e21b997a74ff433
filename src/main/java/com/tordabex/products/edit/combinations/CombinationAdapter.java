/*
 * Shows a product's combinations as swipeable rows built from the presenter's shared list, and
 * shows a progress row for each null entry. Each quantity field has its own QuantityWatcher, which
 * sends typed values to presenter.updateQuantity for the position the holder currently shows. Taps
 * on a row, its delete action or its default action reach the OnItemClickListener by adapter
 * position. The delete and default actions then show a spinner and stay swiped open until the row
 * is bound again. editCombination opens the editor in a two-pane or one-pane host, and several
 * binding choices depend on the app's two-pane mode.
 */
package com.tordabex.products.edit.combinations;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.products.edit.callbacks.OnItemClickListener;
import com.tordabex.products.edit.combinationui.CombinationEditFragment;
import com.tordabex.products.edit.combination.model.Combination;
import com.tordabex.products.edit.combination.model.CombinationImage;
import com.tordabex.products.edit.combination.model.CombinationItemParcelableObject;
import com.tordabex.products.edit.model.ImageModel;
import com.daimajia.swipe.SwipeLayout;

import java.util.Iterator;
import java.util.List;

public class CombinationAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * View type for a real combination row; every non-null list entry gets it.
     */
    private final int itemViewType = 1;
    /**
     * View type for the loading row shown for a null entry, which is the placeholder that paging
     * appends to the end of the list.
     */
    private final int progressViewType = 0;
    private CombinationPresenter presenter;
    private Activity activity;
    /**
     * This is the same list instance the presenter fills and clears, so presenter changes appear
     * after a notify without this field being reassigned.
     */
    private List<Combination> combinations;
    /**
     * Product images from the edit object. They are searched for each combination's thumbnail and
     * passed to the combination editor.
     */
    private List<ImageModel> images;
    private OnItemClickListener listener;

     /**
      * A null presenter leaves every field null, and getItemCount then reports 0. Otherwise the
      * presenter must be a CombinationPresenter or the cast throws.
      */
     CombinationAdapter(FilterablePresenter filterablePresenter,
                       Activity activity, OnItemClickListener listener) {
        if (filterablePresenter == null) {
            return;
        }
        this.presenter = (CombinationPresenter) filterablePresenter;
        this.activity = activity;
        this.combinations = this.presenter.getCombinations();
        this.listener = listener;
         images = this.presenter.getProduct().getEditObject().getImages();
    }

    @Override
    public int getItemCount() {
        return combinations != null ? combinations.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return combinations.get(position) != null ? itemViewType : progressViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Placeholder rows only need their spinner set to indeterminate; no data is bound.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

        } else {
            Combination combination = combinations.get(position);
            CombinationViewHolder combinationViewHolder = (CombinationViewHolder) holder;
            // A recycled holder may still show a spinner and an open swipe from an earlier delete
            // or default tap. Both are reset here, with the swipe closed without animation, before
            // the row is bound.
            setDefaultLoading(combinationViewHolder, false, false);
            setDeleteLoading(combinationViewHolder, false, false);
            combinationViewHolder.nameText.setText(combination.getCombinationName());
            // Each EditText gets one watcher for its lifetime, kept in its view tag. A recycled
            // holder only has the watcher's position updated, so listeners never pile up on one
            // field.
            QuantityWatcher watcher = (QuantityWatcher) combinationViewHolder.quantityEdit.getTag();
            if (watcher == null) {
                watcher = new QuantityWatcher(combinationViewHolder, position);
                combinationViewHolder.quantityEdit.setTag(watcher);
                combinationViewHolder.quantityEdit.addTextChangedListener(watcher);
            } else {
                watcher.position = position;
            }

            // The watcher's position is updated before this setText because setText fires
            // afterTextChanged. The watcher then passes the bound quantity back for the same
            // position, and updateQuantity sees no change: quantity 5 becomes the text "5" and
            // nothing is marked.
            combinationViewHolder.quantityEdit.setText(String.valueOf(combination.getQuantity()));
            // In one-pane mode the make-default action is hidden on the row that is already the
            // default. In two-pane mode its visibility is left as it was inflated.
            if (!MainApp.getInstance().isTwoPane()) {
                if (combination.isDefault()) {
                    combinationViewHolder.defaultLayout.setVisibility(View.GONE);
                } else {
                    combinationViewHolder.defaultLayout.setVisibility(View.VISIBLE);
                }
            }
            if (combination.isDefault()) {
                combinationViewHolder.defaultLabel.setVisibility(View.VISIBLE);
            } else {
                combinationViewHolder.defaultLabel.setVisibility(View.GONE);
            }
            // Two-pane mode shows the quantity as read-only. The drawables are cleared and the
            // field takes no focus or clicks, so the watcher only sees text set during binding.
            if (MainApp.getInstance().isTwoPane()) {
                combinationViewHolder.quantityEdit.setCompoundDrawables(null, null, null, null);
            }

            if (MainApp.getInstance().isTwoPane()) {
                combinationViewHolder.quantityEdit.setClickable(false);
                combinationViewHolder.quantityEdit.setFocusable(false);

            }

            // Thumbnails load only when the current connection's showProductThumb is 1. A
            // combination with no assigned images shows the main product image; otherwise a
            // matching product image is looked up.
            if (MainApp.getInstance().getCurrentConnection().showProductThumb == 1) {
                if (combination.getImagesAssigned().size() == 0) {
                    com.bumptech.glide.Glide.with(holder.itemView.getContext())
                            .load(presenter
                                    .getProduct()
                                    .getProductModel()
                                    .getProduct_image())
                            .into(combinationViewHolder.imageView);
                } else {
                    loadCombinationImage(combination, combinationViewHolder);
                }

            }

            // Lets the swipe library track this row's open or closed state by position.
            mItemManger.bind(holder.itemView, position);
            combinationViewHolder.itemView.setTag(combination);

        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == itemViewType) {
            View v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.combination_item, parent, false);
            viewHolder = new CombinationViewHolder(v1, listener);
        } else {
            View v2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(v2);
        }
        return viewHolder;
    }

    /**
     * Opens the editor for the combination at position, bundling the position, combination,
     * presenter and images into one CombinationItemParcelableObject. The activity must be a
     * TwoPaneActivity in two-pane mode and a OnePaneActivity otherwise, or the cast throws.
     */
    public void editCombination(int position) {
        Combination combination = combinations.get(position);
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).openFragment(7 * 111, new CombinationItemParcelableObject(
                    position,
                    combination,
                    presenter,
                    images)
            );
        } else {

            CombinationEditFragment fragment = new CombinationEditFragment();
            fragment.bindData(new CombinationItemParcelableObject(position,
                    combination,
                    presenter,
                images));
            ((OnePaneActivity) activity).showFragment("ProductCombinationEditFragment", fragment);
        }
    }

    /**
     * Walks the product images in order and stops at the first one whose id equals any assigned
     * image id. It clears the old drawable and loads that image's URL, and the labelled break
     * leaves both loops. With images A and B and assigned ids {B}, B is loaded. If nothing
     * matches, the view is not touched.
     */
    private void loadCombinationImage(Combination combination, CombinationViewHolder combinationViewHolder) {

        outerloop:
        for (ImageModel image : images) {
            Iterator<CombinationImage> iterator = combination.getImagesAssigned().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(image.getImageId())) {
                    combinationViewHolder.imageView.setImageDrawable(null);
                    com.bumptech.glide.Glide.with(combinationViewHolder.itemView.getContext())
                            .load(image.getImageUrl())
                            .into(combinationViewHolder.imageView);
                    break outerloop;
                }
            }

        }
    }

    /**
     * When loading, the delete icon and label are swapped for a spinner, taps are blocked and the
     * swipe is held open. When not loading, this is reversed and the swipe closes. anim chooses
     * whether the swipe animates.
     */
    private void setDeleteLoading(CombinationViewHolder combinationViewHolder,
                                   boolean loading, boolean anim) {
        if (loading) {
            combinationViewHolder.deleteProgress.setVisibility(View.VISIBLE);
            combinationViewHolder.deleteIcon.setVisibility(View.GONE);
            combinationViewHolder.deleteLabel.setVisibility(View.GONE);
            combinationViewHolder.deleteLayout.setClickable(false);
            combinationViewHolder.swipeLayout.open(anim);
        } else {
            combinationViewHolder.deleteProgress.setVisibility(View.GONE);
            combinationViewHolder.deleteLabel.setVisibility(View.VISIBLE);
            combinationViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            combinationViewHolder.deleteLayout.setClickable(true);
            combinationViewHolder.swipeLayout.close(anim);
        }
    }

    /**
     * Same toggle as setDeleteLoading, applied to the make-default action's views.
     */
    private void setDefaultLoading(CombinationViewHolder combinationViewHolder,
                                  boolean loading, boolean anim) {
        if (loading) {
            combinationViewHolder.defaultProgress.setVisibility(View.VISIBLE);
            combinationViewHolder.defaultActionText.setVisibility(View.GONE);
            combinationViewHolder.defaultIcon.setVisibility(View.GONE);
            combinationViewHolder.defaultLayout.setClickable(false);
            combinationViewHolder.swipeLayout.open(anim);
        } else {
            combinationViewHolder.defaultProgress.setVisibility(View.GONE);
            combinationViewHolder.defaultActionText.setVisibility(View.VISIBLE);
            combinationViewHolder.defaultIcon.setVisibility(View.VISIBLE);
            combinationViewHolder.defaultLayout.setClickable(true);
            combinationViewHolder.swipeLayout.close(anim);
        }
    }


    /**
     * Holder for a real combination row; it forwards taps on the row, the delete action and the
     * default action to the listener.
     */
    class CombinationViewHolder extends
            RecyclerView.ViewHolder
            implements View.OnClickListener {

        View container;
        ImageView imageView;
        TextView nameText;
        EditText quantityEdit;
        LinearLayout deleteLayout;
        LinearLayout defaultLayout;
        TextView defaultLabel;
        TextView deleteLabel;
        TextView defaultActionText;
         SwipeLayout swipeLayout;
        ProgressBar defaultProgress;
        ProgressBar deleteProgress;
        ImageView defaultIcon;
        ImageView deleteIcon;
        private OnItemClickListener listener;

        CombinationViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            container = itemView.findViewById(R.id.itemCombinationContainer);
            imageView = itemView.findViewById(R.id.itemCombinationImageView);
            nameText = itemView.findViewById(R.id.combinationNameTextView);
            quantityEdit =  itemView.findViewById(R.id.combinationQuantityEditText);
            //SwipeLayout
            swipeLayout =  itemView.findViewById(R.id.swipe);
            deleteLayout = itemView.findViewById(R.id.deleteCombinationLayout);
            defaultLayout = itemView.findViewById(R.id.defaultCombinationLayout);
            defaultLabel =  itemView.findViewById(R.id.defaultCombinationTextView);
            deleteLabel =  itemView.findViewById(R.id.textCombinationDelete);
            defaultActionText =  itemView.findViewById(R.id.textCombinationDefault);
            defaultProgress =  itemView.findViewById(R.id.defaultItemProgress);
            deleteProgress =  itemView.findViewById(R.id.deleteItemProgress);
            defaultIcon = itemView.findViewById(R.id.imgCombinationDefault);
            deleteIcon = itemView.findViewById(R.id.imgCombinationDelete);

            // Tints both action spinners white; SRC_IN keeps only the drawable's own shape.
            defaultProgress.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.white),
                            android.graphics.PorterDuff.Mode.SRC_IN);
            deleteProgress.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.white),
                            android.graphics.PorterDuff.Mode.SRC_IN);

            this.listener = listener;
            container.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            defaultLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tapped holder may be unbound or waiting for layout, and NO_POSITION means there is
            // no row to act on.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.itemCombinationContainer:
                    listener.onItemClick(container, position);
                    break;
                case R.id.deleteCombinationLayout:
                    // The listener is told first, then the action shows its spinner and stays
                    // swiped open until the row is bound again, and binding resets it.
                    listener.onItemClick(deleteLayout, position);
                    setDeleteLoading(this, true, true);
                    break;
                case R.id.defaultCombinationLayout:
                    listener.onItemClick(defaultLayout, position);
                    setDefaultLoading(this, true, true);
                    break;
            }
        }
    }

    /**
     * Holder for the placeholder row bound to a null list entry.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Sends the text of one quantity field to the presenter. position changes on each rebind, so
     * edits go to whichever combination the holder now shows.
     */
    private class QuantityWatcher implements TextWatcher {
        private CombinationViewHolder holder;
        private int position;

        QuantityWatcher(CombinationViewHolder combinationViewHolder, int position) {
            holder = combinationViewHolder;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String str = s.toString();
            // Drops one leading zero, and the setText re-enters this method, so "007" becomes "07"
            // and then "7". The outer call still reports "007", which parses to the same 7. The
            // cursor is then moved to the end.
            if (s.length() > 1 && s.toString().startsWith("0")) {
                holder.quantityEdit.setText(str.substring(1));
                holder.quantityEdit.setSelection(holder.quantityEdit.getText().length());
            }
            // An empty field counts as quantity 0.
            if (str.isEmpty()) {
                str = "0";
            }
            presenter.updateQuantity(str, position);
        }
    }
}
