/*
 * On click, clears the fragment's select mode and then offers the user's mail apps a send intent
 * addressed to the one stored email.
 */
package com.tordabex.infocard;

import android.content.Intent;
import android.view.View;

import com.tordabex.util.ResponseParser;

/**
 * Custom click listener class to handle click email events.
 */
class EmailClickListener implements View.OnClickListener {
    final InfoCardFragment owner;
    final String email;

    /**
     * EmailClickListener constructor
     * @param owner - "this" reference from InfoCardFragment
     * @param email - e-mail address
     */
    EmailClickListener(InfoCardFragment owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        // Leaves select mode before sending so a later focus change is again treated as a click.
        owner.selectMode = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the choice to apps that handle email.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes a String array, so the single address is wrapped in a one-element
        // array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        ResponseParser.startIntent(owner.getActivity(), owner.getResources(), intent);
    }
}
