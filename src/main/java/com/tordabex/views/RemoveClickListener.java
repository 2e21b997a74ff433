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

    // This remove compares by identity, so a different Special with equal fields stays in the
    // list.
    for(int i = 0; i < view.specials.size(); i++){
      if (view.specials.get(i) == view.special) {
        view.specials.remove(i);
        i--;
      }
    }
  }
}
