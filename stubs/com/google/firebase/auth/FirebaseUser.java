// Stands in for com.google.firebase.auth.FirebaseUser (firebase-auth): an account of the FirebaseAuth stand-in with
// its linked providers; e-mail, password and delete changes need a sign-in within the last 5 minutes, as the service does.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser implements UserInfo {

    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000L;

    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    String email;
    String password;
    boolean emailVerified;
    String verificationCode;
    long lastSignIn;
    // provider id -> the identity it was linked with (the e-mail for "password", the token for the others)
    final Map<String, String> providers = new LinkedHashMap<>();

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getDisplayName() {
        // This always returns null; the real user returns the display name from its profile.
        return null;
    }

    @Override
    public boolean isEmailVerified() {
        return emailVerified;
    }

    // The "firebase" entry (this user) first, then one entry per linked provider.
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        for (Map.Entry<String, String> provider : providers.entrySet()) {
            data.add(new ProviderInfo(provider.getKey(),
                    EmailAuthProvider.PROVIDER_ID.equals(provider.getKey()) ? email : null));
        }
        return data;
    }

    public Task<Void> sendEmailVerification() {
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_MISSING_EMAIL", "The user has no email."));
        }
        verificationCode = UUID.randomUUID().toString();
        auth.sentEmails.add("VERIFY_EMAIL " + email + " " + verificationCode);
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        FirebaseAuthException error = recentLoginError();
        if (error == null) {
            error = auth.checkEmail(newEmail, this);
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        email = newEmail;
        emailVerified = false;
        if (providers.containsKey(EmailAuthProvider.PROVIDER_ID)) {
            providers.put(EmailAuthProvider.PROVIDER_ID, newEmail);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        FirebaseAuthException error = recentLoginError();
        if (error == null) {
            error = FirebaseAuth.checkPassword(newPassword);
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        password = newPassword;
        if (email != null) {
            providers.put(EmailAuthProvider.PROVIDER_ID, email);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseAuthException error = recentLoginError();
        if (error != null) {
            return Tasks.forException(error);
        }
        auth.accounts.remove(this);
        if (auth.getCurrentUser() == this) {
            auth.signOut();
        }
        return Tasks.forResult(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        boolean same = credential.identity != null && (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)
                ? credential.identity.equalsIgnoreCase(email)
                : credential.identity.equals(providers.get(credential.provider)));
        if (!same) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user."));
        }
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)
                && (password == null || !password.equals(credential.password))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        lastSignIn = System.currentTimeMillis();
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (providers.containsKey(credential.provider)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                    "User has already been linked to the given provider."));
        }
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            FirebaseAuthException error = auth.checkEmail(credential.identity, this);
            if (error != null) {
                return Tasks.forException(error);
            }
            email = credential.identity;
            password = credential.password;
        } else if (auth.findByCredential(credential) != null) {
            // This is a plain FirebaseAuthException; the real service raises
            // FirebaseAuthUserCollisionException for a credential that is already in use.
            return Tasks.forException(new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        providers.put(credential.provider, credential.identity);
        return Tasks.forResult(() -> this);
    }

    public Task<AuthResult> unlink(String provider) {
        if (providers.remove(provider) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
                    "User was not linked to an account with the given provider."));
        }
        if (EmailAuthProvider.PROVIDER_ID.equals(provider)) {
            password = null;
        }
        return Tasks.forResult(() -> this);
    }

    private FirebaseAuthException recentLoginError() {
        if (System.currentTimeMillis() - lastSignIn > RECENT_LOGIN_MILLIS) {
            return new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication.");
        }
        return null;
    }

    private static final class ProviderInfo implements UserInfo {

        private final String providerId;
        private final String email;

        ProviderInfo(String providerId, String email) {
            this.providerId = providerId;
            this.email = email;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public boolean isEmailVerified() {
            return false;
        }
    }
}
