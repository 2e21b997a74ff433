/*
 * Replaces the spinner's own dropdown with CarrierListDialog. The host must first pass in the
 * fragment manager, the fragment that will receive the choice, the tracking code and the order's
 * carrier name through the setters. performClick then packs these into the dialog's arguments and
 * shows it. The chosen carrier goes back to that target fragment through the dialog's listener,
 * not through the spinner.
 */
package com.tordabex.tracking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import com.tordabex.orders.trackactions.TrackingFragment;

public class CarrierSpinner extends AppCompatSpinner {
    private String carrierName;
    private String trackingCode;
    private Fragment fragment;
    private FragmentManager fragmentManager;

    /**
     * Every constructor only delegates to the superclass and sets none of the fields, so the
     * setters are still needed before a click.
     */
    public CarrierSpinner(Context context) {
        super(context);
    }

    public CarrierSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CarrierSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarrierSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CarrierSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    public boolean performClick() {
        FragmentManager fm = fragmentManager;
        // A TrackingFragment supplies its currently chosen carrier name as the starting search
        // text; any other fragment starts with an empty search.
        String currentSearchText = (fragment instanceof TrackingFragment) ?
                ((TrackingFragment) fragment).getSelectedCarrierName() : "";
        CarrierListDialog dialog = new CarrierListDialog();
        Bundle args = new Bundle();
        args.putString(CarrierListDialog.BUNDLE_TRACKING_CODE, trackingCode);
        args.putString(CarrierListDialog.BUNDLE_ORDER_CARRIER_NAME, carrierName);
        args.putString(CarrierListDialog.BUNDLE_SEARCH_TEXT, currentSearchText);
        dialog.setArguments(args);
        // The dialog casts this target fragment to OnCarrierClickListener in onAttach, so it must
        // implement that interface.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fm, "CarrierListDialog");
        // super.performClick is not called, so the default dropdown never opens; true reports the
        // click as handled.
        return true;
    }


    public void setCarrier(String carrier) {
        this.carrierName = carrier;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }
}
