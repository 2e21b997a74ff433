/*
 * Reads the current user's linked-provider data for UserProfileView and performs sign-out. Both
 * entry points first ask FirebaseAuth for a signed-in user and, if there is none, send the hosting
 * ProfileActivity straight to logout. loadUserInfo asks the app's auth manager for the entries of
 * three providers and passes the email or display names to the view, or null when a provider is
 * absent. signOut uses the monitoring and database helpers from AccountMonitorHelper before
 * tearing down the connection and the auth session.
 */
package com.tordabex.profile.userinfo;

import com.tordabex.MainApp;
import com.tordabex.profile.AccountMonitorHelper;
import com.tordabex.profile.ProfileActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;

public class UserProfilePresenter extends AccountMonitorHelper {
    private UserProfileView view;

    public UserProfilePresenter(UserProfileView view) {
        this.view = view;
    }

    public void loadUserInfo() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            ((ProfileActivity) view.getActivity()).logout();
            return;
        }
        // The "firebase" entry supplies the email; if the entry is missing, the view shows its
        // not-specified text.
        UserInfo firebaseUserInfo = MainApp.getInstance().getAuthManager().getProviderInfo("firebase");
        if (firebaseUserInfo != null) {
            view.setEmail(firebaseUserInfo.getEmail());
        } else {
            view.setEmail(null);
        }

        // "facebook.com" and "google.com" are the provider ids Firebase Auth uses for those
        // sign-ins; only their display names are shown.
        UserInfo facebookUserInfo = MainApp.getInstance().getAuthManager().getProviderInfo("facebook.com");

        if (facebookUserInfo != null) {
            view.setFacebookName(facebookUserInfo.getDisplayName());
        } else {
            view.setFacebookName(null);
        }

        UserInfo googleUserInfo = MainApp.getInstance().getAuthManager().getProviderInfo("google.com");

        if (googleUserInfo != null) {
            view.setGoogleName(googleUserInfo.getDisplayName());
        } else {
            view.setGoogleName(null);
        }
    }

    public void signOut() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            ((ProfileActivity) view.getActivity()).logout();
            return;
        }
        stopMonitoring(view.getContext());
        // Clearing caches and signing out happens only if clearing the database succeeds after
        // stopMonitoring; otherwise nothing further runs.
        if (clearDatabase(view.getContext())) {
            // The listener is stopped and the connection dropped before signing out of auth, and
            // the view is told last, once app state is reset.
            MainApp.getInstance().getConnectionRepository().stopListening();
            MainApp.getInstance().clearCurrentConnection();
            MainApp.getInstance().getAuthManager().signOut();
            view.onSignedOut();
        }
    }
}
