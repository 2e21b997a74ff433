/*
 * Single-container activity: every auth screen is a fragment swapped into authorization_container,
 * and the fragments call back into it to change screen, show a snackbar, go back or leave for the
 * main activity.
 */
package com.tordabex.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainActivity;
import com.tordabex.authorization.signin.SignInFragment;
import com.tordabex.authorization.splash.SplashFragment;

/**
 * Hosts the splash, sign-in and sign-up screens. Opened from a sign-out with the extra
 * "from_main_activity", it starts at sign-in instead of the splash.
 */
public class AuthorizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, and adding one again would replace it.
        if (savedInstanceState == null) {
            Fragment first = getIntent().getBooleanExtra("from_main_activity", false)
                    ? SignInFragment.newInstance()
                    : SplashFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.authorization_container, first)
                    .commit();
        }
    }

    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this activity, so Back from the main screen does not return to sign-in.
        finish();
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack,
                                int enter, int exit, int popEnter, int popExit) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(R.id.authorization_container, fragment);
        // Without the back-stack entry, Back leaves the activity instead of returning to the
        // replaced screen, and the pop animations never play.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.authorization_container), message, Snackbar.LENGTH_LONG).show();
    }

    public void goBack() {
        // Goes through onBackPressed so a back-stack entry is popped first when there is one.
        onBackPressed();
    }
}
