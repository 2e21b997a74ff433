/*
 * Shows a full-screen dialog whose skip button turns the dialog off for later launches and then
 * passes the stored afterSkip flag to a listener. The host must set the listener and the flag
 * before showing the dialog. After recreation, the flag comes back from saved state under
 * "after_skip", but the listener must be set again. onCreateView finds the skip button and
 * onViewCreated gives it a click handler, so the view must be inflated before the handler is
 * attached.
 */
package com.tordabex.authorization.splash;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

import com.Magento.MobileAssistant.R;

public class NewLogicDialogFragment extends DialogFragment {

    public interface NewLogicDialogListener {
        void onSkipResult(DialogFragment fragment, boolean needShowMain);
    }

    /**
     * Passed unchanged to the listener as needShowMain; SplashFragment fills it with the auth
     * check result, so true leads to the main screen and the default false leads to sign-in.
     */
    private boolean afterSkip = false;

    private NewLogicDialogListener listener;

    private Button skipButton;

    private View rootView;

    private void onSkipClicked() {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("new_logic_preference", Context.MODE_PRIVATE).edit();
        // SplashPresenter.isNewLogicEnabled reads this same key with a default of true, so writing
        // false here means later launches go straight to the next screen without the dialog.
        editor.putBoolean("show_new_logic_preference", false);
        editor.apply();
        // The host sets the listener before the dialog is shown and again when a recreated
        // dialog attaches.
        listener.onSkipResult(this, afterSkip);
    }

    public void setListener(NewLogicDialogListener listener) {
        this.listener = listener;
    }

    public void setAfterSkip(boolean afterSkip) {
        this.afterSkip = afterSkip;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Works with the MATCH_PARENT window layout in onStart to make the dialog cover the whole
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // A dialog recreated after rotation gets its flag back here; the host sets its listener
        // again as the dialog attaches.
        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes.
            afterSkip = savedInstanceState.getBoolean("after_skip");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("after_skip", afterSkip);
    }

    @TargetApi(21)
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Sets translationZ to 1 when the transition uses slide_up or slide_down, and to 0
        // otherwise; for example, nextAnim equal to slide_down gives 0 | 1 = 1. setTranslationZ
        // needs API 21, hence the annotation.
        boolean down = false;
        boolean up = nextAnim == R.anim.slide_up;
        down |= nextAnim == R.anim.slide_down;
        rootView.setTranslationZ((up ? 1 : 0) | (down ? 1 : 0));
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment_new_logic, container, false);

        skipButton = rootView.findViewById(R.id.skipBtn);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog is null when the fragment is not shown as a dialog, so the window is only
            // resized when a dialog exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // skipButton was looked up in onCreateView, which runs before this method, so it is
        // already set here.
        skipButton.setOnClickListener((v) -> {
            onSkipClicked();
        });
    }
}
