/*
 * The operations the combination adapter needs from its presenter: the shared row list, lookup by
 * position, and value and group toggles, plus JsonCallback for page results.
 */
package com.tordabex.products.edit.generate;

import com.tordabex.products.edit.callbacks.JsonCallback;
import com.tordabex.products.edit.combination.model.ListItem;

import java.util.List;

public interface CombinationsPresenterContract
       extends JsonCallback
{
      List<ListItem> getItems();

      void toggleValue(int position);

      void toggleGroup(int position);

      ListItem getItem(int i);
}
