/*
 * Shows a dialog where the user types an email address and asks for a password-reset email. The
 * fragment is the passive view of ResetPasswordPresenter, which is created in onCreate. A tap on
 * the send button hands control to the presenter, which then calls back into getValidEmail,
 * setInputEnabled, setSendingState, setErrorState, showMessage and onEmailSent. The last
 * validation error text is kept in errorMessage, written to the saved state and shown again after
 * the view is rebuilt. The owner must call setListener before a send can succeed, because
 * onEmailSent forwards to that listener without a null check.
 */
package com.tordabex.profile.password;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.common.ColorResolver;
import com.tordabex.common.ViewUtils;
import app.util.EmailPatterns;

public class ResetPasswordDialog extends DialogFragment implements ResetPasswordView {
    private TextView emailErrorView;
    private EditText emailEdit;
    private Button sendButton;
    private TextView emailHintView;
    private ResetPasswordListener listener;
    private ResetPasswordPresenter presenter;
    private View rootView;
    /**
     * Text of the last validation error, or null when the last check passed; it is saved under the
     * key error_message.
     */
    private String errorMessage;

    public interface ResetPasswordListener {
        void onEmailSent();
    }

    @Override
    public void onEmailSent() {
        listener.onEmailSent();
    }

    @Override
    public void setSendingState(boolean isSending) {
        // The button label is the only sign of progress: send_with_ellipsis while the request
        // runs, send otherwise.
        sendButton.setText(isSending ? R.string.send_with_ellipsis : R.string.send);
    }

    @Override
    public void setErrorState(boolean isError) {
        // ColorResolver picks the normal or the error colour from the flag, and the same flag is
        // applied to both the input text and its hint label.
        emailEdit.setTextColor(ColorResolver.INSTANCE.blackColor(emailEdit.getContext(), isError));
        emailHintView.setTextColor(ColorResolver.INSTANCE.primaryDarkColor(emailHintView.getContext(), isError));
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before any view exists; the presenter only keeps
        // this view and calls it later.
        presenter = new ResetPasswordPresenter(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's content is rootView, which the fragment sets after onCreateView inflates it.
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_restore_password, container, false);
        emailEdit = (EditText) rootView.findViewById(R.id.emailEditText);
        sendButton = (Button) rootView.findViewById(R.id.sendButton);
        emailErrorView = (TextView) rootView.findViewById(R.id.emailErrorTextView);
        emailHintView = (TextView) rootView.findViewById(R.id.emailHintTextView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // errorMessage may be null here; onViewCreated treats a null as nothing to restore.
        outState.putString("error_message", errorMessage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click goes to the presenter, which validates through getValidEmail before making any
        // network call.
        sendButton.setOnClickListener(view1 -> presenter.sendResetEmail());
        // Allow the soft keyboard to show for the email field
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Only a non-null saved message is shown again; with none saved, the error view keeps its
        // inflated state.
        if (savedInstanceState != null) {
            errorMessage = savedInstanceState.getString("error_message");
            if (errorMessage != null) {
                ViewUtils.showError(errorMessage, emailErrorView);
            }
        }
    }

    @Override
    public String getValidEmail() {
        String email = emailEdit.getText().toString();
        // Empty input and malformed input each store a message, show it and return null; the
        // presenter reads null as "stop and re-enable input".
        if (email.isEmpty()) {
            errorMessage = getString(R.string.email_is_empty);
            ViewUtils.showError(errorMessage, emailErrorView);
            return null;
        }
        if (!EmailPatterns.EMAIL_PATTERN.matcher(email).matches()) {
            errorMessage = getString(R.string.error_invalid_email_format);
            ViewUtils.showError(errorMessage, emailErrorView);
            return null;
        }
        // A valid address clears both the stored message and the visible error, so stale text is
        // not restored after recreation.
        errorMessage = null;
        ViewUtils.showError(null, emailErrorView);
        return email;
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        // Locking both the field and the button stops a second request from starting while one is
        // running.
        emailEdit.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    public void setListener(ResetPasswordListener listener) {
        this.listener = listener;
    }

}
