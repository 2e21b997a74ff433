/*
 * Receives the Facebook login outcome and is registered by ProfilePresenter.signInWithFacebook. On
 * success it hands the access token to the presenter for linking. Cancel and error both undo the
 * signing-in state by re-enabling controls, restoring the sign-in label and resetting colors;
 * error also logs the failure and shows a resolved message.
 */
package com.tordabex.profile.account;

import com.tordabex.common.ErrorMessageResolver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import timber.log.Timber;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
	/**
	 * Reaches the presenter's package-private view field directly to update the screen.
	 */
	final ProfilePresenter presenter;
	
	FacebookLoginCallback(ProfilePresenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void onSuccess(LoginResult result) {
		// result.getAccessToken() supplies the AccessToken that handleFacebookToken turns into a Firebase
		// credential.
		presenter.handleFacebookToken(result.getAccessToken());
	}
	
	@Override
	public void onCancel() {
		presenter.view.setControlsEnabled(true);
		presenter.view.setFacebookSigningIn(false);
		presenter.view.applyTextColors(null, true);
	}
	
	@Override
	public void onError(FacebookException error) {
		Timber.e(error);
		presenter.view.setControlsEnabled(true);
		presenter.view.setFacebookSigningIn(false);
		presenter.view.applyTextColors(null, true);
		presenter.view.showMessage(presenter.view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(error)));
	}
}
