/*
 * Gives the presenters a context and the hosting activity without tying them to a concrete
 * fragment or activity class.
 */
package com.tordabex.profile;

import android.app.Activity;
import android.content.Context;

/**
 * What the profile presenters need of their screen.
 */
public interface ProfileView {

    Context getContext();

    Activity getActivity();
}
