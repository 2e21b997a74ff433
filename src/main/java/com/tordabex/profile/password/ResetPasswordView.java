/*
 * Lists the calls ResetPasswordPresenter makes on its dialog; dismiss and getContext come from
 * DialogFragment's own methods.
 */
package com.tordabex.profile.password;

import android.content.Context;

public interface ResetPasswordView {
    void onEmailSent();
    void setSendingState(boolean sending);
    void setErrorState(boolean errorState);
    void showMessage(String message);
    String getValidEmail();
    void setInputEnabled(boolean enabled);
    void dismiss();
    Context getContext();
}
