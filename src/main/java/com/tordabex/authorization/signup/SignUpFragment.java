/*
 * Shows the sign-up form and acts as the SignUpView that SignUpPresenter drives. The presenter is
 * created in onCreate, and the sign-up button calls its signUp. The email and password getters
 * validate their fields, mark errors on the screen and return null when input is rejected.
 * Loading, enabling and tinting are applied by the presenter through the view methods. After a
 * verification email is sent, a dialog explains it, and its dismissal leaves the screen through
 * the activity's back press.
 */
package com.tordabex.authorization.signup;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.EmailPatterns;
import app.util.KeyboardHelper;

import com.Magento.MobileAssistant.R;
import com.tordabex.authorization.AuthorizationActivity;
import com.tordabex.common.ColorResolver;
import com.tordabex.common.ViewUtils;

public class SignUpFragment extends Fragment implements SignUpView {

    /**
     * Root layout; its background carries the tint, and its z order is adjusted for slide
     * animations.
     */
    private View rootView;
    private TextView emailErrorText, passwordErrorText, confirmPasswordErrorText;
    private Button signUpButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private ImageView togglePasswordImage, toggleConfirmPasswordImage;
    public Toolbar toolbar;
    private TextView toolbarTitle;

    private SignUpPresenter presenter;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    private void toggleConfirmPasswordVisibility() {
        ViewUtils.togglePasswordVisibility(confirmPasswordEditText, toggleConfirmPasswordImage);
    }

    private void togglePasswordVisibility() {
        ViewUtils.togglePasswordVisibility(passwordEditText, togglePasswordImage);
    }

    @Override
    public void setSignUpLoading(boolean loading) {
        // Only the button text changes; no progress indicator is shown.
        signUpButton.setText(loading ? R.string.signing_un_with_ellipsis : R.string.sign_up);
    }

    @Override
    public void showEmailConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.email_is_not_confirmed);
        builder.setMessage(R.string.email_has_been_sent_for_account_activation);
        // The OK button only dismisses the dialog; leaving the screen is handled by the dismiss
        // listener below, which also fires for any other dismissal.
        builder.setPositiveButton(R.string.zxing_button_ok, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.setOnDismissListener(dialog ->
                closeScreen());

        builder.show();
    }

    @Override
    public Button getSignUpButton() {
        return signUpButton;
    }

    /**
     * Leaves the screen by calling the host activity's back handling, so whatever that activity
     * does on back applies here.
     */
    public void closeScreen() {
        getActivity().onBackPressed();
    }

    /**
     * Assumes the host is an AuthorizationActivity; errors and the successful-registration notice
     * both appear as its snackbar.
     */
    @Override
    public void showError(String message) {
        ((AuthorizationActivity) getActivity()).showSnackbar(message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SignUpPresenter(this);
    }

    /**
     * Slide-up and slide-down transitions are drawn above sibling views. From Lollipop on,
     * translationZ is set to 1 for them and 0 for any other animation. Older versions instead move
     * the view to the front of its parent. The runtime version check guards setTranslationZ, and
     * TargetApi lets lint accept that call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setTranslationZ((nextAnim == R.anim.anim_fragment_slide_up || nextAnim == R.anim.anim_fragment_slide_down) ? 1 : 0);
        } else {
            if (nextAnim == R.anim.anim_fragment_slide_up || nextAnim == R.anim.anim_fragment_slide_down) {
                rootView.bringToFront();
            }
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        signUpButton = rootView.findViewById(R.id.signUpButton);
        emailEditText = rootView.findViewById(R.id.emailEditText);
        passwordEditText = rootView.findViewById(R.id.passwordEditText);
        confirmPasswordEditText = rootView.findViewById(R.id.confirmPasswordEditText);
        emailErrorText = rootView.findViewById(R.id.emailErrorTextView);
        passwordErrorText = rootView.findViewById(R.id.passwordErrorTextView);
        confirmPasswordErrorText = rootView.findViewById(R.id.confirmPasswordErrorTextView);
        togglePasswordImage = rootView.findViewById(R.id.togglePasswordVisibilityImageView);
        toggleConfirmPasswordImage = rootView.findViewById(R.id.toggleConfirmPasswordVisibilityImageView);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbarTitle = rootView.findViewById(R.id.toolbarTitleTextView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KeyboardHelper.hideKeyboardOnTouch(rootView);
        toolbarTitle.setText(R.string.sign_up);
        toolbar.setNavigationIcon(R.drawable.ic_action_close_dark);
        toolbar.setNavigationOnClickListener(v -> ((AuthorizationActivity) getActivity()).goBack());
        signUpButton.setOnClickListener(v -> presenter.signUp());
        togglePasswordImage.setOnClickListener(v -> togglePasswordVisibility());
        toggleConfirmPasswordImage.setOnClickListener(v -> toggleConfirmPasswordVisibility());
    }

    /**
     * Validates both password fields and returns the password, or null when a check fails; each
     * failure shows its message and highlights its field. Checks stop at the first failure, in
     * this order: empty, shorter than 6 characters, empty confirmation, mismatch. For example,
     * "abc" fails the length check and the confirmation is not examined, while "secret1" with
     * "secret2" passes the first three checks and fails as not the same.
     */
    @Override
    public String getPassword() {
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        if (password.isEmpty()) {
            ViewUtils.showError(getString(R.string.password_is_empty), passwordErrorText);
            passwordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(passwordEditText.getContext(), true), PorterDuff.Mode.SRC);
            // With an empty password, an empty confirmation is flagged too, so both errors appear
            // together.
            if (confirmPassword.isEmpty()) {
                ViewUtils.showError(getString(R.string.confirm_password_is_empty), confirmPasswordErrorText);
                confirmPasswordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(confirmPasswordEditText.getContext(), true), PorterDuff.Mode.SRC);
            }
            return null;
        }

        // Length counts chars, so a password of exactly 6 characters passes.
        if (password.length() < 6) {
            ViewUtils.showError(getString(R.string.password_cant_be_than_6_items), passwordErrorText);
            passwordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(passwordEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }

        // The password's error text is cleared once it passes, even if the confirmation then
        // fails.
        ViewUtils.showError(null, passwordErrorText);

        if (confirmPassword.isEmpty()) {
            ViewUtils.showError(getString(R.string.confirm_password_is_empty), confirmPasswordErrorText);
            confirmPasswordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(confirmPasswordEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }

        if (!confirmPassword.equals(password)) {
            ViewUtils.showError(getString(R.string.not_same_with_password), confirmPasswordErrorText);
            confirmPasswordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(confirmPasswordEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }
        ViewUtils.showError(null, confirmPasswordErrorText);
        return password;
    }

    /**
     * Returns the email only when it is non-empty and the whole text matches
     * EmailPatterns.EMAIL_PATTERN; otherwise the field shows an error and null is returned. The
     * text is not trimmed, so surrounding spaces reach the matcher as typed.
     */
    @Override
    public String getEmail() {
        String email = emailEditText.getText().toString();
        if (email.isEmpty()) {
            ViewUtils.showError(getString(R.string.email_is_empty), emailErrorText);
            emailEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(emailEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }

        if (!EmailPatterns.EMAIL_PATTERN.matcher(email).matches()) {
            ViewUtils.showError(getString(R.string.error_invalid_email_format), emailErrorText);
            emailEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.errorHighlightColor(emailEditText.getContext(), true), PorterDuff.Mode.SRC);
            return null;
        }

        ViewUtils.showError(null, emailErrorText);
        return email;
    }

    /**
     * Password visibility toggles are disabled together with the fields and the button.
     */
    @Override
    public void setInputsEnabled(boolean enable) {
        signUpButton.setEnabled(enable);
        emailEditText.setEnabled(enable);
        passwordEditText.setEnabled(enable);
        togglePasswordImage.setEnabled(enable);
        confirmPasswordEditText.setEnabled(enable);
        toggleConfirmPasswordImage.setEnabled(enable);
    }

    /**
     * restore selects the normal or dimmed variant of each color. The background and all three
     * fields always change, and the sign-up button changes unless it is the excepted view. The
     * presenter passes the sign-up button as that view, so during a request the button keeps its
     * color while the rest of the form is dimmed.
     */
    @Override
    public void tintForState(View exceptOneView, boolean restore) {
        rootView.setBackgroundColor(ColorResolver.INSTANCE.primaryColor(rootView.getContext(), restore));
        emailEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.transparentWhiteColor(emailEditText.getContext(), restore), PorterDuff.Mode.SRC);
        passwordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.transparentWhiteColor(passwordEditText.getContext(), restore), PorterDuff.Mode.SRC);
        confirmPasswordEditText.getBackground().setColorFilter(ColorResolver.INSTANCE.transparentWhiteColor(confirmPasswordEditText.getContext(), restore), PorterDuff.Mode.SRC);

        if (exceptOneView != signUpButton) {
            signUpButton.getBackground().setColorFilter(ColorResolver.INSTANCE.transparentWhiteColor(signUpButton.getContext(), restore), PorterDuff.Mode.SRC);
        }
    }

}
