package com.tordabex.infocard;

import android.view.View;

import com.tordabex.activity.RequestPermissionPinCompatActivity;

/**
 * Custom click listener class to handle click contact events.
 */
class ContactClickListener implements View.OnClickListener {
    /**
     * The owner's activity must be a RequestPermissionPinCompatActivity, or the cast in onClick
     * fails.
     */
    final InfoCardFragment owner;
    final String phone;

    /**
     * ContactClickListener constructor
     * @param owner - "this" reference from InfoCardFragment
     * @param phone - contact number
     */
    ContactClickListener(InfoCardFragment owner, String phone) {
        this.owner = owner;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        // Leaves select mode before dialing so a later focus change is again treated as a click.
        owner.selectMode = false;
        ((RequestPermissionPinCompatActivity) owner.activity).callPhoneNumber(phone);
    }

}
