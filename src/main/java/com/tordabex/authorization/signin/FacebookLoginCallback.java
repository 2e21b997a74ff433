/*
 * Holds the presenter and reaches into its view field directly. Cancel and error run the same
 * three restoring steps: inputs re-enabled, Facebook label reset, and colours restored with the
 * Facebook button passed as the one view to skip.
 */
package com.tordabex.authorization.signin;

import com.tordabex.common.ErrorMessageResolver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import timber.log.Timber;

/**
 * Result handler for Facebook login started by SignInPresenter. On success it passes the access
 * token on for the Firebase sign-in. On cancel or error it restores the idle UI.
 */
class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final SignInPresenter presenter;

    FacebookLoginCallback(SignInPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(LoginResult result) {
        // Success changes nothing in the view here; what happens next is left to the presenter's
        // token step.
        presenter.handleFacebookToken(result.getAccessToken());
    }

    @Override
    public void onCancel() {
        presenter.view.setInputsEnabled(true);
        presenter.view.setFacebookLoading(false);
        presenter.view.tintForState(presenter.view.getFacebookButton(), true);
    }

    @Override
    public void onError(FacebookException error) {
        Timber.e(error);
        presenter.view.setInputsEnabled(true);
        presenter.view.setFacebookLoading(false);
        presenter.view.tintForState(presenter.view.getFacebookButton(), true);
        // ErrorMessageResolver turns the exception into a string resource, which the view shows as
        // a snackbar.
        presenter.view.showError(presenter.view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(error)));
    }
}
