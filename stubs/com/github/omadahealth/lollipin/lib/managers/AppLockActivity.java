// Stand-in for LolliPin's AppLockActivity (PIN lock library, not served by a registry): the PIN
// pad. The intent extra "type" picks the flow: ENABLE_PINLOCK (new PIN, then CONFIRM_PIN),
// CHANGE_PIN (current PIN, then a new one), DISABLE_PINLOCK and UNLOCK_PIN (current PIN). A
// finished flow sets RESULT_OK; subclasses get onPinSuccess/onPinFailure and showForgotDialog.
package com.github.omadahealth.lollipin.lib.managers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

public abstract class AppLockActivity extends AppCompatActivity {
    private final StringBuilder pinCode = new StringBuilder();
    private int type = AppLock.UNLOCK_PIN;
    private String newPinCode;
    private int attempts = 1;
    private TextView stepView;
    private TextView dotsView;

    public abstract void onPinSuccess(int attempts);

    public abstract void onPinFailure(int attempts);

    public abstract void showForgotDialog();

    public int getPinLength() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stubs_pin_activity);
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
        }
        AppLock appLock = LockManager.getInstance().getAppLock();
        ImageView logoView = (ImageView) findViewById(R.id.stubs_pin_logo);
        if (appLock.getLogoId() != 0) {
            logoView.setImageResource(appLock.getLogoId());
        }
        View forgotView = findViewById(R.id.stubs_pin_forgot);
        boolean asksCurrentPin = type != AppLock.ENABLE_PINLOCK && type != AppLock.CONFIRM_PIN;
        forgotView.setVisibility(appLock.shouldShowForgot() && asksCurrentPin ? View.VISIBLE : View.GONE);
        forgotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotDialog();
            }
        });
        stepView = (TextView) findViewById(R.id.stubs_pin_step);
        dotsView = (TextView) findViewById(R.id.stubs_pin_dots);
        GridLayout keypad = (GridLayout) findViewById(R.id.stubs_pin_keypad);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", getString(R.string.stubs_pin_delete)};
        for (int i = 0; i < keys.length; i++) {
            Button key = new Button(this);
            key.setText(keys[i]);
            key.setVisibility(keys[i].isEmpty() ? View.INVISIBLE : View.VISIBLE);
            final boolean delete = i == keys.length - 1;
            final String digit = keys[i];
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delete) {
                        onDeleteKey();
                    } else {
                        onDigitKey(digit);
                    }
                }
            });
            keypad.addView(key);
        }
        showStep(false);
    }

    private void onDigitKey(String digit) {
        if (pinCode.length() < getPinLength()) {
            pinCode.append(digit);
            showDots();
            if (pinCode.length() == getPinLength()) {
                onPinCodeInputed();
            }
        }
    }

    private void onDeleteKey() {
        if (pinCode.length() > 0) {
            pinCode.deleteCharAt(pinCode.length() - 1);
            showDots();
        }
    }

    private void onPinCodeInputed() {
        String pin = pinCode.toString();
        pinCode.setLength(0);
        AppLock appLock = LockManager.getInstance().getAppLock();
        switch (type) {
            case AppLock.ENABLE_PINLOCK:
                newPinCode = pin;
                type = AppLock.CONFIRM_PIN;
                showStep(false);
                break;
            case AppLock.CONFIRM_PIN:
                if (pin.equals(newPinCode)) {
                    appLock.setPasscode(pin);
                    succeed();
                } else {
                    type = AppLock.ENABLE_PINLOCK;
                    fail();
                }
                newPinCode = null;
                break;
            case AppLock.CHANGE_PIN:
                if (appLock.checkPasscode(pin)) {
                    type = AppLock.ENABLE_PINLOCK;
                    showStep(false);
                } else {
                    fail();
                }
                break;
            default:
                if (appLock.checkPasscode(pin)) {
                    succeed();
                } else {
                    fail();
                }
                break;
        }
    }

    private void succeed() {
        setResult(RESULT_OK);
        onPinSuccess(attempts);
        finish();
    }

    private void fail() {
        onPinFailure(attempts++);
        showStep(true);
    }

    private void showStep(boolean wrong) {
        int step;
        if (wrong) {
            step = R.string.stubs_pin_wrong;
        } else if (type == AppLock.ENABLE_PINLOCK) {
            step = R.string.stubs_pin_new;
        } else if (type == AppLock.CONFIRM_PIN) {
            step = R.string.stubs_pin_confirm;
        } else {
            step = R.string.stubs_pin_enter;
        }
        stepView.setText(step);
        showDots();
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < getPinLength(); i++) {
            dots.append(i < pinCode.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }

    /**
     * Time spent on the pad counts as activity, so the screen it returns to does not lock again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LockManager.getInstance().getAppLock().setLastActiveMillis();
    }

    /**
     * The lock screen can't be left without the PIN: back sends the app to the background.
     */
    @Override
    public void onBackPressed() {
        if (type == AppLock.UNLOCK_PIN) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
