/*
 * Opens a fixed website address with an ACTION_VIEW intent started from the About fragment,
 * letting the system choose the browser that handles the link.
 */
package com.tordabex.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebsiteClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    WebsiteClickListener(AboutFragment aboutFragment) {
        fragment = aboutFragment;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse("https://samplestore.example");
        Intent lLikeIng = new Intent(Intent.ACTION_VIEW, uri);
        fragment.startActivity(lLikeIng);
    }

}
