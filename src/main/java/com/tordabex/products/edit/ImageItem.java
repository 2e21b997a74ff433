/*
 * Holds one product image: its uri, an id taken from its queue index, whether it was newly added,
 * and whether ImageSaver wrote a recompressed copy for it.
 */
package com.tordabex.products.edit;

import android.net.Uri;

public class ImageItem {
	private boolean isNew = false;
	private int id;
	private Uri uri;
	private boolean wasCompressed = false;

	ImageItem( boolean isNew, int id, Uri uri) {
		this.isNew = isNew;
		this.id = id;
		this.uri = uri;
	}

	ImageItem( boolean isNew, int id, Uri uri, boolean wasCompresed) {
		this.isNew = isNew;
		this.id = id;
		this.uri = uri;
		this.wasCompressed = wasCompresed;
	}

	public int getId() {
		return this.id;
	}

	public Uri getUri() {
		return this.uri;
	}

	public boolean isNew() {
		return this.isNew;
	}

}
