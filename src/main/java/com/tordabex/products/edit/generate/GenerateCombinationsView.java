/*
 * Screen operations that the combinations presenter and its tasks call beyond the filterable list
 * view: showing rows, enabling Generate, confirming a refresh and leaving the screen.
 */
package com.tordabex.products.edit.generate;

import android.app.Activity;

import com.tordabex.base2.FilterableView;
import com.tordabex.products.edit.combination.model.ListItem;

import java.util.List;

public interface GenerateCombinationsView extends FilterableView
{
      void showItems(List<ListItem> items);


      void setGenerateEnabled(boolean enabled);


      Activity getActivity();


      void goBack();


      void showRefreshConfirm();


}
