/*
 * Shows a non-cancelable reauthentication dialog with email and password fields and Facebook and
 * Google buttons, acting as the ReauthView that ReauthPresenter drives. Clicks are forwarded to
 * the presenter, which reads validated input back through getEmail and getPassword and sets
 * enabled state, labels and tints through the setters here. Activity results go either to Google
 * sign-in handling or to the shared Facebook callback manager. Validation errors and the request
 * code survive recreation through the saved state, and the host learns the outcome through
 * ReauthCallback.
 */
package com.tordabex.profile.reauth;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.EmailPatterns;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.common.ColorResolver;
import com.tordabex.common.ViewUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class ReauthDialogFragment extends DialogFragment implements ReauthView {

    /**
     * Created in onCreate, before onViewCreated attaches the click listeners that call it.
     */
    private ReauthPresenter presenter;

    private View rootView;
    private EditText emailField;
    private TextView emailErrorView;
    private EditText passwordField;
    private TextView passwordErrorView;
    private ImageView passwordToggleView;
    private TextView forgotPasswordView;
    private Button signInButton;
    private Button facebookButton;
    private Button googleButton;


    /**
     * Last validation messages shown, kept so onSaveInstanceState can store them; null means that
     * field shows no error.
     */
    private String emailError;
    private String passwordError;

    private ReauthCallback callback;
    /**
     * Value chosen by the host and handed back unchanged in onSuccess; it stays -1 until
     * setRequestCode is called, and it is saved across recreation.
     */
    private int requestCode = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps this fragment as its view and calls back into it for every UI
        // change.
        presenter = new ReauthPresenter(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        // The dialog's content is rootView, which the fragment sets after onCreateView inflates it;
        // it is not cancelable, so it closes only on success or forgot-password.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the dialog shows this view as its
        // content.
        rootView = inflater.inflate(R.layout.dialog_reauthorisation, container, false);

        emailField = rootView.findViewById(R.id.emailEditText);
        emailErrorView = rootView.findViewById(R.id.emailErrorTextView);
        passwordField = rootView.findViewById(R.id.passwordEditText);
        passwordErrorView = rootView.findViewById(R.id.passwordErrorTextView);
        passwordToggleView = rootView.findViewById(R.id.togglePasswordVisibilityImageView);
        forgotPasswordView = rootView.findViewById(R.id.forgotPasswordTextView);
        signInButton = rootView.findViewById(R.id.signInButton);
        facebookButton = rootView.findViewById(R.id.facebookButton);
        googleButton = rootView.findViewById(R.id.googleButton);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onViewCreated, or the restored values fall
        // back to null and -1.
        outState.putString("email_error", emailError);
        outState.putString("password_error", passwordError);
        outState.putInt("request_code", requestCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordToggleView.setOnClickListener(v -> togglePasswordVisibility());

        signInButton.setOnClickListener(v -> presenter.signInWithEmail());
        facebookButton.setOnClickListener(v -> presenter.signInWithFacebook());
        googleButton.setOnClickListener(v -> presenter.signInWithGoogle());
        forgotPasswordView.setOnClickListener(v -> onForgotPasswordClicked());

        // Let the dialog's text fields take focus and show the soft keyboard
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Errors and the request code saved alongside them are restored here.
        if (savedInstanceState != null) {
            // Overwrites the current value with the saved one, falling back to -1 if the key is
            // absent.
            requestCode = savedInstanceState.getInt("request_code", -1);
            emailError = savedInstanceState.getString("email_error");
            if (emailError != null) {
                ViewUtils.showError(emailError, emailErrorView);
            }
            passwordError = savedInstanceState.getString("password_error");
            if (passwordError != null) {
                ViewUtils.showError(passwordError, passwordErrorView);
            }
        }
    }

    private void onForgotPasswordClicked() {
        // The host is told first, then the dialog closes; callback must already be set, or this
        // call throws a NullPointerException.
        callback.onForgotPassword();
        dismiss();
    }

    /**
     * Call before the dialog can report success, or onSuccess receives -1.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code of the Google sign-in intent
        if (requestCode == 1000) {
            // The Task carries either the signed-in account or the failure, which the presenter
            // unpacks.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            presenter.handleGoogleSignInResult(task);
        } else {
            // Any other code goes to the Facebook callback manager, which dispatches it to the
            // FacebookLoginCallback the presenter registered in signInWithFacebook.
            MainApp.getInstance().getAuthManager().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void togglePasswordVisibility() {
        ViewUtils.togglePasswordVisibility(passwordField, passwordToggleView);
    }

    /**
     * The callback is not saved in onSaveInstanceState, so after recreation it stays null until
     * the host sets it again.
     */
    public void setCallback(ReauthCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets the presenter hand a Fragment to the Facebook LoginManager, so the login result comes
     * back to this fragment's onActivityResult.
     */
    @Override
    public Fragment asFragment() {
        return this;
    }

    /**
     * Returns null when the field is empty or fails the EmailPatterns.EMAIL_PATTERN pattern, showing the matching error;
     * a valid value clears the stored and shown error.
     */
    @Override
    public String getEmail() {
        String email = emailField.getText().toString();
        if (email.isEmpty()) {
            emailError = getString(R.string.email_is_empty);
            ViewUtils.showError(emailError, emailErrorView);
            return null;
        }
        if (!EmailPatterns.EMAIL_PATTERN.matcher(email).matches()) {
            emailError = getString(R.string.error_invalid_email_format);
            ViewUtils.showError(emailError, emailErrorView);
            return null;
        }
        // Clearing the stored error as well as the shown one keeps a later recreation from
        // bringing back an old message.
        emailError = null;
        ViewUtils.showError(null, emailErrorView);
        return email;
    }

    /**
     * Works like getEmail: returns null when the field is empty or shorter than 6 characters, with
     * the matching error shown. For example, "abc12" (5 characters) fails the length check, while
     * "abc123" passes and clears any error.
     */
    @Override
    public String getPassword() {
        String password = passwordField.getText().toString();
        if (password.isEmpty()) {
            passwordError = getString(R.string.password_is_empty);
            ViewUtils.showError(passwordError, passwordErrorView);
            return null;
        }
        if (password.length() < 6) {
            passwordError = getString(R.string.password_cant_be_than_6_items);
            ViewUtils.showError(passwordError, passwordErrorView);
            return null;
        }
        passwordError = null;
        ViewUtils.showError(null, passwordErrorView);
        return password;
    }

    @Override
    public void showError(String errorMessage) {
        Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSignInSuccess() {
        // Hands back the host's request code, or -1 if none was set; the presenter calls dismiss
        // right after this.
        callback.onSuccess(requestCode);
    }

    @Override
    public void launchIntentForResult(Intent intent, int requestCode) {
        // Started from the fragment rather than the activity, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setInputsEnabled(boolean enable) {
        emailField.setEnabled(enable);
        emailField.setEnabled(enable);
        passwordField.setEnabled(enable);
        passwordToggleView.setEnabled(enable);
        forgotPasswordView.setEnabled(enable);
        signInButton.setEnabled(enable);
        facebookButton.setEnabled(enable);
        googleButton.setEnabled(enable);
    }

    @Override
    public void applyTextAndTint(View viewInProgress, boolean makeBlack) {
        emailField.setTextColor(ColorResolver.INSTANCE.blackColor(emailField.getContext(), makeBlack));
        passwordField.setTextColor(ColorResolver.INSTANCE.blackColor(passwordField.getContext(), makeBlack));

        if (viewInProgress != signInButton) {
            Button button = signInButton;
            Drawable buttonBackground = button.getBackground();
            // PorterDuff SRC paints the whole background in the filter colour, discarding the
            // drawable's own colours.
            buttonBackground.setColorFilter(
                    ColorResolver.INSTANCE.transparentWhiteColor(button.getContext(), makeBlack),
                    PorterDuff.Mode.SRC);
            button.setTextColor(ColorResolver.INSTANCE.blackColor(button.getContext(), makeBlack));
        }

        if (viewInProgress != facebookButton) {
            Button button = facebookButton;
            Drawable buttonBackground = button.getBackground();
            buttonBackground.setColorFilter(
                    ColorResolver.INSTANCE.facebookColor(button.getContext(), makeBlack),
                    PorterDuff.Mode.SRC);
            button.setTextColor(ColorResolver.INSTANCE.lightGrayColor(button.getContext(), makeBlack));
        }

        if (viewInProgress != googleButton) {
            final Button button = googleButton;
            Drawable buttonBackground = button.getBackground();
            buttonBackground.setColorFilter(
                    ColorResolver.INSTANCE.errorColor(button.getContext(), makeBlack),
                    PorterDuff.Mode.SRC);
            button.setTextColor(ColorResolver.INSTANCE.transparentWhiteColor(button.getContext(), makeBlack));
        }
    }

    @Override
    public Button getSignInButton() {
        return signInButton;
    }

    @Override
    public void setSignInInProgress(boolean inProgress) {
        signInButton.setText(inProgress ? R.string.signing_in_with_ellipsis : R.string.sign_in);
    }

    @Override
    public Button getGoogleButton() {
        return googleButton;
    }

    @Override
    public void setGoogleInProgress(boolean inProgress) {
        googleButton.setText(inProgress ? R.string.signing_in_with_ellipsis : R.string.sign_in_with_google);
    }

    @Override
    public Button getFacebookButton() {
        return facebookButton;
    }

    @Override
    public void setFacebookInProgress(boolean inProgress) {
        facebookButton.setText(inProgress ? R.string.signing_in_with_ellipsis : R.string.sign_in_with_facebook);
    }

    /**
     * Implemented by the host: onSuccess receives the value given to setRequestCode, and
     * onForgotPassword is called just before the dialog dismisses itself.
     */
    public interface ReauthCallback {
        void onSuccess(int requestCode);
        void onForgotPassword();
    }
}
