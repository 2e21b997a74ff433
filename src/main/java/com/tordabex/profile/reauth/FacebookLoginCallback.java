/*
 * Receives the outcome of a Facebook login and hands it to ReauthPresenter. A success passes the
 * access token on for reauthentication. Cancel and error both undo the in-progress state, and an
 * error also logs and shows a resolved message.
 */
package com.tordabex.profile.reauth;

import com.tordabex.common.ErrorMessageResolver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import timber.log.Timber;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final ReauthPresenter presenter;

    FacebookLoginCallback(ReauthPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        presenter.handleFacebookToken(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        presenter.view.setInputsEnabled(true);
        presenter.view.setFacebookInProgress(false);
        // Passing the Facebook button as the in-progress view makes applyTextAndTint skip it, so
        // only the fields and the other two buttons are recoloured here.
        presenter.view.applyTextAndTint(presenter.view.getFacebookButton(), true);
    }

    @Override
    public void onError(FacebookException error) {
        Timber.e(error);
        presenter.view.setInputsEnabled(true);
        presenter.view.setFacebookInProgress(false);
        presenter.view.applyTextAndTint(presenter.view.getFacebookButton(), true);
        presenter.view.showError(presenter.view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(error)));
    }
}
