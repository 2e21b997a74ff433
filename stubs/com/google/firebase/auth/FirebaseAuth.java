// Stands in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served by any registry): accounts kept in
// memory (e-mail/password and Google/Facebook credentials), the current user, and the e-mails the service would send,
// recorded in sentEmails ("VERIFY_EMAIL <email> <code>", "PASSWORD_RESET <email>"); applyActionCode(code) follows the
// verification link.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    final List<FirebaseUser> accounts = new ArrayList<>();
    public final List<String> sentEmails = new ArrayList<>();
    private FirebaseUser currentUser;

    /**
     * Unlike the real getInstance, this works even if FirebaseApp.initializeApp was never called.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = checkEmail(email, null);
        if (error == null) {
            error = checkPassword(password);
        }
        if (error != null) {
            // Every failure in this stub is a plain FirebaseAuthException, told apart only by its
            // error code; the real service raises subclasses such as
            // FirebaseAuthWeakPasswordException, FirebaseAuthInvalidCredentialsException and
            // FirebaseAuthUserCollisionException.
            return Tasks.forException(error);
        }
        FirebaseUser user = new FirebaseUser(this);
        user.email = email;
        user.password = password;
        user.providers.put(EmailAuthProvider.PROVIDER_ID, email);
        accounts.add(user);
        // The returned task is already complete, whereas the real one finishes only after a
        // network round trip.
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (user.password == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.identity, credential.password);
        }
        FirebaseUser user = findByCredential(credential);
        if (user == null) {
            // A new Google or Facebook account gets no e-mail address here; the real service takes
            // it from the provider's profile.
            user = new FirebaseUser(this);
            user.emailVerified = GoogleAuthProvider.PROVIDER_ID.equals(credential.provider);
            user.providers.put(credential.provider, credential.identity);
            accounts.add(user);
        }
        return signedIn(user);
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (findByEmail(email) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        sentEmails.add("PASSWORD_RESET " + email);
        return Tasks.forResult(null);
    }

    public Task<Void> applyActionCode(String code) {
        for (FirebaseUser user : accounts) {
            if (code != null && code.equals(user.verificationCode)) {
                user.emailVerified = true;
                user.verificationCode = null;
                return Tasks.forResult(null);
            }
        }
        return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_ACTION_CODE",
                "The action code is invalid."));
    }

    Task<AuthResult> signedIn(FirebaseUser user) {
        user.lastSignIn = System.currentTimeMillis();
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    FirebaseUser findByCredential(AuthCredential credential) {
        for (FirebaseUser user : accounts) {
            String identity = user.providers.get(credential.provider);
            if (identity != null && identity.equals(credential.identity)) {
                return user;
            }
        }
        return null;
    }

    FirebaseAuthException checkEmail(String email, FirebaseUser self) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        FirebaseUser owner = findByEmail(email);
        if (owner != null && owner != self) {
            return new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        return null;
    }

    static FirebaseAuthException checkPassword(String password) {
        if (password == null || password.length() < 6) {
            return new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid.");
        }
        return null;
    }
}
