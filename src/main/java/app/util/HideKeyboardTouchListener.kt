package app.util

import android.view.MotionEvent
import android.view.View
import com.tordabex.util.KeyboardUtils

/**
 * Hides the keyboard when the view is touched.
 */
class HideKeyboardTouchListener(
    private val view: View
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this.view.context, view)
        // Returning false leaves the event unconsumed, so the touched view still gets its own
        // click and scroll handling.
        return false
    }

}
