/*
 * Opens a fixed Twitter page with an ACTION_VIEW intent started from the About fragment, letting
 * the system choose the app or browser that handles the link.
 */
package com.tordabex.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class TwitterClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    TwitterClickListener(AboutFragment aboutFragment) {
        fragment = aboutFragment;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse("https://twitter.com/SampleStore");
        Intent lLikeIng = new Intent(Intent.ACTION_VIEW, uri);
        fragment.startActivity(lLikeIng);
    }

}
