package com.tordabex.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * The close button removes the row from its container, which repaints stripes, and drops its
 * Special from the shared list.
 */
class RemoveClickListener implements View.OnClickListener {
  final SpecialTabOpenCartView view;

  RemoveClickListener(SpecialTabOpenCartView view) {
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    ViewGroup parent = (ViewGroup) view.getParent();
    parent.removeView(view);

    // This remove relies on Special.equals, so a different Special with equal fields is removed
    // too.
    for(int i = 0; i < view.specials.size(); i++){
      view.specials.remove(view.special);
    }
  }
}
