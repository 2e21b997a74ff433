package com.tordabex.profile.account;

import com.tordabex.common.ErrorMessageResolver;
import com.facebook.login.E;
import com.facebook.p;
import com.facebook.s;

import i.a.b_2;

/**
 * Result handler for Facebook login started by ProfilePresenter. On success it passes the access
 * token on for linking. On cancel or error it restores the idle UI.
 */
class FacebookLoginCallback implements p<E> {
	final ProfilePresenter presenter;
	
	FacebookLoginCallback(ProfilePresenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void onSuccess(E result) {
		// result.a() supplies the AccessToken that handleFacebookToken turns into a Firebase
		// credential.
		presenter.handleFacebookToken(result.a());
	}
	
	@Override
	public void onCancel() {
		presenter.view.setControlsEnabled(true);
		presenter.view.setFacebookSigningIn(false);
		presenter.view.applyTextColors(null, true);
	}
	
	@Override
	public void a(s error) {
		b_2.b(error);
		presenter.view.setControlsEnabled(true);
		presenter.view.setFacebookSigningIn(false);
		presenter.view.applyTextColors(null, true);
		presenter.view.showMessage(presenter.view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(error)));
	}
}
