/*
 * Vertical list container that gives its children alternating background colors and tells one
 * registered listener when rows are added or removed, or when a row reports a change through
 * notifyChanged.
 */
package com.tordabex.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.Magento.MobileAssistant.R;

public class ColorChangeLinearContainer extends LinearLayout {
  private ContainerChangeListener changeListener;

  public ColorChangeLinearContainer(Context context) {
    super(context);
  }

  public void notifyChanged() {
    if (changeListener != null) {
      changeListener.onContainerChanged();
    }
  }

  @Override
  public void addView(View child) {
    super.addView(child);
    // The child is already counted, so it sits at index count-1: the first child (count 1) gets
    // white and the second (count 2) the stripe color.
    if (getChildCount() % 2 == 0) {
      child.setBackgroundResource(R.color.special_list_color_change);
    } else {
      child.setBackgroundResource(R.color.white);
    }
    notifyChanged();
  }

  @Override
  public void removeView(View view) {
    super.removeView(view);
    // Removal shifts later rows up, so each remaining row is recolored by its new index, with odd
    // indices striped; each child is cast to LinearLayout.
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof SpecialTabOpenCartView) {

          LinearLayout layout = (SpecialTabOpenCartView) getChildAt(i);
        if(i%2==1) {
          layout.setBackgroundResource(R.color.special_list_color_change);
        } else {
          layout.setBackgroundResource(R.color.white);
        }
      }else {
          LinearLayout layout = (LinearLayout) getChildAt(i);
        if(i%2==1) {
          layout.setBackgroundResource(R.color.special_list_color_change);
        } else {
          layout.setBackgroundResource(R.color.white);
        }
      }
    }
    notifyChanged();
  }

  /**
   * Only one listener is held; a later call replaces it, and null turns notifications off.
   */
  public void setChangeListener(ContainerChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  public ColorChangeLinearContainer(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public ColorChangeLinearContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
