/*
 * A thin wrapper around Firebase Authentication and the Facebook and Google sign-in libraries.
 * Provider state lives in two fields: the callback manager, created by initFacebook or
 * prepareLinking for the Facebook login flow, and the Google options built by initGoogleSignIn,
 * which getGoogleSignInClient needs. Sign-in, linking and reauthentication turn a provider token
 * into a Firebase credential and return the Firebase Task for the caller to observe. clearSession,
 * or reset, signs out of Firebase and drops both fields, so the init methods must run again before
 * the next social sign-in.
 */
package com.tordabex.user;

import android.app.Activity;
import android.content.Context;

import com.Magento.MobileAssistant.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;

/**
 * The app's sign-in session: Firebase account operations and the Facebook and Google sign-in sessions behind
 * them. Where a job is called under two names, the second calls the first.
 */
public class AuthManager {
    /**
     * Null until initFacebook runs, and null again after clearSession.
     */
    private CallbackManager callbackManager;
    /**
     * Null until initGoogleSignIn runs; getGoogleSignInClient relies on it being built, while
     * signOutGoogle builds it itself when it is missing.
     */
    private GoogleSignInOptions googleSignInOptions;

    /** Creates the callback manager that receives the Facebook login result. */
    public void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
    }

    public void prepareLinking() {
        initFacebook();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /** Google sign-in asks for the e-mail and an ID token, with which Firebase signs in. */
    public void initGoogleSignIn(Context context) {
        // The ID token is requested for the client id in default_web_client_id; signInWithGoogle
        // and reauthenticateWithGoogle pass that token to Firebase.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    public GoogleSignInClient getGoogleSignInClient(Activity activity) {
        return GoogleSignIn.getClient(activity, googleSignInOptions);
    }

    /** True for an e-mail/password account whose e-mail is not confirmed yet. */
    public boolean needsSignIn(UserInfo user) {
        // An account with a verified e-mail never needs sign-in, and neither does a UserInfo that
        // is only a provider entry rather than a FirebaseUser.
        if (user.isEmailVerified() || !(user instanceof FirebaseUser)) {
            return false;
        }
        // Example: an unverified user whose provider list includes the e-mail provider gives true;
        // an unverified user signed in only through Google gives false.
        for (UserInfo info : ((FirebaseUser) user).getProviderData()) {
            if (EmailAuthProvider.PROVIDER_ID.equals(info.getProviderId())) {
                return true;
            }
        }
        return false;
    }

    public Task<AuthResult> signInWithFacebook(AccessToken token) {
        return FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()));
    }

    public Task<AuthResult> signInWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is used; the access token argument is null.
        return FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
    }

    public Task<Void> sendEmailVerification(FirebaseUser user) {
        return user.sendEmailVerification();
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return FirebaseAuth.getInstance().sendPasswordResetEmail(email);
    }

    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Signs out of Firebase and forgets the prepared Facebook and Google sessions. */
    public void clearSession() {
        FirebaseAuth.getInstance().signOut();
        callbackManager = null;
        googleSignInOptions = null;
    }

    public void reset() {
        clearSession();
    }

    /** The current user's entry for a provider ("firebase", "facebook.com", "google.com"), or null. */
    public UserInfo getProviderInfo(String providerId) {
        // With no signed-in user, the result is null without any provider being examined;
        // providerId must be non-null because equals is called on it.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        for (UserInfo info : user.getProviderData()) {
            if (providerId.equals(info.getProviderId())) {
                return info;
            }
        }
        return null;
    }

    public void signOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    public Task<Void> signOutGoogle(Context context) {
        // The options are built on demand, so Google sign-out works even after clearSession or
        // when initGoogleSignIn never ran in this process.
        if (googleSignInOptions == null) {
            initGoogleSignIn(context);
        }
        return GoogleSignIn.getClient(context, googleSignInOptions).signOut();
    }

    public Task<AuthResult> unlinkProvider(FirebaseUser user, String providerId) {
        return user.unlink(providerId);
    }

    public Task<AuthResult> linkCredential(FirebaseUser user, AuthCredential credential) {
        return user.linkWithCredential(credential);
    }

    /** Links the provider's signed-in session to the user; the app links Facebook this way. */
    public Task<AuthResult> linkProvider(FirebaseUser user, String providerId) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Any provider other than Facebook, or a missing current Facebook access token, gives an
        // already failed task instead of a thrown exception, so callers handle both cases in their
        // failure listener.
        if (!FacebookAuthProvider.PROVIDER_ID.equals(providerId) || token == null) {
            return Tasks.forException(new IllegalStateException("No " + providerId + " session to link"));
        }
        // The current Facebook token becomes a Firebase credential and is attached to the given
        // user through linkCredential.
        return linkCredential(user, FacebookAuthProvider.getCredential(token.getToken()));
    }

    public Task<Void> reauthenticateWithEmail(FirebaseUser user, String email, String password) {
        return user.reauthenticate(EmailAuthProvider.getCredential(email, password));
    }

    public Task<Void> reauthenticateWithGoogle(GoogleSignInAccount account) {
        // This reauthenticates the currently signed-in Firebase user, not a user passed in, with
        // the same ID-token credential that signInWithGoogle builds.
        return FirebaseAuth.getInstance().getCurrentUser()
                .reauthenticate(GoogleAuthProvider.getCredential(account.getIdToken(), null));
    }

    public Task<Void> reauthenticateWithFacebook(AccessToken token) {
        return FirebaseAuth.getInstance().getCurrentUser()
                .reauthenticate(FacebookAuthProvider.getCredential(token.getToken()));
    }

    /** Deletes the signed-in account. */
    public Task<Void> deleteUser(Context context) {
        return FirebaseAuth.getInstance().getCurrentUser().delete();
    }
}
