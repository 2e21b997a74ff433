/*
 * Extends the shared profile view contract with the calls ProfilePresenter makes on its screen.
 * These cover busy and connected labels for each provider, field validation, change flags, dialogs
 * and navigation; EditProfileFragment implements it.
 */
package com.tordabex.profile.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

public interface ProfileView extends com.tordabex.profile.ProfileView {
	void showMessage(String message);

	void setFacebookDisconnecting(boolean disconnecting);

	void setGoogleDisconnecting(boolean disconnecting);

	void setFacebookSigningIn(boolean signingIn);

	void setDeleteAccountBusy(boolean busy);

	void setFacebookConnected(boolean connected);

	void setProgressVisible(boolean visible);

	void setSaveEnabled(boolean b);

	void resetPasswordChanged();

	boolean isEmailChanged();

	void setEmail(String email);

	LinearLayout getDeleteAccountView();

	void resetEmailChanged();

	/**
	 * Returns the accepted value, or null after showing the errors.
	 */
	String validatePassword();

	boolean isPasswordChanged();

	void setGoogleName(String name);

	String validateEmail();

	void clearPasswordFields();

	void startIntentForResult(Intent signInIntent, int requestCode);

	void applyTextColors(View view, boolean enable);

	void setControlsEnabled(boolean enable);

	void setFacebookName(String name);

	void navigateToLogin();

	/**
	 * The code is handed back to the ReauthCallback so the right operation can be retried.
	 */
	void showReAuthDialog(int dialogTag);

	Fragment getFragment();

	void setGoogleConnected(boolean connected);

	void setGoogleSigningIn(boolean busy);
}
