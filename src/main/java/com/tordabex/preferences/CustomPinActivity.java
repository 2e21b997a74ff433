/*
 * Provides a PIN-lock screen built on the library's AppLockActivity. On success it reads the lock
 * type from the launching intent and turns the app lock on for types 3 and 4. The forgot-PIN
 * action shows a dialog whose buttons are handled by separate listeners that receive this
 * activity.
 */
package com.tordabex.preferences;

import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;

import timber.log.Timber;

public class CustomPinActivity extends AppLockActivity {
    @Override
    public void onPinSuccess(int type) {
        // The type argument is replaced by the intent's "type" extra; when the intent has no
        // extras, or lacks the key, type becomes 4.
        type = getIntent().getExtras() != null ? getIntent().getExtras().getInt("type", 4) : 4;
        Timber.d("onPinSuccess: " + type);
        if (type == 4 || type == 3) {
            com.github.omadahealth.lollipin.lib.managers.LockManager.getInstance().getAppLock().enable();
        }
    }

    @Override
    public int getPinLength() {
        // Returns the library's default length unchanged.
        return super.getPinLength();
    }

    @Override
    public void onPinFailure(int i) {

    }

    @Override
    public void showForgotDialog() {
        final AlertDialog.Builder builder;

        TextView textView = new TextView(this);
        CharSequence message = getText(R.string.forgot_pincode_dialog_message);
        textView.setText(new SpannableString(message));

        builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.forgot_pincode_dialog_title));
        // The message view gets 35 px of spacing on each side.
        builder.setView(textView, 35, 35, 35, 35);
        builder.setPositiveButton(getResources().getString(R.string.positive_button), new ClearDataClickListener(this));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new CancelClickListener(this));
        // Because the dialog is cancelable, back or an outside touch dismisses it without running
        // either button listener.
        builder.setCancelable(true);
        builder.show();
    }
}
