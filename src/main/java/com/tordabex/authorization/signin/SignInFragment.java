/*
 * Shows the sign-in form and hands every tap to a SignInPresenter. The presenter calls back
 * through the SignInView methods here to read checked input, change button labels and enabled
 * state, recolour the screen, and open dialogs or the next screen. Views are looked up in
 * onCreateView and their listeners are attached in onViewCreated, so these callbacks only work
 * once the view exists. Activity results come back to onActivityResult and are passed either to
 * the presenter as a Google sign-in task or to the Facebook callback manager. Navigation and
 * errors go through the host, which is cast to AuthorizationActivity.
 */
package com.tordabex.authorization.signin;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.EmailPatterns;
import app.util.KeyboardHelper;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.authorization.AuthorizationActivity;
import com.tordabex.authorization.signin.dialog.SyncConnectionDialog;
import com.tordabex.authorization.signup.SignUpFragment;
import com.tordabex.common.ColorResolver;
import com.tordabex.common.ViewUtils;
import com.tordabex.connection.ConnectionConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.List;

/**
 * Sign-in form: e-mail and password, Google, Facebook, or going on without an account; its getters
 * validate input, mark invalid fields and return null on any error.
 */
public class SignInFragment extends Fragment implements SignInView {

    /**
     * Root of the inflated layout, kept so that onViewCreated can hide the keyboard on touch and
     * tintForState can recolour the whole screen background.
     */
    private View rootView;
    private EditText emailEditText;
    private EditText passwordEditText;
    /**
     * Message views under each field; ViewUtils.showError fills one with a message or clears it
     * when given null.
     */
    private TextView emailErrorText, passwordErrorText;
    private ImageView togglePasswordImage;
    private Button emailButton, googleButton, facebookButton, anonymousButton, signUpButton;

    /**
     * Created once per fragment instance in onCreate, before any view exists, so it outlives a
     * view rebuild but not a rebuilt fragment; its calls back into this class read view fields
     * that are set only in onCreateView.
     */
    private SignInPresenter presenter;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SignInPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        emailEditText = rootView.findViewById(R.id.emailEditText);
        passwordEditText = rootView.findViewById(R.id.passwordEditText);
        emailErrorText = rootView.findViewById(R.id.emailErrorTextView);
        passwordErrorText = rootView.findViewById(R.id.passwordErrorTextView);
        togglePasswordImage = rootView.findViewById(R.id.togglePasswordVisibilityImageView);
        emailButton = rootView.findViewById(R.id.signInButton);
        googleButton = rootView.findViewById(R.id.googleButton);
        facebookButton = rootView.findViewById(R.id.facebookButton);
        anonymousButton = rootView.findViewById(R.id.anonymousButton);
        signUpButton = rootView.findViewById(R.id.signUpButton);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same root view that onCreateView just stored, so taps outside the fields hide
        // the keyboard.
        KeyboardHelper.hideKeyboardOnTouch(rootView);
        emailButton.setOnClickListener(v -> presenter.signInWithEmail());
        googleButton.setOnClickListener(v -> presenter.signInWithGoogle());
        facebookButton.setOnClickListener(v -> presenter.signInWithFacebook());
        anonymousButton.setOnClickListener(v -> presenter.signInAnonymously());
        // Only the visibility toggle is handled here; the other taps go to the presenter, which
        // decides what to read from the form.
        togglePasswordImage.setOnClickListener(v -> ViewUtils.togglePasswordVisibility(passwordEditText, togglePasswordImage));
        // Sign-up replaces this fragment through the host activity, passing true and four
        // animation resources to replaceFragment; the cast means this fragment must sit in an
        // AuthorizationActivity.
        signUpButton.setOnClickListener(v -> ((AuthorizationActivity) getActivity()).replaceFragment(SignUpFragment.newInstance(),
                true,
                R.anim.anim_fragment_slide_up, R.anim.anim_fragment_fade_out,
                R.anim.anim_fragment_fade_in, R.anim.anim_fragment_slide_down));
    }

    /**
     * 1000 is the request code of the Google sign-in intent; every other result belongs to the
     * Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch matches only when the presenter called startSignInIntent with 1000 as the
        // request code; any other code, including a Google start under a different code, goes to
        // the Facebook branch.
        if (requestCode == 1000) {
            // getSignedInAccountFromIntent turns the result intent into a Task, so cancelled or
            // failed Google answers also reach the presenter, as a failed task.
            presenter.handleGoogleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else {
            // The Facebook SDK's CallbackManager matches the request code itself and routes the
            // result to the registered login callback.
            MainApp.getInstance().getAuthManager().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showError(String message) {
        ((AuthorizationActivity) getActivity()).showSnackbar(message);
    }

    @Override
    public void setFacebookLoading(boolean showProgress) {
        // Only the label changes to show progress; turning the controls off is done separately
        // through setInputsEnabled.
        facebookButton.setText(showProgress ? R.string.signing_in_with_ellipsis : R.string.sign_in_with_facebook);
    }

    @Override
    public void setGoogleLoading(boolean showProgress) {
        googleButton.setText(showProgress ? R.string.signing_in_with_ellipsis : R.string.sign_in_with_google);
    }

    @Override
    public void setEmailLoading(boolean showProgress) {
        emailButton.setText(showProgress ? R.string.signing_in_with_ellipsis : R.string.sign_in);
    }

    @Override
    public Button getEmailButton() {
        // The button getters give the presenter the views themselves, for example to pass one back
        // as the view that tintForState leaves alone.
        return emailButton;
    }

    @Override
    public Button getAnonymousButton() {
        return anonymousButton;
    }

    @Override
    public Button getFacebookButton() {
        return facebookButton;
    }

    @Override
    public Button getGoogleButton() {
        return googleButton;
    }

    /**
     * Tells the user that the activation e-mail has been sent again.
     */
    @Override
    public void showEmailConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.email_is_not_confirmed);
        builder.setMessage(R.string.email_has_been_sent_for_account_activation);
        builder.setPositiveButton(R.string.zxing_button_ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Signed in, but the e-mail is not confirmed yet: offers to send the activation e-mail again.
     */
    @Override
    public void onAuthSucceeded() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.email_is_not_confirmed);
        // Send asks the presenter to refresh the current user, while Cancel only closes the dialog
        // without a new request.
        builder.setPositiveButton(R.string.send, (dialog, which) -> presenter.refreshCurrentUser());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Offers to sync the local connections to the account; the main screen opens when the dialog
     * is done.
     */
    @Override
    public void openConnections(int pendingAction, List<ConnectionConfig> configs) {
        SyncConnectionDialog dialog = new SyncConnectionDialog();
        dialog.setConnections(configs);
        dialog.setPendingAction(pendingAction);
        // The listener is set here and set again in onAttachFragment, because it is a method
        // reference on this instance and a restored dialog does not carry it.
        dialog.setDismissListener(this::onSyncDialogDismissed);
        // The test suite looks this dialog up by the same tag, so renaming the tag means updating
        // the tests as well.
        dialog.show(getChildFragmentManager(), "dialog_ask_async_connection");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A dialog restored after rotation comes back without its dismiss listener.
        if (childFragment instanceof SyncConnectionDialog) {
            ((SyncConnectionDialog) childFragment).setDismissListener(this::onSyncDialogDismissed);
        }
    }

    /**
     * Every dismissal through the listener closes the dialog and then opens the main activity,
     * whether the user chose sync or cancel.
     */
    private void onSyncDialogDismissed(DialogFragment fragment) {
        fragment.dismiss();
        showMainScreen();
    }

    @Override
    public void showMainScreen() {
        ((AuthorizationActivity) getActivity()).openMainActivity();
    }

    @Override
    public void startSignInIntent(Intent signInIntent, int rcSignInGoogle) {
        // The result comes back to this fragment's onActivityResult, where the Google branch
        // expects the code passed here to be 1000.
        startActivityForResult(signInIntent, rcSignInGoogle);
    }

    @Override
    public Fragment getFragment() {
        // The presenter sees only the SignInView interface, so this exposes the fragment for calls
        // that need a Fragment.
        return this;
    }

    @Override
    public String getEmail() {
        // The text is not trimmed, so an address with surrounding spaces is tested against
        // EMAIL_PATTERN exactly as typed.
        String email = emailEditText.getText().toString();
        // Emptiness is checked first, so an empty field shows the "empty" message rather than the
        // format message.
        if (email.isEmpty()) {
            ViewUtils.showError(getString(R.string.email_is_empty), emailErrorText);
            // PorterDuff SRC replaces the field background's colour with the error highlight; a
            // valid value later clears only the message text, and the background colour is set
            // again by tintForState.
            emailEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(emailEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }
        if (!EmailPatterns.EMAIL_PATTERN.matcher(email).matches()) {
            ViewUtils.showError(getString(R.string.error_invalid_email_format), emailErrorText);
            emailEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(emailEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }
        // Returning null for either error lets the caller stop without a separate validity flag; a
        // non-null result always has a cleared message.
        ViewUtils.showError(null, emailErrorText);
        return email;
    }

    @Override
    public String getPassword() {
        String password = passwordEditText.getText().toString();
        // The only check is emptiness, so a password of a single space passes and is returned
        // unchanged.
        if (password.isEmpty()) {
            ViewUtils.showError(getString(R.string.password_is_empty), passwordErrorText);
            passwordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(passwordEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }
        ViewUtils.showError(null, passwordErrorText);
        return password;
    }

    @Override
    public void setInputsEnabled(boolean enable) {
        // All eight interactive controls are switched together, which keeps a second sign-in from
        // starting while one is running.
        emailEditText.setEnabled(enable);
        passwordEditText.setEnabled(enable);
        togglePasswordImage.setEnabled(enable);
        emailButton.setEnabled(enable);
        googleButton.setEnabled(enable);
        facebookButton.setEnabled(enable);
        anonymousButton.setEnabled(enable);
        signUpButton.setEnabled(enable);
    }

    @Override
    public void tintForState(View exceptOneView, boolean restore) {
        // The restore flag goes unchanged to every ColorResolver lookup, so one call moves the
        // whole screen between its two colour states.
        rootView.setBackgroundColor(ColorResolver.INSTANCE.primaryColor(rootView.getContext(), restore));
        emailEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.transparentWhiteColor(emailEditText.getContext(), restore), PorterDuff.Mode.SRC);
        passwordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.transparentWhiteColor(passwordEditText.getContext(), restore), PorterDuff.Mode.SRC);
        // The Facebook button is left out of this loop because it takes its own brand colour
        // below; any button passed as exceptOneView keeps its current tint.
        for (Button button : new Button[]{emailButton, googleButton, anonymousButton, signUpButton}) {
            if (exceptOneView != button) {
                button.getBackground().setColorFilter(ColorResolver.INSTANCE.transparentWhiteColor(button.getContext(), restore), PorterDuff.Mode.SRC);
            }
        }
        if (exceptOneView != facebookButton) {
            facebookButton.getBackground().setColorFilter(ColorResolver.INSTANCE.facebookColor(facebookButton.getContext(), restore), PorterDuff.Mode.SRC);
        }
    }
}
