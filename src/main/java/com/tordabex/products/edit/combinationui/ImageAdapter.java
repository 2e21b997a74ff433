/*
 * Horizontal thumbnail list of a combination's candidate images. Each row loads its picture with
 * Glide and shows a check icon when the edit presenter reports the image as assigned. Tapping a
 * row asks the presenter to toggle that image, and the presenter then has the fragment rebind that
 * row.
 */
package com.tordabex.products.edit.combinationui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.Magento.MobileAssistant.R;
import com.tordabex.products.edit.model.ImageModel;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Shared with the fragment and the presenter, so positions here are the ones toggleImage
     * indexes into.
     */
    private List<ImageModel> images;

    private CombinationEditPresenter listener;

    ImageAdapter(List<ImageModel> images, CombinationEditPresenter listener) {
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ImageModel image = images.get(position);

        Glide.with(holder.itemView.getContext())
                .load(image.getImageUrl())
                .into(holder.imageView);

        // Selection is recomputed from the presenter on every bind, so a row recycled for another
        // image shows the right icon.
        if (listener.isImageSelected(image)) {
            holder.selectedIconView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIconView.setVisibility(View.GONE);
        }


    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_selected_list_item, parent, false);
        return new ImageViewHolder(view);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View imageItemView;
        private ImageView imageView;
        private ImageView selectedIconView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageItemView = itemView.findViewById(R.id.imageItem);
            imageView = itemView.findViewById(R.id.image);
            selectedIconView = itemView.findViewById(R.id.selected_icon);
            imageItemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imageItem) {
                int position = getAdapterPosition();
                // getAdapterPosition gives NO_POSITION for a row pending layout or removal; such
                // taps are ignored, so toggleImage never receives it.
                if (position != RecyclerView.NO_POSITION) {
                    listener.toggleImage(position);
                }
            }
        }
    }

}
