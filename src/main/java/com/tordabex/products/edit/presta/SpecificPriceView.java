/*
 * Declares what a Presta product edit screen must offer on top of ProductEditView. It has setters
 * for single product fields and flags, display and clear calls for image and specific-price lists,
 * setters for tax rules and priorities, an editable switch and close. An implementer must satisfy
 * both this interface and ProductEditView.
 */
package com.tordabex.products.edit.presta;

import com.tordabex.products.edit.ProductEditView;
import com.tordabex.products.edit.model.ImageModel;
import com.tordabex.products.edit.model.ValueText;
import com.tordabex.products.edit.presta.model.SpecificPrice;

import java.util.List;

/**
 * View contract of the product editor: the product's fields, its images, specific prices, tax
 * rules and priorities.
 */
public interface SpecificPriceView extends ProductEditView {

  void setFriendlyUrlWatching(boolean progress);

  void setShortDescription(String message);

  void setReference(String messageRes);

  void setFriendlyUrl(String message);

  /**
   * Receives the whole list to display; clearSpecificPrices is the matching call that empties it.
   */
  void showSpecificPrices(List<SpecificPrice> specificPriceList);

  void close();

  void showSpecificPrice(SpecificPrice specificPrice);

  void clearImages();

  void clearSpecificPrices();

  void setEditable(boolean editable);

  void selectTaxRule(int progress);

  void setCombinationsSectionVisible(boolean refreshing);

  void showImages(List<ImageModel> images);

  void setManufacturer(String name);

  void setProductEnabled(boolean visible);

  void setOutOfStockBehaviour(String description);

  void setDescription(String summary);

  void setOutOfStockLabel(String note);

  void setHasCombinations(boolean enabled);

  void setTaxRules(List<ValueText> options);

  void setCostPrice(String customerName);

  void setAvailabilityDate(long timestamp);

  void showPriorities(List<String> names);

  void setMinimumQuantity(String hint);

  void setInStockLabel(String quantity);

  void setMetaDescription(String metaDescription);

  void setMetaTitle(String price);
}
