package com.tordabex.profile.reauth;

import com.tordabex.common.ErrorMessageResolver;
import com.facebook.login.E;
import com.facebook.p;
import com.facebook.s;

import i.a.b_2;

/**
 * Sends Facebook login results to the presenter; on cancel or error it restores the inputs and the
 * Facebook button.
 */
class FacebookLoginCallback implements p<E> {

    final ReauthPresenter presenter;

    FacebookLoginCallback(ReauthPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * On success the view is left busy; handleFacebookToken restores it once reauthentication
     * ends.
     */
    @Override
    public void onSuccess(E loginResult) {
        presenter.handleFacebookToken(loginResult.a());
    }

    @Override
    public void onCancel() {
        presenter.view.setInputsEnabled(true);
        presenter.view.setFacebookInProgress(false);
        presenter.view.applyTextAndTint(presenter.view.getFacebookButton(), true);
    }

    /**
     * Error path: logs the error, resets the view as on cancel, then shows a message resolved from
     * the error.
     */
    @Override
    public void a(s error) {
        b_2.b(error);
        presenter.view.setInputsEnabled(true);
        presenter.view.setFacebookInProgress(false);
        presenter.view.applyTextAndTint(presenter.view.getFacebookButton(), true);
        presenter.view.showError(presenter.view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(error)));
    }
}
