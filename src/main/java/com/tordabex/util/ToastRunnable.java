/*
 * Runnable that ConnectionErrorHandler posts to the UI thread; it shows its message as a long,
 * centered toast, using the owner's context and passing the text through ResponseParser.parseHtml.
 */
package com.tordabex.util;

import android.view.Gravity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    final ConnectionErrorHandler owner;
    final String message;

    ToastRunnable(ConnectionErrorHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(owner.context, ResponseParser.parseHtml(message), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
