/*
 * Base for the app's fragments that implements BaseView by toggling optional progress,
 * progress-container and empty views. Each view is skipped when null, so subclasses assign only
 * the ones their layout has. It keeps context and activity pointing at the current host, and shows
 * toasts only while isViewActive holds, so nothing is shown once the fragment is detached or being
 * removed.
 */
package com.tordabex.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Must be assigned before showSnackbar runs, since Snackbar.make needs a view to attach the
     * bar to.
     */
    public View rootView;
    public Context context;
    public Activity activity;
    protected SmoothProgressBar progressBar;
    protected TextView emptyView;
    protected Toolbar toolbar;
    protected LinearLayout progressContainer;

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isViewActive() {
        // True only while the fragment is added to an activity and is neither detached nor being
        // removed; the toast methods check it before showing anything.
        return this.isAdded() && !this.isDetached() && !this.isRemoving();
    }

    @Override
    public void showEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so context and activity are set again
        // on each attach.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Sets the same host object that onAttach stored, so both fields refer to one activity
        // after creation.
        context = getActivity();
        activity = getActivity();
    }

    @Override
    public void onAttach(Activity attached) {
        super.onAttach(attached);
        context = attached;
        activity = attached;
    }

    public void showToast(final int resource) {
        if (isViewActive()) {
            Toast.makeText(getActivity(), resource, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToastMessage(final String message) {
        if (isViewActive()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showSnackbar(final String message) {
        // Unlike the toast methods, this does not check isViewActive first.
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();

    }

}
