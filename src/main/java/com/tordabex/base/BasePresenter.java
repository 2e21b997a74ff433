/*
 * Abstract presenter that holds its BaseView and the current background task. Subclasses supply
 * loadData and resetView, and cancelTask stops whichever task is stored in task.
 */
package com.tordabex.base;

import android.os.AsyncTask;

import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;

public abstract class BasePresenter {
    public int periodIndex = -1;
    public boolean active;
    public BaseView view;
    protected AsyncTask<QueryParams, Void, ErrorInfo> task;

    public BasePresenter(final BaseView view) {
        this.view = view;
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
        }
    }

    public abstract void resetView();

    public abstract void loadData();
}
