package com.tordabex.infocard;

import android.view.View;

/**
 * Abstract onClick listener class to handle click event with index.
 * Can be used as a simple click event listener but with the index.
 */
public abstract class IndexedClickListener implements View.OnClickListener {

    /**
     * Public and mutable, so the index can be changed when the listener is reused for another row.
     */
    public int index;

    public IndexedClickListener(int index) {
        this.index = index;
    }
}
