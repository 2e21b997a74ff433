/*
 * Inherits the PIN lock from the lollipin base activity and adds one helper that shows a short
 * toast from a string resource id.
 */
package com.tordabex;

import android.widget.Toast;

import com.github.omadahealth.lollipin.lib.PinCompatActivity;

/**
 * Base of the app's plain screens (feedback, widget settings): behind the PIN lock like the main
 * screens, with a toast helper.
 */
public class BaseActivity extends PinCompatActivity {

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
