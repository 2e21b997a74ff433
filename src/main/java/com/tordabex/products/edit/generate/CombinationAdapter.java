/*
 * Shows the product attribute list as one flat RecyclerView of group rows, with the value rows of
 * each expanded group placed directly beneath it. The adapter holds the same list object that the
 * presenter returns from getItems. The presenter changes selection flags and counters, while the
 * adapter inserts or removes value rows in that list and sends the matching notifications. Row
 * clicks go from the view holders to the screen's listener, which calls toggleGroup or toggleValue
 * here; both call the presenter first and then refresh the affected rows. Value rows of a color
 * group show their color or texture in a small image.
 */
package com.tordabex.products.edit.generate;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.products.edit.callbacks.OnItemClickListener;
import com.tordabex.products.edit.combination.model.AttributeGroup;
import com.tordabex.products.edit.combination.model.AttributeValue;
import com.tordabex.products.edit.combination.model.AttributeValueItem;
import com.tordabex.products.edit.combination.model.CombinationGroupItem;
import com.tordabex.products.edit.combination.model.ListItem;
import com.tordabex.products.edit.combination.model.RowType;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

import com.bumptech.glide.Glide;

/////////////////////////////////////////////////////////////////////////////////////////////
// Basic custom adapter for the recycler view.
// Handles all the display of groups and values.
////////////////////////////////////////////////////////////////////////////////////////////
public class CombinationAdapter extends
       RecyclerSwipeAdapter<RecyclerView.ViewHolder>
{
      /**
       * Declared as the contract, but the constructor casts the given presenter to
       * CombinationsPresenter, so any other FilterablePresenter throws ClassCastException there.
       */
      private CombinationsPresenterContract presenter;
      /**
       * Same list instance the presenter owns, until setItems replaces it; expanding and
       * collapsing groups edit it in place.
       */
      private List<ListItem> items;
      /**
       * Given to every holder; it receives the clicked row view and that row's adapter position.
       */
      private OnItemClickListener listener;


      CombinationAdapter(FilterablePresenter presenter, OnItemClickListener listener)
      {
            this.presenter = (CombinationsPresenter) presenter;
            this.items = this.presenter.getItems();
            this.listener = listener;
      }


      /**
       * Substitution for clicking a group, where the position is known.
       *
       * @param adapterPosition int position
       */
      public void toggleGroup(int adapterPosition)
      {
            CombinationGroupItem group = null;

            // We've clicked on any item that's on a specific position.
            // Based on the position, find the item
            // And based on the item type, use it in a specific manner
            //
            group = (CombinationGroupItem) items.get(adapterPosition);

            // isSelected marks an expanded group; it is read before the presenter flips it, so it
            // decides whether value rows are added or removed.
            if (!group.isSelected())
            {
                  // Trigger the group selection action
                  // Action will trigger a recycler view change.
                  expandGroup(adapterPosition);
            }
            else
            {
                  collapseGroup(adapterPosition);
            }

      }


      /**
       * Handles click on an item from the list.
       *
       * @param adapterPosition clicked item position
       */
      public void toggleValue(int adapterPosition)
      {
            // Trigger the value selection action
            presenter.toggleValue(adapterPosition);

            // Trigger the recycler view change.
            notifyItemChanged(adapterPosition);

            // Trigger the counter update.
            AttributeValueItem attributeValueItem = (AttributeValueItem) items.get(adapterPosition);
            // presenter.toggleValue has just changed the owning group's selected count, which
            // bindGroup displays, so that group's row must be rebound as well; every group row is
            // scanned and any whose id matches the value's group id is refreshed.
            for (ListItem item : items)
            {
                  // Find the group the value belongs to.
                  if (item.getType() == RowType.GROUP)
                  {
                        CombinationGroupItem group = (CombinationGroupItem) item;
                        if (group.getGroup().getId() == attributeValueItem.getValue().getGroupId())
                        {

                              // indexOf gives the group's current row, which shifts as groups
                              // above it expand or collapse.
                              int position = items.indexOf(group);
                              // Refresh the group's counter.
                              notifyItemChanged(position);
                        }
                  }
            }
      }


      /**
       * Removes the group's value rows, which expandGroup placed directly after the group row; the
       * range notification relies on that layout. For a group at position 2 with 3 values, rows 3
       * to 5 go and later groups move up by 3. The size is read before removal, and the group row
       * is rebound so its arrow flips.
       */
      private void collapseGroup(int adapterPosition)
      {
            // Trigger the group collapse action
            presenter.toggleGroup(adapterPosition);

            // Get the needed group object out of the list
            CombinationGroupItem group = (CombinationGroupItem)items.get(adapterPosition);

            // Get the size of the list
            int groupListSize = group.getValues().size();

            // Remove all the list items from the list
            items.removeAll(group.getValues());

            // Trigger recycler view change for the group
            notifyItemChanged(adapterPosition);

            // Trigger recycler view change for the list
            notifyItemRangeRemoved(adapterPosition + 1, groupListSize);
      }


      /**
       * Inserts the group's value items right after the group row and reports them as one inserted
       * range; for a group at position 2 with 3 values they become rows 3, 4 and 5. The items are
       * those the presenter created once per group, so their checked state survives collapsing and
       * expanding again.
       */
      private void expandGroup(int adapterPosition)
      {
            // Trigger the group expand action
            presenter.toggleGroup(adapterPosition);

            // Get the needed group object out of the list
            CombinationGroupItem group = (CombinationGroupItem) this.items.get(adapterPosition);

            // Add the group list to the items list
            this.items.addAll(adapterPosition + 1, group.getValues());

            // Trigger recycler view change for the group
            notifyItemChanged(adapterPosition);

            // Trigger recycler view change for the list
            notifyItemRangeInserted(adapterPosition + 1, group.getValues().size());
      }


      /**
       * A null list counts as empty.
       */
      @Override
      public int getItemCount()
      {
            return items != null ? items.size() : 0;
      }


      /**
       * The view type is the RowType ordinal, which onCreateViewHolder compares against GROUP.
       */
      @Override
      public int getItemViewType(int position)
      {
            return items.get(position).getType().ordinal();
      }


      /**
       * The holder class was chosen by view type in onCreateViewHolder, so it tells which binder
       * applies.
       */
      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
            GroupViewHolder gvh = null;
            ValueViewHolder vvh = null;

            if (holder instanceof GroupViewHolder)
            {
                  gvh = (GroupViewHolder)holder;
                  bindGroup(gvh, position);
            }

            if (holder instanceof ValueViewHolder)
            {
                  vvh = (ValueViewHolder) holder;
                  bindValue(vvh, position);
            }
      }


      /**
       * Only GROUP gets the group layout; every other row type is inflated as a value row.
       */
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
            RecyclerView.ViewHolder vh = null;
            View view = null;

            if (viewType == RowType.GROUP.ordinal())
            {
                  view = LayoutInflater.from(parent.getContext())
                          .inflate(R.layout.atribute_group_item, parent, false);
                  vh = new GroupViewHolder(view, listener);
            }
            else
            {
                  view = LayoutInflater.from(parent.getContext())
                          .inflate(R.layout.atribute_item, parent, false);
                  vh = new ValueViewHolder(view, listener);
            }

            return vh;
      }


      /**
       * Sets the adapter values.
       */
      public void setItems(List<ListItem> items)
      {
            this.items = items;
            // Keeps the given reference instead of copying it, so later edits the presenter makes
            // to that list appear on the next notification; the whole list is redrawn here.
            this.notifyDataSetChanged();
      }


      /**
       * Binds a group row. getPosition on the group item holds its number of selected values, kept
       * by the presenter. The arrow points up and the row is marked selected while the group is
       * expanded.
       */
      private void bindGroup(GroupViewHolder holder, int position)
      {
            CombinationGroupItem group = (CombinationGroupItem)items.get(position);
            AttributeGroup item = group.getGroup();

            // Set the group title
            holder.groupNameText.setText(item.getName());

            // Set the arrow up or down
            if (group.isSelected())
            {
                  holder.expandIcon.setImageResource(R.drawable.ic_arrow_drop_up);
            }
            else
            {
                  holder.expandIcon.setImageResource(R.drawable.ic_arrow_drop_down);
            }

            holder.groupItemView.setSelected(group.isSelected());

            // Set the counter text
            if (group.getPosition() == 0)
            {
                  // No counter is shown for zero selected values; with two selected values the
                  // counter reads 2.
                  holder.selectedCountText.setVisibility(View.GONE);
            }
            else
            {
                  holder.selectedCountText.setVisibility(View.VISIBLE);
                  holder.selectedCountText
                          .setText(String.valueOf(group.getPosition()));
            }
      }


      /**
       * Binds a value row; the checkbox mirrors isUsedByCombination, the flag the presenter flips
       * when the row is clicked.
       */
      private void bindValue(ValueViewHolder holder, int position)
      {
            AttributeValueItem value = (AttributeValueItem) items.get(position);
            AttributeValue item = value.getValue();

            // Set the value for the title
            holder.valueText.setText(item.getName());

            // Rows of other groups hide the image so that a recycled holder does not keep the
            // swatch of an earlier row.
            if (item.isColorGroup())
            {
                  holder.valueImage.setVisibility(View.VISIBLE);
                  // loadValueImage looks the item up again through the presenter, using the
                  // holder's adapter position.
                  holder.loadValueImage();
            }
            else
            {
                  holder.valueImage.setVisibility(View.GONE);
            }

            // Set selection state
            boolean isSelected = item.isUsedByCombination();
            holder.selectedCheckBox.setChecked(isSelected);
      }


      /**
       * Holds a group row's views and needs nothing from the adapter, hence static. A click
       * anywhere on the row is forwarded with the row view, whose id tells the screen's listener
       * that a group was clicked.
       */
      private static class GroupViewHolder extends RecyclerView.ViewHolder
              implements View.OnClickListener
      {
            protected View groupItemView;
            protected TextView groupNameText;
            protected ImageView expandIcon;
            protected TextView selectedCountText;

            private OnItemClickListener listener;


            GroupViewHolder(View groupView, OnItemClickListener listener)
            {
                  super(groupView);

                  // Get the views
                  groupItemView = groupView.findViewById(R.id.attributeGroupItem);
                  groupNameText = (TextView) groupView.findViewById(R.id.groupNameTextView);
                  expandIcon = (ImageView)groupView.findViewById(R.id.showChildrenList);
                  selectedCountText = (TextView) groupView
                          .findViewById(R.id.countOfSelectedAttributesInGroup);

                  this.listener = listener;

                  // Set the group as click listener
                  groupItemView.setOnClickListener(this);
            }


            /**
             * getAdapterPosition returns NO_POSITION when the row has no current adapter position,
             * for example while it is being removed; such clicks are dropped.
             */
            @Override
            public void onClick(View view)
            {
                  int viewId = view.getId();
                  int position = 0;
                  if (viewId == R.id.attributeGroupItem)
                  {
                        position = getAdapterPosition();

                        if (position == RecyclerView.NO_POSITION)
                        {
                              return;
                        }
                        else
                        {
                              listener.onItemClick(groupItemView, position);
                        }
                  }

            }
      }




      /**
       * Not static, because loadValueImage reaches the adapter's presenter.
       */
      private class ValueViewHolder extends RecyclerView.ViewHolder
              implements View.OnClickListener
      {
            CheckBox selectedCheckBox;
            TextView valueText;
            ImageView valueImage;
            ProgressBar loadingSpinner;
            View container;

            private OnItemClickListener listener;


            ValueViewHolder(View valueView, OnItemClickListener listener)
            {
                  super(valueView);

                  // Get the views
                  container = valueView.findViewById(R.id.attributeValueViewItem);
                  selectedCheckBox =
                          (CheckBox) valueView.findViewById(R.id.selected_attribute);
                  valueText = (TextView) valueView.findViewById(R.id.attributeValueTextView);
                  valueImage = (ImageView) valueView.findViewById(R.id.imageAttributeImageView);
                  loadingSpinner =
                          (ProgressBar) valueView.findViewById(R.id.loading_spinner);

                  // This is the active listener
                  this.listener = listener;

                  // Set the value as click listener
                  container.setOnClickListener(this);
            }


            /**
             * A color string is painted as the background after any earlier drawable is cleared;
             * Color.parseColor throws IllegalArgumentException for a string it cannot read.
             * Without a color, a texture is loaded with Glide over a transparent background. The
             * color takes precedence when both are set.
             */
            void loadValueImage()
            {
                  int adapterPosition = getAdapterPosition();
                  if (adapterPosition != RecyclerView.NO_POSITION)
                  {
                        ListItem listItem = presenter.getItem(adapterPosition);
                        if (listItem instanceof AttributeValueItem)
                        {
                              AttributeValueItem attributeValueItem = (AttributeValueItem) listItem;
                              if (attributeValueItem.getValue().getColor() != null)
                              {
                                    valueImage.setImageDrawable(null);
                                    valueImage.setBackgroundColor(Color.parseColor(attributeValueItem.getValue().getColor()));
                              }
                              else if (attributeValueItem.getValue().getTexture() != null)
                              {
                                    valueImage.setBackgroundColor(Color.TRANSPARENT);
                                    Glide.with(itemView.getContext())
                                            .load(attributeValueItem.getValue().getTexture())
                                            .into(valueImage);
                              }
                        }
                  }
            }


            /**
             * Forwards with container, whose id attributeValueViewItem routes the click to
             * toggleValue.
             */
            @Override
            public void onClick(View view)
            {
                  int viewId = view.getId();
                  int position = 0;
                  if (viewId == R.id.attributeValueViewItem)
                  {
                        position = getAdapterPosition();

                        if (position == RecyclerView.NO_POSITION)
                        {
                              return;
                        }
                        else
                        {
                              listener.onItemClick(container, position);
                        }
                  }

            }
      }


      /**
       * Every row uses the same swipe layout id, whatever the position.
       */
      @Override
      public int getSwipeLayoutResourceId(int position)
      {
            return R.id.swipe;
      }
}
