/*
 * Declares the screen operations SignUpPresenter uses; the email and password getters return null
 * when the entered value is rejected.
 */
package com.tordabex.authorization.signup;

import android.view.View;
import android.widget.Button;

import com.tordabex.authorization.AuthorizationView;

public interface SignUpView extends AuthorizationView {
    void showError(String message);

    void setSignUpLoading(boolean loading);

    void showEmailConfirmation();

    Button getSignUpButton();

    void tintForState(View exceptOneView, boolean restore);


    void setInputsEnabled(boolean enabled);

    String getPassword();

    String getEmail();
}
