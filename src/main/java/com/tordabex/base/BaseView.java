/*
 * Contract a screen offers its presenter: progress and empty-state toggles, a liveness check and
 * user messages.
 */
package com.tordabex.base;

public interface BaseView {
    void showProgress();

    void hideProgress();

    boolean isViewActive();

    void showEmpty();

    void hideEmpty();

    void showToastMessage(String msg);

    void showSnackbar(String string);
}
