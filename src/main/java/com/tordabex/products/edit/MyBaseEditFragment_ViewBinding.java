/*
 * Connects a MyBaseEditFragment to its inflated layout with Butter Knife helpers: the constructor
 * looks up each required view by id, casts it to the field's type and stores it on the fragment,
 * and hooks the three scan buttons to debounced listeners that call the fragment's scan methods.
 * unbind reverses this, clearing the fragment's fields and the button listeners, and may run only
 * once per binding. Fragment fields not set here, such as the upload views, are filled elsewhere.
 */
package com.tordabex.products.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Magento.MobileAssistant.R;
import com.tordabex.views.CollapseContainer;

public class MyBaseEditFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private MyBaseEditFragment target;

    /**
     * The scan buttons are kept only so unbind can remove their click listeners.
     */
    private View scanIsbnButton;
    private View scanEan13Button;
    private View scanUpcButton;

    @UiThread
    public MyBaseEditFragment_ViewBinding(MyBaseEditFragment myBaseEditFragment, View view) {
        this.target = myBaseEditFragment;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error.
        myBaseEditFragment.mEnableProduct = (SwitchCompat) Utils.findRequiredViewAsType(view, R.id.enable_product, "field 'mEnableProduct'", SwitchCompat.class);
        myBaseEditFragment.mProductName = (TextView) Utils.findRequiredViewAsType(view, R.id.productName, "field 'mProductName'", TextView.class);
        myBaseEditFragment.mIsbn = (TextView) Utils.findRequiredViewAsType(view, R.id.isbn, "field 'mIsbn'", TextView.class);
        myBaseEditFragment.mEan13OrJan = (TextView) Utils.findRequiredViewAsType(view, R.id.ean13_or_jan, "field 'mEan13OrJan'", TextView.class);
        myBaseEditFragment.mUpc = (TextView) Utils.findRequiredViewAsType(view, R.id.upc, "field 'mUpc'", TextView.class);
        myBaseEditFragment.mQuantity = (TextView) Utils.findRequiredViewAsType(view, R.id.quantity, "field 'mQuantity'", TextView.class);
        myBaseEditFragment.mPrice = (TextView) Utils.findRequiredViewAsType(view, R.id.price, "field 'mPrice'", TextView.class);
        myBaseEditFragment.mLanguagesSpinner = (Spinner) Utils.findRequiredViewAsType(view, R.id.languages_spinner, "field 'mLanguagesSpinner'", Spinner.class);
        // Only a plain View is needed here, so no type cast is made.
        myBaseEditFragment.mAddImageProgressBar = Utils.findRequiredView(view, R.id.imageProgress, "field 'mAddImageProgressBar'");
        myBaseEditFragment.mImagesList = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.images_list, "field 'mImagesList'", LinearLayout.class);
        myBaseEditFragment.mProductQuantityContainer = (CollapseContainer) Utils.findRequiredViewAsType(view, R.id.productQuantityContainer, "field 'mProductQuantityContainer'", CollapseContainer.class);
        myBaseEditFragment.mProductQuantityRow = (TableRow) Utils.findRequiredViewAsType(view, R.id.productQuantityRow, "field 'mProductQuantityRow'", TableRow.class);
        myBaseEditFragment.mMinimumQuantityRow = (TableRow) Utils.findRequiredViewAsType(view, R.id.minimumQuantityRow, "field 'mMinimumQuantityRow'", TableRow.class);
        myBaseEditFragment.mAvailabilityDateRow = (TableRow) Utils.findRequiredViewAsType(view, R.id.availabilityDateRow, "field 'mAvailabilityDateRow'", TableRow.class);
        myBaseEditFragment.mBehaviorWhenOutOfStockRaw = (TableRow) Utils.findRequiredViewAsType(view, R.id.behaviorWhenOutOfStockRaw, "field 'mBehaviorWhenOutOfStockRaw'", TableRow.class);
        // One local is reused for each button; each listener extends DebouncingOnClickListener,
        // which ignores repeat clicks in quick succession.
        View viewRef = Utils.findRequiredView(view, R.id.scan_isbn, "method 'scanIsbn'");
        this.scanIsbnButton = viewRef;
        viewRef.setOnClickListener(new ScanIsbnClickListener(this, myBaseEditFragment));
        viewRef = Utils.findRequiredView(view, R.id.scan_ean13_or_jan, "method 'scanEan13OrJan'");
        this.scanEan13Button = viewRef;
        viewRef.setOnClickListener(new ScanEan13ClickListener(this, myBaseEditFragment));
        viewRef = Utils.findRequiredView(view, R.id.scan_upc, "method 'scanUpc'");
        this.scanUpcButton = viewRef;
        viewRef.setOnClickListener(new ScanUpcClickListener(this, myBaseEditFragment));
    }

    @Override
    @CallSuper
    public void unbind() {
        MyBaseEditFragment t = this.target;
        if (t == null) {
            // A second unbind throws instead of passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Dropping the view references means fragment code that touches these fields after unbind
        // gets null.
        t.mEnableProduct = null;
        t.mProductName = null;
        t.mIsbn = null;
        t.mEan13OrJan = null;
        t.mUpc = null;
        t.mQuantity = null;
        t.mPrice = null;
        t.mLanguagesSpinner = null;
        t.mAddImageProgressBar = null;
        t.mImagesList = null;
        t.mProductQuantityContainer = null;
        t.mProductQuantityRow = null;
        t.mMinimumQuantityRow = null;
        t.mAvailabilityDateRow = null;
        t.mBehaviorWhenOutOfStockRaw = null;
        // Listeners are removed because each one holds the fragment and this binding.
        this.scanIsbnButton.setOnClickListener(null);
        this.scanIsbnButton = null;
        this.scanEan13Button.setOnClickListener(null);
        this.scanEan13Button = null;
        this.scanUpcButton.setOnClickListener(null);
        this.scanUpcButton = null;
    }
}
