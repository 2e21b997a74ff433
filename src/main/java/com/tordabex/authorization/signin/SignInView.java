/*
 * Declares what SignInPresenter needs from its screen: the entered credentials, the four sign-in
 * buttons, per-provider loading states, dimming, errors and the screens to open after sign-in.
 */
package com.tordabex.authorization.signin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.tordabex.authorization.AuthorizationView;
import com.tordabex.connection.ConnectionConfig;

import java.util.List;

public interface SignInView extends AuthorizationView {

    void showError(String message);

    void setFacebookLoading(boolean showProgress);

    Button getEmailButton();

    Button getAnonymousButton();

    Button getFacebookButton();

    void showEmailConfirmation();

    /**
     * Receives the non-empty local store list together with the pending action code chosen by the
     * sign-in path.
     */
    void openConnections(int pendingAction, List<ConnectionConfig> configs);

    String getEmail();

    String getPassword();

    Button getGoogleButton();

    void setInputsEnabled(boolean enable);

    void tintForState(View exceptOneView, boolean restore);

    void setEmailLoading(boolean showProgress);

    void setGoogleLoading(boolean showProgress);

    void onAuthSucceeded();

    void showMainScreen();

    void startSignInIntent(Intent signInIntent, int rcSignInGoogle);

    Fragment getFragment();
}
