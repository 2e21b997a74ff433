/*
 * Runs registration from the sign-up screen. It disables and dims the form, reads the validated
 * email and password from the view, asks Firebase to create the account and then requests a
 * verification email. A failed account creation or a failed verification request puts the form
 * back to its enabled, undimmed state with a resolved error message. A sent verification email
 * ends in the view's confirmation dialog.
 */
package com.tordabex.authorization.signup;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.common.ErrorMessageResolver;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import timber.log.Timber;

public class SignUpPresenter {

    private SignUpView view;

    public SignUpPresenter(SignUpView view) {
        this.view = view;
    }

    /**
     * The view's getters validate the input and return null when it is rejected, so the form is
     * locked before they are read and unlocked again when either returns null.
     */
    public void signUp() {
        view.setSignUpLoading(true);
        view.setInputsEnabled(false);
        view.tintForState(view.getSignUpButton(), false);

        String email = view.getEmail();
        String password = view.getPassword();

        if (email == null || password == null) {
            view.setSignUpLoading(false);
            view.tintForState(view.getSignUpButton(), true);
            view.setInputsEnabled(true);
            return;
        }

        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The success notice goes through showError, the same channel used for
                        // errors.
                        view.showError(view.getContext().getString(R.string.successfully_registered));
                        // The new account is read as the current user because Firebase signs in
                        // the account it creates.
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null) {
                            MainApp.getInstance().getAuthManager().sendEmailVerification(user)
                                    .addOnCompleteListener(t -> {
                                        if (t.isSuccessful()) {
                                            // On success the form stays locked; dismissing the
                                            // confirmation dialog leaves the screen.
                                            view.showEmailConfirmation();
                                        } else {
                                            view.showError(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(t.getException())));
                                            view.setSignUpLoading(false);
                                            view.tintForState(view.getSignUpButton(), true);
                                            view.setInputsEnabled(true);
                                        }
                                    });
                        }

                    } else {
                        Exception e = task.getException();
                        if (e != null) {
                            Timber.e(e);
                        }
                        view.showError(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(task.getException())));
                        view.setSignUpLoading(false);
                        view.tintForState(view.getSignUpButton(), true);
                        view.setInputsEnabled(true);
                    }
                });
    }


}
