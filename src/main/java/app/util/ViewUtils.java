/*
 * The call covers only the views present when it runs; views added to the tree later get no
 * listener unless it runs again.
 */
package app.util;

import android.view.View;

/**
 * Prepares a freshly inflated root view. The app ships no fonts of its own; the step that the edit screens run
 * on their root is the same one as {@link KeyboardHelper#hideKeyboardOnTouch(View)}.
 */
public final class ViewUtils {
    public static void applyFonts(View root) {
        KeyboardHelper.hideKeyboardOnTouch(root);
    }
}
