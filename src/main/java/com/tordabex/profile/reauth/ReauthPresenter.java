/*
 * Runs three reauthentication flows against the current user through the app's auth manager: email
 * and password, Google, and Facebook. Each flow disables the inputs and sets its own button's
 * label to in progress before starting. Every failure re-enables the inputs and restores that
 * button's label and tint, and success calls onSignInSuccess and then dismiss. Google and Facebook
 * each run in two steps: the start here, and a result handler called later from the fragment's
 * onActivityResult or from FacebookLoginCallback. Completion listeners return early when the view
 * has no context.
 */
package com.tordabex.profile.reauth;

import android.content.Intent;

import com.tordabex.MainApp;
import com.tordabex.common.ErrorMessageResolver;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import timber.log.Timber;

import java.util.Arrays;

public class ReauthPresenter {

    /**
     * Package-visible so FacebookLoginCallback can update the same view.
     */
    ReauthView view;

    ReauthPresenter(ReauthView view) {
        this.view = view;
    }

    public void signInWithEmail() {
        // The UI switches to in-progress before validation, so each early return below has to undo
        // all three steps.
        view.setInputsEnabled(false);
        view.setSignInInProgress(true);
        view.applyTextAndTint(view.getSignInButton(),false);

        // Both getters always run, so the email and password fields can show their errors
        // together.
        String email = view.getEmail();
        String password = view.getPassword();

        if (email == null || password == null) {
            view.setSignInInProgress(false);
            view.applyTextAndTint(view.getSignInButton(),true);
            view.setInputsEnabled(true);
            return;
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in Firebase user there is nothing to reauthenticate; the UI is restored
        // without any message.
        if (user == null) {
            view.setSignInInProgress(false);
            view.applyTextAndTint(view.getSignInButton(),true);
            view.setInputsEnabled(true);
            return;
        }

        MainApp.getInstance().getAuthManager().reauthenticateWithEmail(user, email, password)
                .addOnCompleteListener(task -> {
                    // A null context means the fragment is no longer attached, so the result is
                    // dropped and no view method is called.
                    if (view.getContext() == null) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        view.onSignInSuccess();
                        view.dismiss();
                    } else {
                        view.setInputsEnabled(true);
                        view.setSignInInProgress(false);
                        view.applyTextAndTint(view.getSignInButton(),true);
                        Exception exception = task.getException();
                        if (exception != null) {
                            Timber.e(exception);
                        }
                        // Also called when the exception is null, leaving the resolver to pick the
                        // message for that case.
                        int errorStringRes = ErrorMessageResolver.INSTANCE.errorStringRes(exception);
                        view.showError(view.getContext().getString(errorStringRes));
                    }
                });
    }

    public void signInWithGoogle() {
        view.setGoogleInProgress(true);
        view.setInputsEnabled(false);

        // The Google client is set up again on every tap before its intent is built; 1000 must
        // match the code the fragment checks in onActivityResult.
        MainApp.getInstance().getAuthManager().initGoogleSignIn(view.getContext());
        GoogleSignInClient signInClient = MainApp.getInstance().getAuthManager()
                .getGoogleSignInClient(view.getActivity());
        Intent signInIntent = signInClient.getSignInIntent();
        view.launchIntentForResult(signInIntent, 1000);
    }

    public void signInWithFacebook() {
        Timber.i("Sign in with facebook");
        view.setInputsEnabled(false);
        view.setFacebookInProgress(true);
        view.applyTextAndTint(view.getFacebookButton(),false);

        MainApp.getInstance().getAuthManager().initFacebook();
        // The login result arrives later through the fragment's onActivityResult and the callback
        // manager, so a callback registered right after starting login still receives it.
        LoginManager.getInstance().logInWithReadPermissions(view.asFragment(), Arrays.asList("public_profile"));
        LoginManager.getInstance().registerCallback(MainApp.getInstance().getAuthManager().getCallbackManager(),
                new FacebookLoginCallback(this));
    }

    public void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // A failed Google sign-in surfaces here as the ApiException caught below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                MainApp.getInstance().getAuthManager().reauthenticateWithGoogle(account)
                        .addOnCompleteListener(task -> {
                            if (view.getContext() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                view.onSignInSuccess();
                                view.dismiss();
                            } else {
                                view.setInputsEnabled(true);
                                view.setGoogleInProgress(false);
                                view.applyTextAndTint(view.getGoogleButton(),true);
                                Exception exception = task.getException();
                                if (exception != null) {
                                    Timber.e(exception);
                                }
                                int errorStringRes = ErrorMessageResolver.INSTANCE.errorStringRes(exception);
                                view.showError(view.getContext().getString(errorStringRes));
                            }
                        });
            } else {
                Timber.w("Google signIn account == null");
                view.setInputsEnabled(true);
                view.setGoogleInProgress(false);
                view.applyTextAndTint(view.getGoogleButton(),true);
            }
        } catch (ApiException e) {
            // Only logged here: unlike a failed reauthentication, this path shows no message to
            // the user.
            Timber.e(e);
            view.setInputsEnabled(true);
            view.setGoogleInProgress(false);
            view.applyTextAndTint(view.getGoogleButton(),true);
        }
    }

    /**
     * Called from FacebookLoginCallback.onSuccess once Facebook has returned a token.
     */
    void handleFacebookToken(AccessToken token) {
        Timber.i("Handle Facebook assess token" + token);
        MainApp.getInstance().getAuthManager().reauthenticateWithFacebook(token)
                .addOnCompleteListener(task -> {
                    if (view.getContext() == null) {
                        return;
                    }
                    // Inputs are re-enabled before the outcome is checked, so this covers both the
                    // success and the failure path.
                    view.setInputsEnabled(true);
                    if (task.isSuccessful()) {
                        view.onSignInSuccess();
                        view.dismiss();
                    } else {
                        Exception exception = task.getException();

                        view.applyTextAndTint(view.getFacebookButton(),true);

                        if (exception != null) {
                            Timber.e(exception);
                        }
                        view.setFacebookInProgress(false);
                        int errorStringRes = ErrorMessageResolver.INSTANCE.errorStringRes(exception);
                        view.showError(view.getContext().getString(errorStringRes));
                    }
                });
    }
}
