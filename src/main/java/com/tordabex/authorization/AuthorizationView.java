/*
 * Gives presenters a context and the host activity without tying them to a fragment class.
 */
package com.tordabex.authorization;

import android.app.Activity;
import android.content.Context;

/**
 * What the sign-in, sign-up and splash presenters need of their screen.
 */
public interface AuthorizationView {

    Context getContext();

    Activity getActivity();
}
