/*
 * Header click handler that flips the container's expanded flag, then lets updateState apply the
 * icon, content visibility and saved preference.
 */
package com.tordabex.views;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {
  final CollapseContainer container;

  CollapseClickListener(CollapseContainer container) {
    this.container = container;
  }

  @Override
  public void onClick(View view) {
    container.expanded = !container.expanded;
    container.updateState();
  }
}
