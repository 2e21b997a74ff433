/*
 * Decides where the splash screen leads. It zips a one-second timer with a background check of the
 * stored anonymous flag and the current Firebase user, then delivers the boolean result to the
 * view on the main thread. True means the user may go to the main screen. The only state is the
 * view and the Disposable that cancelAuthCheck uses to drop a pending result.
 */
package com.tordabex.authorization.splash;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.tordabex.MainApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.concurrent.TimeUnit;

public class SplashPresenter {

    private SplashView view;

    private Disposable authCheck;

    public SplashPresenter(SplashView view) {
        this.view = view;
    }

    /**
     * Defaults to true, so the dialog appears until NewLogicDialogFragment stores false under the
     * same key.
     */
    private boolean isNewLogicEnabled() {
        return MainApp.getInstance().getApplicationContext().getSharedPreferences("new_logic_preference", Context.MODE_PRIVATE)
                .getBoolean("show_new_logic_preference", true);
    }

    public void checkAuthState() {
        // zip waits for both sources, so a check that takes 300 ms still reports at 1000 ms and
        // one that takes 1500 ms reports at 1500 ms; SecondArgumentBiFunction discards the timer's
        // value.
        authCheck = Single.zip(Single.timer(1000L, TimeUnit.MILLISECONDS),
                Single.fromCallable(() -> {
            boolean isAnonymously = MainApp.getInstance().getApplicationContext().getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                    .getBoolean("is_user_anonymously", false);
            // An anonymous user is allowed on without any Firebase lookup.
            if(isAnonymously) return true;

            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null && !MainApp.getInstance().getAuthManager().needsSignIn((UserInfo) firebaseUser)) {
                return true;
            }

            // Reached when there is no current user or the auth manager says sign-in is needed;
            // the session is cleared and false routes to the sign-in screen.
            MainApp.getInstance().getAuthManager().clearSession();
            return false;

        }),
               SecondArgumentBiFunction.instance
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (isNewLogicEnabled()) {
                view.showNewLogicDialog(result);
            } else {
                view.openNextScreen(result);
            }
        }, e -> {
            // Any error in the chain skips the dialog and goes to the sign-in screen.
            view.openNextScreen(false);
        });
    }

    /**
     * Drops a pending result once the view is gone, so it never reaches a detached fragment.
     */
    public void cancelAuthCheck() {
        if (authCheck != null) {
            authCheck.dispose();
        }
    }
}
