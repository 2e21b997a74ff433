package com.tordabex.common;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

/**
 * Static helpers shared by screens that show password fields and inline error messages.
 */
public final class ViewUtils {

    @TargetApi(21)
    public static void togglePasswordVisibility(EditText edittext, ImageView imageView) {
        // Saved before the input type changes, because setInputType can move the cursor; it is
        // restored at the end.
        int cursorPosition = edittext.getSelectionEnd();


        // Only a bare TYPE_CLASS_TEXT counts as the visible state; any other input type, including
        // one with extra flags, is switched to plain text.
        if (edittext.getInputType() == InputType.TYPE_CLASS_TEXT) { // 1
            edittext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            // Setting the password variation can change the typeface, so the default one is set
            // again to keep the text looking the same.
            edittext.setTypeface(Typeface.DEFAULT);
            imageView.setImageResource(R.drawable.ic_eye);

        } else {
            edittext.setInputType(InputType.TYPE_CLASS_TEXT);
            imageView.setImageResource(R.drawable.ic_eye_off);
        }

        edittext.setSelection(cursorPosition);
    }

    /**
     * Shows the error text with a blink animation, or hides the view when there is no error.
     *
     * @param value         - error message, or null to hide the view.
     * @param errorTextView - TextView to show error message.
     */
    public static void showError(String value, TextView errorTextView) {
        errorTextView.setVisibility(value == null ? View.GONE : View.VISIBLE);
        if (value != null) {
            errorTextView.setText(value);
            errorTextView.startAnimation(AnimationUtils.loadAnimation(errorTextView.getContext(), R.anim.anim_error_blink));
        }
    }
}
