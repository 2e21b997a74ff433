/*
 * Declares what ReauthPresenter needs from its screen: validated input, messages, closing,
 * starting an activity for a result, and the labels and tints of three sign-in buttons. The
 * presenter treats a null from getEmail or getPassword as invalid input and stops there.
 */
package com.tordabex.profile.reauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

interface ReauthView {

    Fragment asFragment();

    Context getContext();

    Activity getActivity();

    String getEmail();

    String getPassword();

    void showError(String error);

    void onSignInSuccess();

    void dismiss();

    void launchIntentForResult(Intent intent, int requestCode);

    void setInputsEnabled(boolean enable);

    void applyTextAndTint(View inProgress, boolean makeBlack);

    Button getSignInButton();
    void setSignInInProgress(boolean enable);

    Button getGoogleButton();
    void setGoogleInProgress(boolean enable);

    Button getFacebookButton();
    void setFacebookInProgress(boolean enable);

}
