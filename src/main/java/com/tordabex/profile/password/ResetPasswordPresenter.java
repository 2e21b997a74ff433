/*
 * Runs the password-reset flow for a ResetPasswordView. It locks the input, validates the email
 * through the view, and asks the app's auth manager to send the reset email. The asynchronous
 * result either reports success and closes the dialog, or restores the input and shows an error
 * message chosen for the exception.
 */
package com.tordabex.profile.password;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.common.ErrorMessageResolver;

import timber.log.Timber;

public class ResetPasswordPresenter {
    private ResetPasswordView view;

    ResetPasswordPresenter(ResetPasswordView view) {
        this.view = view;
    }

    void sendResetEmail() {
        // Input is locked and the error colours cleared before validation, so each attempt starts
        // from a neutral state.
        view.setInputEnabled(false);
        view.setSendingState(true);
        view.setErrorState(false);

        String email = view.getValidEmail();
        // Null means validation failed and the view already shows why, so only the lock and the
        // sending label are undone.
        if (email == null) {
            view.setInputEnabled(true);
            view.setSendingState(false);
            return;
        }
        MainApp.getInstance().getAuthManager().sendPasswordResetEmail(email)
                .addOnCompleteListener(task -> {
                    // A null context means the fragment was detached while the request ran, so the
                    // result is dropped.
                    if (view.getContext() == null) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        view.showMessage(view.getContext().getString(R.string.an_email_to_reset_password_has_been_sent));
                        view.onEmailSent();
                        view.dismiss();
                    } else {
                        view.setInputEnabled(true);
                        view.setSendingState(false);
                        view.setErrorState(true);
                        Exception exception = task.getException();
                        if (exception != null) {
                            Timber.e(exception);
                        }
                        // The text comes from a string resource that ErrorMessageResolver picks
                        // for this exception.
                        view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(exception)));
                    }
                });
    }
}
