/*
 * Drives the sign-in screen for email and password, Facebook, Google and anonymous entry. Each
 * provider path first dims the screen, disables inputs and shows its own loading state on the
 * SignInView, then waits on a Firebase or provider task. A failure restores the controls and shows
 * a message chosen by ErrorMessageResolver. A success goes through checkUserProfile, which reads
 * the user's stored profile and then either records two stamps in the "user_profile" preferences
 * or runs a credential sync first. It then opens the connections list or the main screen,
 * depending on whether any local stores exist.
 */
package com.tordabex.authorization.signin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.common.ErrorMessageResolver;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.database.StoreDao;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

import java.util.Arrays;
import java.util.List;

public class SignInPresenter {

    /**
     * The screen this presenter drives; every result, loading flag and error goes back through it,
     * and its context supplies strings and the local database.
     */
    SignInView view;
    /**
     * Firebase instance used for email sign-in and for reading the signed-in user right after it.
     */
    private FirebaseAuth auth;

    SignInPresenter(SignInView view) {
        this.auth = FirebaseAuth.getInstance();
        this.view = view;
    }

    /**
     * Reads every locally saved store on each call, with no caching; an empty list is what sends
     * the user to the main screen instead of the connections chooser.
     */
    private List<ConnectionConfig> fetchConnections() {
        StoreDao dao = new StoreDao(view.getContext());
        return dao.getAllStores();
    }

    public void signInWithFacebook() {
        Timber.i("Sign in with facebook");
        // Loading shows on the Facebook button, and tintForState(..., false) dims the screen with
        // that button passed as the excepted view.
        view.setFacebookLoading(true);
        view.tintForState(view.getFacebookButton(), false);
        // Facebook setup runs before the login request and before its callback manager is read
        // below.
        MainApp.getInstance().getAuthManager().initFacebook();
        LoginManager.getInstance().logInWithReadPermissions(view.getFragment(), Arrays.asList("public_profile"));
        // The login result is delivered through the app's shared callback manager to a
        // FacebookLoginCallback holding this presenter.
        LoginManager.getInstance().registerCallback(MainApp.getInstance().getAuthManager().getCallbackManager(), new FacebookLoginCallback(this));
    }

    public void signInWithGoogle() {
        Timber.i("Sign in with google");
        view.setGoogleLoading(true);
        view.setInputsEnabled(false);
        view.tintForState(view.getGoogleButton(), false);
        // Google sign-in is initialised with the view's context before the client that builds the
        // sign-in intent is requested.
        MainApp.getInstance().getAuthManager().initGoogleSignIn(view.getContext());
        Intent signInIntent = MainApp.getInstance().getAuthManager().getGoogleSignInClient(view.getActivity()).getSignInIntent();
        // The picker is started with request code 1000, which the view receives as rcSignInGoogle.
        view.startSignInIntent(signInIntent, 1000);
    }

    public void signInWithEmail() {
        Timber.i("Sign in with email and password");
        // Controls are disabled and dimmed before the fields are read, so a rejected field must
        // undo all three steps, as done just below.
        view.setInputsEnabled(false);
        view.tintForState(view.getEmailButton(), false);
        view.setEmailLoading(true);
        String email = view.getEmail();
        String password = view.getPassword();
        // A null email or password ends the attempt without contacting Firebase.
        if (email == null || password == null) {
            view.setEmailLoading(false);
            view.setInputsEnabled(true);
            view.tintForState(view.getEmailButton(), true);
            return;
        }

        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    // The listener runs once the Firebase task completes, whether it succeeded or
                    // failed.
                    if (task.isSuccessful()) {
                        FirebaseUser user = auth.getCurrentUser();
                        // FirebaseUser is passed as its UserInfo interface. When needsSignIn
                        // reports true, the unconfirmed-email message is shown, onAuthSucceeded is
                        // called and the controls come back; otherwise the flow continues to the
                        // profile check with pending action 21.
                        if (MainApp.getInstance().getAuthManager().needsSignIn((UserInfo) user)) {
                            view.showError(view.getContext().getString(R.string.email_is_not_confirmed));
                            view.onAuthSucceeded();
                            view.setInputsEnabled(true);
                            view.setEmailLoading(false);
                            view.tintForState(view.getEmailButton(), true);
                        } else {
                            checkUserProfile(task.getResult().getUser().getUid(), 21);
                        }
                    } else {
                        // The exception may be null; it is logged only when present but is always
                        // passed to ErrorMessageResolver, which picks the message resource.
                        Exception e = task.getException();
                        if (e != null) {
                            Timber.e(e);
                        }
                        view.showError(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
                        view.setEmailLoading(false);
                        view.setInputsEnabled(true);
                        view.tintForState(view.getEmailButton(), true);
                    }
                });
    }

    /**
     * Exchanges a Facebook access token for a Firebase sign-in through the auth manager. A user
     * for whom needsSignIn is true gets the controls restored and onAuthSucceeded, without the
     * profile check; any other user continues with pending action 23. On failure the Facebook
     * controls are restored and the task's exception becomes the shown message.
     */
    void handleFacebookToken(AccessToken token) {
        Timber.i("Handle Facebook assess token");
        MainApp.getInstance().getAuthManager().signInWithFacebook(token).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult().getUser();
                if (MainApp.getInstance().getAuthManager().needsSignIn((UserInfo) user)) {
                    view.setInputsEnabled(true);
                    view.setFacebookLoading(false);
                    view.tintForState(view.getFacebookButton(), true);
                    view.onAuthSucceeded();
                } else {
                    checkUserProfile(task.getResult().getUser().getUid(), 23);
                }

            } else {
                view.setInputsEnabled(true);
                view.setFacebookLoading(false);
                view.tintForState(view.getFacebookButton(), true);
                view.showError(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(task.getException())));
            }
        });
    }

    /**
     * Turns the Google picker's task into a Firebase sign-in. Three outcomes return to the screen
     * with the Google controls restored: a Google error, which getResult raises as ApiException
     * and the catch below handles; a null account, shown as account not found; and a failed
     * Firebase sign-in. A successful Firebase sign-in goes straight to the profile check with
     * pending action 22, without the needsSignIn test used by the other paths.
     */
    void handleGoogleSignIn(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                MainApp.getInstance().getAuthManager().signInWithGoogle(account)
                        .addOnCompleteListener(t -> {
                            if (t.isSuccessful()) {
                                checkUserProfile(t.getResult().getUser().getUid(), 22);
                            } else {
                                Exception e = t.getException();
                                if (e != null) {
                                    Timber.e("Problem in google sign in: " + e);
                                }
                                view.showError(view.getActivity().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
                                view.setGoogleLoading(false);
                                view.setInputsEnabled(true);
                                view.tintForState(view.getGoogleButton(), true);
                            }
                        });

            } else {
                Timber.w("Google signIn account == null");
                view.setGoogleLoading(false);
                view.setInputsEnabled(true);
                view.tintForState(view.getGoogleButton(), true);
                view.showError(view.getContext().getString(R.string.google_account_not_found));

            }
        } catch (ApiException e) {
            Timber.e(e);
            view.showError(view.getActivity().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
            view.setGoogleLoading(false);
            view.setInputsEnabled(true);
            view.tintForState(view.getGoogleButton(), true);
        }
    }

    /**
     * Enters the app without any Firebase call: the anonymous flag is written to preferences and
     * the main screen is shown at once. Controls are disabled and dimmed, and nothing here
     * restores them.
     */
    public void signInAnonymously() {
        Timber.i("Sign in without authorize");
        view.setInputsEnabled(false);
        view.tintForState(view.getAnonymousButton(), false);
        // Stored as is_user_anonymously in the same "user_profile" preferences that
        // checkUserProfile writes to.
        saveAnonymousState(true);
        view.showMainScreen();
    }

    /**
     * Sends a verification email to the signed-in Firebase user. The whole screen is dimmed with
     * null as the excepted view, and it is restored on either outcome. On success the confirmation
     * is shown and the user is signed out, so getCurrentUser returns null afterwards. With no
     * current user, no request is made.
     */
    void refreshCurrentUser() {
        view.tintForState(null, false);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            MainApp.getInstance().getAuthManager().sendEmailVerification(user)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            view.tintForState(null, true);
                            view.showEmailConfirmation();
                            MainApp.getInstance().getAuthManager().signOut();
                        } else {
                            view.tintForState(null, true);
                            view.showError(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(task.getException())));
                        }
                    });
        }
    }

    /**
     * Runs the repository's changeCredentials for this user on the io scheduler and handles the
     * outcome on the main thread, where the view may be touched. The Disposable returned by
     * subscribe is not kept, which is the lint check suppressed here. On completion it routes the
     * same way checkUserProfile does. On error every loading indicator is cleared, because all
     * three provider paths reach this method.
     */
    @SuppressLint("CheckResult")
    private void syncUserConnections(@NonNull String userId, int pendingAction) {
        MainApp.getInstance().getUserRepository()
                .changeCredentials(userId, MainApp.getInstance().getBaseContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Stores are read only after changeCredentials has completed, not before the
                    // call.
                    List<ConnectionConfig> configs = fetchConnections();
                    if (!configs.isEmpty()) {
                        view.openConnections(pendingAction, configs);
                    } else {
                        view.showMainScreen();
                    }
                }, error -> {
                    Timber.e(error);
                    view.showError(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(error)));
                    view.setEmailLoading(false);
                    view.setFacebookLoading(false);
                    view.setGoogleLoading(false);
                    view.setInputsEnabled(true);
                    view.tintForState(null, true);
                });

    }

    /**
     * Decides where a signed-in user goes next. A successful fetch of an existing profile document
     * copies its changePasswordStamp and changeEmailStamp into preferences and routes by local
     * stores. A missing document goes through syncUserConnections first. A failed fetch signs the
     * user out and restores every control. pendingAction (21, 22 or 23 from the callers) is passed
     * unchanged to openConnections, directly or through syncUserConnections.
     */
    private void checkUserProfile(String userId, int pendingAction) {
        MainApp.getInstance()
                .getUserRepository()
                .fetchUser(userId)
                .addOnCompleteListener(
                        task -> {
                            if (task.isSuccessful()) {
                                final DocumentSnapshot document = task.getResult();
                                final boolean imported = document.exists();
                                if (imported) {
                                    SharedPreferences.Editor editor = MainApp.getInstance()
                                            .getApplicationContext()
                                            .getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                                            .edit();
                                    // getString returns null for an absent field, and putting a
                                    // null string removes the key, so a profile without a stamp
                                    // clears any stored one.
                                    editor.putString("change_password_state", document.getString("changePasswordStamp"));
                                    editor.putString("change_email_state", document.getString("changeEmailStamp"));
                                    // apply writes to disk in the background; later reads of these
                                    // preferences in this process see the new values at once.
                                    editor.apply();
                                    List<ConnectionConfig> configs = fetchConnections();

                                    if (!configs.isEmpty()) {
                                        view.openConnections(pendingAction, configs);
                                    } else {
                                        view.showMainScreen();
                                    }

                                } else {
                                    syncUserConnections(userId, pendingAction);

                                }

                            } else {
                                // Sign-out happens before the controls are restored, so the screen
                                // comes back with no Firebase user signed in.
                                MainApp.getInstance().getAuthManager().signOut();
                                view.setInputsEnabled(true);
                                view.tintForState(null, true);
                                view.setEmailLoading(false);
                                view.setFacebookLoading(false);
                                view.setGoogleLoading(false);
                                view.showError(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(task.getException())));
                            }
                        });
    }

    /**
     * Writes the anonymous flag with apply, so reads in this process see it immediately, before
     * the disk write finishes.
     */
    private void saveAnonymousState(boolean anonymously) {
        SharedPreferences.Editor editor = MainApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("is_user_anonymously", anonymously);
        editor.apply();
    }


}
