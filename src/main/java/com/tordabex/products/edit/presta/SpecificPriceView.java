package com.tordabex.products.edit.presta;

import com.tordabex.products.edit.ProductEditView;
import com.tordabex.products.edit.model.ImageModel;
import com.tordabex.products.edit.model.ValueText;
import com.tordabex.products.edit.presta.model.SpecificPrice;

import java.util.List;

/**
 * View contract for screens that show specific prices together with product data, loading state
 * and messages.
 */
public interface SpecificPriceView extends ProductEditView {

  void setLoadingVisible(boolean progress);

  void showError(String message);

  void showMessage(String messageRes);

  void showWarning(String message);

  void showSpecificPrices(List<SpecificPrice> specificPriceList);

  void clearFields();

  void showSpecificPrice(SpecificPrice specificPrice);

  void hideLoading();

  void showLoading();

  /**
   * Switches the screen between editable and read-only.
   */
  void setEditable(boolean editable);

  void setProgress(int progress);

  void setRefreshing(boolean refreshing);

  void showImages(List<ImageModel> images);

  void setName2(String name);

  void setVisibleFlag(boolean visible);

  void setDescription2(String description);

  void setSummary(String summary);

  void setNote(String note);

  /**
   * Turns the save action on or off.
   */
  void setSaveEnabled2(boolean enabled);

  void showOptions(List<ValueText> options);

  void setCustomerName(String customerName);

  void setTimestamp(long timestamp);

  void showNames(List<String> names);

  void setHint(String hint);

  void setQuantityText(String quantity);

  void setReference2(String referance2);

  void setPriceText(String price);
}
