/*
 * Recurses through a view tree and gives each view that is not a text field a listener built with
 * that view, so text fields keep their normal touch behaviour.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Hides the keyboard when the user touches anything but a text field.
 */
public final class KeyboardHelper {

    /** Gives the view and every view below it, except text fields, a {@link HideKeyboardTouchListener}. */
    public static void hideKeyboardOnTouch(View view) {
        if (!(view instanceof EditText)) {
            // setOnTouchListener replaces any touch listener the view already had.
            view.setOnTouchListener(new HideKeyboardTouchListener(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The child count is read on each pass, so a group with no children ends the recursion
            // at once.
            for (int i = 0; i < group.getChildCount(); i++) {
                hideKeyboardOnTouch(group.getChildAt(i));
            }
        }
    }
}
