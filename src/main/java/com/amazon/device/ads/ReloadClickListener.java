/*
 * Reloads the owning AdLayout's ad view each time the view this listener is attached to is
 * clicked.
 */
package com.amazon.device.ads;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

  final AdLayout owner;
  ReloadClickListener(AdLayout ad) {
    owner = ad;
  }

  @Override
  public void onClick(View view) {
    owner.adView.reload();
  }

}
