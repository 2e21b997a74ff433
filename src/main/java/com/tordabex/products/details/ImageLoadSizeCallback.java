/*
 * Finishes a full-size preview load: the spinner is hidden in either outcome, then the image view
 * is sized to fill its parent on success, or shows a placeholder drawable at a small fixed size on
 * failure.
 */
package com.tordabex.products.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Magento.MobileAssistant.R;

class ImageLoadSizeCallback implements com.koushikdutta.async.future.FutureCallback<ImageView> {
    final PreviewDialogListener holder;
    final ProgressBar progress;
    final ImageView image;

    ImageLoadSizeCallback(PreviewDialogListener holder, ProgressBar progress, ImageView image) {
        this.holder = holder;
        this.progress = progress;
        this.image = image;
    }

    @Override
    public void onCompleted(Exception exception, ImageView imageView) {
        progress.setVisibility(View.GONE);
        // A non-null exception marks a failed load, so the placeholder replaces the requested
        // image.
        if (exception != null) {
            image.setImageResource(R.drawable.ic_image_holder);

            // These 200 by 200 values are raw pixels, not density-independent units, so the
            // placeholder's on-screen size varies with screen density.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 200);

            image.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            image.setLayoutParams(layoutParams);
        }
    }
}
