/*
 * Hosts the account-editing screen and acts as the passive view for ProfilePresenter, which is
 * built in onCreate around this fragment. onCreateView binds the widgets; onViewCreated then wires
 * clicks and the host activity's save menu item to presenter calls, restores saved error texts and
 * asks the presenter to reload the linked providers. Text watchers set the emailChanged and
 * passwordChanged flags, which the presenter reads to decide what to save and clears afterwards.
 * The validation methods show or clear inline errors and return null when input is rejected.
 * Results from the re-authentication dialog and from started activities are routed back into the
 * presenter.
 */
package com.tordabex.profile.account;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.EmailPatterns;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.common.ColorResolver;
import com.tordabex.common.ViewUtils;
import com.tordabex.profile.ProfileActivity;
import com.tordabex.profile.password.ResetPasswordDialog;
import com.tordabex.profile.reauth.ReauthDialogFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class EditProfileFragment extends Fragment implements ProfileView, ReauthDialogFragment.ReauthCallback, ResetPasswordDialog.ResetPasswordListener {
    private EditText emailField;
    private TextView emailErrorView;
    private EditText newPasswordField;
    private TextView newPasswordErrorView;
    private EditText confirmPasswordField;
    private TextView confirmPasswordErrorView;
    private TextView facebookNameView;
    private TextView connectFacebookView;
    private TextView googleNameView;
    private TextView connectGoogleView;
    private LinearLayout deleteAccountView;
    private ImageView toggleNewPasswordButton;
    private ImageView toggleConfirmPasswordButton;
    private ProgressBar progressBar;
    private TextView deleteAccountTextView;
    private ImageView deleteAccountImageView;
    /**
     * Last error text shown under each field, or null once the field passes. These are saved in
     * onSaveInstanceState and shown again in onViewCreated, so errors survive recreation.
     */
    private String emailError;
    private String passwordError;
    private String confirmPasswordError;
    private ProfilePresenter presenter;
    /**
     * Set by the text watchers on any edit and cleared through resetEmailChanged and
     * resetPasswordChanged. saveProfileChanges checks these flags to choose which update runs.
     */
    private boolean emailChanged = false;
    private boolean passwordChanged = false;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    /**
     * Each password field has its own toggle button, and onViewCreated wires each button to its
     * own method.
     */
    private void toggleConfirmPasswordVisibility() {
        ViewUtils.togglePasswordVisibility(confirmPasswordField, toggleConfirmPasswordButton);
    }

    private void toggleNewPasswordVisibility() {
        ViewUtils.togglePasswordVisibility(newPasswordField, toggleNewPasswordButton);
    }

    /**
     * While disconnecting, the button shows an ellipsis label. On false it falls back to the plain
     * disconnect label, not to sign-in.
     */
    @Override
    public void setFacebookDisconnecting(boolean disconnecting) {
        connectFacebookView.setText(disconnecting ? R.string.disconnect_ellipsis : R.string.disconnect);
    }

    @Override
    public void setGoogleDisconnecting(boolean disconnecting) {
        connectGoogleView.setText(disconnecting ? R.string.disconnect_ellipsis : R.string.disconnect);
    }

    /**
     * On false this shows the sign-in label whatever the link state is. setFacebookConnected sets
     * the label from the actual linked state.
     */
    @Override
    public void setFacebookSigningIn(boolean signingIn) {
        connectFacebookView.setText(signingIn ? R.string.signing_in_with_ellipsis : R.string.sign_in);
    }

    @Override
    public void setDeleteAccountBusy(boolean busy) {
        deleteAccountTextView.setText(busy ? R.string.delete_account_ellipsis : R.string.delete_account);
    }

    /**
     * The label and the color both follow the same flag: disconnect when linked and sign-in
     * otherwise, with ColorResolver picking the color from that flag.
     */
    @Override
    public void setFacebookConnected(boolean connected) {
        connectFacebookView.setText(connected ? R.string.disconnect : R.string.sign_in);
        connectFacebookView.setTextColor(ColorResolver.INSTANCE.accentRedColor(connectFacebookView.getContext(), connected));
    }

    @Override
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The save control is a menu item owned by the host activity, so the fragment must be attached
     * to a ProfileActivity for this cast to succeed.
     */
    @Override
    public void setSaveEnabled(boolean enabled) {
        ((ProfileActivity) getActivity()).saveItem.setEnabled(enabled);
    }

    /**
     * Restores the default colors (a null view also recolors the delete-account row) and
     * re-enables every control.
     */
    @Override
    public void onEmailSent() {
        applyTextColors(null, true);
        setControlsEnabled(true);
    }

    @Override
    public void resetPasswordChanged() {
        passwordChanged = false;
    }

    @Override
    public boolean isEmailChanged() {
        return emailChanged;
    }

    @Override
    public void setEmail(String email) {
        emailField.setText(email);
    }

    @Override
    public LinearLayout getDeleteAccountView() {
        return deleteAccountView;
    }

    @Override
    public void resetEmailChanged() {
        emailChanged = false;
    }

    /**
     * Returns the new password only when it is at least 6 characters long and the confirmation
     * matches it; otherwise it shows errors and returns null. For example, "abc" fails the length
     * check and returns null without touching the confirmation error. "abcdef" with "abcdeg"
     * passes the length check, clears the new-password error and shows the mismatch error.
     */
    @Override
    public String validatePassword() {
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        String password;

        // When the new password is empty, an empty confirmation also gets its error. A filled
        // confirmation keeps whatever error it showed before.
        if (newPassword.isEmpty()) {
            passwordError = getString(R.string.password_is_empty);
            ViewUtils.showError(passwordError, newPasswordErrorView);
            if (confirmPassword.isEmpty()) {
                confirmPasswordError = getString(R.string.confirm_password_is_empty);
                ViewUtils.showError(confirmPasswordError, confirmPasswordErrorView);
            }
            return null;
        } else if (newPassword.length() < 6) {
            passwordError = getString(R.string.password_cant_be_than_6_items);
            ViewUtils.showError(passwordError, newPasswordErrorView);
            return null;
        } else {
            password = newPassword;
            passwordError = null;
            ViewUtils.showError(passwordError, newPasswordErrorView);
            if (confirmPassword.isEmpty()) {
                confirmPasswordError = getString(R.string.confirm_password_is_empty);
                ViewUtils.showError(confirmPasswordError, confirmPasswordErrorView);
                return null;
            } else if (!confirmPassword.equals(newPassword)) {
                confirmPasswordError = getString(R.string.not_same_with_password);
                ViewUtils.showError(confirmPasswordError, confirmPasswordErrorView);
                return null;
            } else {
                confirmPasswordError = null;
                ViewUtils.showError(confirmPasswordError, confirmPasswordErrorView);
                return password;
            }
        }
    }

    @Override
    public boolean isPasswordChanged() {
        return passwordChanged;
    }

    /**
     * A null name, which loadLinkedProviders passes for an unlinked provider, shows the
     * not-specified string instead.
     */
    @Override
    public void setGoogleName(String name) {
        String googleName = name == null ? getString(R.string.not_specified) : name;
        googleNameView.setText(googleName);
    }

    /**
     * Returns the field text only when it is non-empty and the whole text matches
     * EmailPatterns.EMAIL_PATTERN (matches, not find); otherwise it shows the error and returns
     * null. No trimming is done, so spaces are checked as typed.
     */
    @Override
    public String validateEmail() {
        String newEmail = emailField.getText().toString();
        String email;
        if (newEmail.isEmpty()) {
            emailError = getString(R.string.email_is_empty);
            ViewUtils.showError(emailError, emailErrorView);
            return null;
        } else if (!EmailPatterns.EMAIL_PATTERN.matcher(newEmail).matches()) {
            emailError = getString(R.string.error_invalid_email_format);
            ViewUtils.showError(emailError, emailErrorView);
            return null;
        } else {
            email = newEmail;
            emailError = null;
            ViewUtils.showError(emailError, emailErrorView);
            return email;
        }
    }

    /**
     * Clearing the fields fires PasswordTextWatcher, which sets passwordChanged and enables save.
     * The final setSaveEnabled(false) undoes that enable, and the presenter resets the flag right
     * after this call.
     */
    @Override
    public void clearPasswordFields() {
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        setSaveEnabled(false);
    }

    /**
     * Shows the reset dialog as a child fragment under a fixed tag, with this fragment as its
     * listener.
     */
    @Override
    public void onForgotPassword() {
        ResetPasswordDialog dialog = new ResetPasswordDialog();
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), "restore_password_dialog");
    }

    @Override
    public void setFacebookName(String name) {
        String facebookName = name == null ? getString(R.string.not_specified) : name;
        facebookNameView.setText(facebookName);
    }

    @Override
    public void navigateToLogin() {
        ((ProfileActivity) getActivity()).logout();
    }

    /**
     * The request code travels with the dialog and comes back in onSuccess, which uses it to pick
     * the operation to retry.
     */
    @Override
    public void showReAuthDialog(int requestCode) {
        ReauthDialogFragment dialog = new ReauthDialogFragment();
        dialog.setCallback(this);
        dialog.setRequestCode(requestCode);
        dialog.show(getChildFragmentManager(), "dialog_re_authorisation");
    }

    /**
     * The codes match the presenter. 11111 comes from a failed email update and 12222 from a
     * failed password update; both rerun saveProfileChanges, which reads the changed flags again.
     * 13333 comes from a failed delete and reruns deleteAccount. Any other code is ignored.
     */
    @Override
    public void onSuccess(int requestCode) {
        // Retry the operation that required re-authentication
        switch (requestCode) {
            case 11111:
            case 12222:
                presenter.saveProfileChanges();
                break;
            case 13333:
                presenter.deleteAccount();
                break;
        }
    }

    /**
     * 1000 is the request code that signInWithGoogle passes to startIntentForResult. Every other
     * result goes to the shared CallbackManager that signInWithFacebook registers
     * FacebookLoginCallback on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                presenter.handleGoogleSignIn(task);
                break;
            default:
                MainApp.getInstance().getAuthManager().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The presenter is made once per fragment instance, before any view exists, so it persists
     * across view recreation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProfilePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        emailField = view.findViewById(R.id.emailEditText);
        emailErrorView = view.findViewById(R.id.emailErrorTextView);
        newPasswordField = view.findViewById(R.id.newPasswordEditText);
        newPasswordErrorView = view.findViewById(R.id.newPasswordErrorTextView);
        confirmPasswordField = view.findViewById(R.id.confirmNewPasswordEditText);
        confirmPasswordErrorView = view.findViewById(R.id.confirmNewPasswordErrorTextView);
        facebookNameView = view.findViewById(R.id.facebookNameTextView);
        connectFacebookView = view.findViewById(R.id.connectFacebookTextView);
        googleNameView = view.findViewById(R.id.googleNameTextView);
        connectGoogleView = view.findViewById(R.id.connectGoogleTextView);
        deleteAccountView = view.findViewById(R.id.deleteAccountView);
        toggleNewPasswordButton = view.findViewById(R.id.toggleNewPasswordVisibilityImageView);
        toggleConfirmPasswordButton = view.findViewById(R.id.toggleConfirmNewPasswordVisibilityImageView);
        progressBar = view.findViewById(R.id.progressBar);
        deleteAccountTextView = view.findViewById(R.id.deleteAccountTextView);
        deleteAccountImageView = view.findViewById(R.id.deleteAccountImageView);
        return view;
    }

    /**
     * Only the three error texts are saved, under the keys that onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("email_error", emailError);
        outState.putString("password_error", passwordError);
        outState.putString("confirm_password_error_message", confirmPasswordError);
        super.onSaveInstanceState(outState);
    }

    /**
     * Listeners are attached before the errors are restored, and reloadProfile runs last. Its
     * setEmail call fires EmailTextWatcher, so reloadProfile resets the changed flags and disables
     * save afterwards.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deleteAccountView.setOnClickListener(v -> presenter.deleteAccountClicked());
        connectGoogleView.setOnClickListener(v -> presenter.onConnectGoogleClicked());
        connectFacebookView.setOnClickListener(v -> presenter.onConnectFacebookClicked());
        toggleNewPasswordButton.setOnClickListener(v -> toggleNewPasswordVisibility());
        toggleConfirmPasswordButton.setOnClickListener(v -> toggleConfirmPasswordVisibility());
        ((ProfileActivity) getActivity()).saveItem.setOnMenuItemClickListener(item -> {
            presenter.saveProfileChanges();
            return true;
        });
        // The confirmation field has no watcher, so editing only that field leaves passwordChanged
        // false and save disabled.
        emailField.addTextChangedListener(new EmailTextWatcher());
        newPasswordField.addTextChangedListener(new PasswordTextWatcher());
        // Only non-null errors are shown again; null means the field was valid or was never
        // checked.
        if (savedInstanceState != null) {
            emailError = savedInstanceState.getString("email_error");
            if (emailError != null) {
                ViewUtils.showError(emailError, emailErrorView);
            }
            passwordError = savedInstanceState.getString("password_error");
            if (passwordError != null) {
                ViewUtils.showError(passwordError, newPasswordErrorView);
            }
            confirmPasswordError = savedInstanceState.getString("confirm_password_error_message");
            if (confirmPasswordError != null) {
                ViewUtils.showError(confirmPasswordError, confirmPasswordErrorView);
            }
        }
        presenter.reloadProfile();
    }

    /**
     * This mirrors setFacebookConnected: the label and the color both follow the linked flag.
     */
    @Override
    public void setGoogleConnected(boolean connected) {
        connectGoogleView.setText(connected ? R.string.disconnect : R.string.sign_in);
        connectGoogleView.setTextColor(ColorResolver.INSTANCE.accentRedColor(connectFacebookView.getContext(), connected));
    }

    @Override
    public void setGoogleSigningIn(boolean signingIn) {
        connectGoogleView.setText(signingIn ? R.string.signing_in_with_ellipsis : R.string.sign_in);
    }

    @Override
    public void showMessage(String message) {
        ((ProfileActivity) getActivity()).showSnackbar(message);
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Covers every input and button plus the activity's save item. The presenter disables them
     * before async work and enables them again when that work ends.
     */
    @Override
    public void setControlsEnabled(boolean enabled) {
        connectGoogleView.setEnabled(enabled);
        connectFacebookView.setEnabled(enabled);
        deleteAccountView.setEnabled(enabled);
        toggleNewPasswordButton.setEnabled(enabled);
        toggleConfirmPasswordButton.setEnabled(enabled);
        ((ProfileActivity) getActivity()).saveItem.setEnabled(enabled);
        emailField.setEnabled(enabled);
        newPasswordField.setEnabled(enabled);
        confirmPasswordField.setEnabled(enabled);
    }

    /**
     * Recolors the fields and provider names from the flag through ColorResolver. The
     * delete-account row is recolored unless view is deleteAccountView, so passing that row keeps
     * its current color while the rest change. setTint needs API 21, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyTextColors(View view, boolean resetDelActTextColor) {
        emailField.setTextColor(ColorResolver.INSTANCE.blackColor(emailField.getContext(), resetDelActTextColor));
        newPasswordField.setTextColor(ColorResolver.INSTANCE.blackColor(newPasswordField.getContext(), resetDelActTextColor));
        confirmPasswordField.setTextColor(ColorResolver.INSTANCE.blackColor(confirmPasswordField.getContext(), resetDelActTextColor));
        googleNameView.setTextColor(ColorResolver.INSTANCE.blackColor(googleNameView.getContext(), resetDelActTextColor));
        facebookNameView.setTextColor(ColorResolver.INSTANCE.blackColor(googleNameView.getContext(), resetDelActTextColor));
        if (view == null || view != deleteAccountView) {
            deleteAccountTextView.setTextColor(ColorResolver.INSTANCE.disabledErrorColor(deleteAccountTextView.getContext(), resetDelActTextColor));
            deleteAccountImageView.getDrawable().setTint(ColorResolver.INSTANCE.disabledErrorColor(deleteAccountView.getContext(), resetDelActTextColor));
        }
    }

    /**
     * Returned so the presenter can hand a Fragment to the Facebook LoginManager, which starts the
     * login from this fragment.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Any change, including a programmatic setText, marks the email as changed and enables save.
     * Only afterTextChanged does any work.
     */
    private class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            emailChanged = true;
            setSaveEnabled(true);
        }
    }

    /**
     * Attached only to the new-password field, so only that field drives passwordChanged.
     */
    private class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            passwordChanged = true;
            setSaveEnabled(true);
        }
    }

}
