/*
 * Applies a customer-group choice from the row's spinner to its Special by storing the chosen
 * group's id and notifying the parent container.
 */
package com.tordabex.views;

import android.view.View;
import android.widget.AdapterView;

class GroupSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
  final SpecialTabOpenCartView view;

  GroupSelectedListener(SpecialTabOpenCartView view) {
    this.view = view;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Spinner callbacks also fire for selections made in code; comparing with selectedIndex, which
    // setSpecial sets before calling setSelection, keeps those from counting as edits.
    if(this.view.selectedIndex != position) {
      if(this.view.getParent() != null) {
        ((ColorChangeLinearContainer)this.view.getParent()).notifyChanged();
      }

      SpecialTabOpenCartView.Special special = this.view.getSpecial();
      special.customer_group_id = this.view.getCustomerGroups(this.view.storeId).get(position).getId();
      this.view.selectedIndex = position;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }
}
