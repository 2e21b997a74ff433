/*
 * Loads images into views and resolves content URIs to file paths. Image loading goes through Ion
 * with a progress bar and a 60-second timeout; RetryImageListener retries with the other URL
 * scheme and finally falls back to Glide through loadImage. Path lookup branches on scheme and
 * document-provider authority and reads the _data column through queryDataColumn. Smaller helpers
 * gray out disabled icon buttons and convert dp to pixels.
 */
package com.tordabex.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tordabex.MainApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import timber.log.Timber;

public class MediaHelper {
    /**
     * Package-private fallback loader that RetryImageListener calls once both Ion attempts have
     * failed.
     */
    static void loadImage(ImageView imageView, String url,
                          final FutureCallback<ImageView> callback) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext())
                .load(url);
        requestBuilder.listener(new LoadCallbackAdapter(callback));
        requestBuilder.into(imageView);
    }

    public static void loadImageWithProgress(Context context, String url, ProgressBar progressBar, ImageView imageView,
                                             final FutureCallback<ImageView> callback) {
        // Only spaces are percent-encoded. The encoded URL is also handed to RetryImageListener,
        // so retries start from it.
        String newUrl = url.replace(" ", "%20");
        Builders.Any.B timed = Ion.with(context)
                .load(newUrl)
                .setTimeout(60000);
        timed.progressBar(progressBar)
                .intoImageView(imageView)
                .setCallback(new RetryImageListener(newUrl, context, progressBar, imageView, callback));
    }

    /**
     * A file URI returns its path at once. Document URIs are resolved by provider authority, and
     * any other URI reads the _data column directly. A null result is turned into an empty string.
     * For example, the document id "primary:DCIM/a.jpg" becomes the external storage directory
     * plus "/DCIM/a.jpg".
     */
    public static String getFilePath(Uri contentUri) {
        String result = null;
        if ("file".equals(contentUri.getScheme())) {
            result = contentUri.getPath();
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(MainApp.getInstance(), contentUri)) {
            if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
                // The document id must contain a colon, otherwise split[1] throws.
                final String[] split = DocumentsContract.getDocumentId(contentUri).split(":");
                final String type = split[0];

                result = "primary".equalsIgnoreCase(type)
                        ? Environment.getExternalStorageDirectory() + "/" + split[1]
                        : System.getenv(Environment.isExternalStorageRemovable() ? "EXTERNAL_STORAGE" : "SECONDARY_STORAGE") + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                // Downloads ids prefixed "raw:" carry a file path, which is returned without the prefix.
                // A non-numeric id is caught and logged.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // The numeric download id is appended to the public downloads URI and looked
                    // up by its _data column.
                    final Uri contentUriPrefixesToTry = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    result = queryDataColumn(contentUriPrefixesToTry, null, null);
                } catch (Exception e) {
                    Timber.e(e);
                }
            } else if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");

                // The type before the colon is ignored; the id after it is always looked up in the
                // external images table.
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                final String selection = "_id = ?";
                final String[] selectionArgs = new String[]{split[1]};

                result = queryDataColumn(uri, selection, selectionArgs);
            } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                // For this photos authority the last path segment is returned as the result rather
                // than querying _data.
                result = "com.google.android.apps.photos.content".equals(contentUri.getAuthority())
                        ? contentUri.getLastPathSegment()
                        : queryDataColumn(contentUri, null, null);
            } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                result = contentUri.getPath();
            }
        } else {
            result = queryDataColumn(contentUri, null, null);
        }

        return result == null ? "" : result;
    }

    /**
     * Returns an empty string when the cursor is null or has no rows. getColumnIndexOrThrow throws
     * if the provider has no _data column, and the finally block closes the cursor in every case.
     */
    private static String queryDataColumn(Uri uri, String selection, String[] selectionArgs) {
        String result = "";
        String[] queryProjection = new String[]{"_data"};
        Cursor cursor = null;
        try {
            cursor =
                    MainApp.getInstance().getContentResolver().query(uri, queryProjection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                result = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    public static void setButtonEnabled(Context context, boolean enabled, ImageButton button,
                                        int iconDrawableId) {
        button.setEnabled(enabled);
        final Drawable iconDrawable = ContextCompat.getDrawable(context, iconDrawableId);
        // Disabled buttons get a grayed copy of the icon, so the enabled state is also visible.
        button.setImageDrawable(enabled ? iconDrawable : grayOut(iconDrawable));
    }

    public static int dpToPx(int dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * With no dot in the path, lastIndexOf returns -1 and the whole path is returned. For example,
     * "/x/b.jpg" gives "jpg" and "/x/file" gives "/x/file".
     */
    public static String getFileExtension(Uri contentUri) {
        String contentPath = getFilePath(contentUri);
        return contentPath.substring(contentPath.lastIndexOf(".") + 1);
    }

    private static Drawable grayOut(Drawable drawable) {
        if (drawable == null) return null;
        final int disabledColor = -7829368;
        // mutate keeps the color filter from reaching other drawables loaded from the same
        // resource.
        drawable = drawable.mutate();
        // SRC_IN paints every visible pixel with disabledColor while keeping the icon's alpha
        // shape.
        drawable.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);

        return drawable;
    }
}
