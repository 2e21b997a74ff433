/*
 * Robolectric tests that drive the authorization screens the way a user would and check the
 * results in FirebaseAuth, Firestore, shared preferences and the started activities. Each test
 * begins from TestSupport.cleanInstall and a signed-out user. It moves through the UI with click
 * and type helpers that run pending main-looper work after each tap. The tests check the sign-up,
 * verification and sign-in path that ends in a connection sync across a rotation, the rejection of
 * bad input, the Facebook and Google sign-in starts, and where the splash sends each kind of user,
 * including when it is left early or rotated.
 */
package com.tordabex.authorization;

import static com.tordabex.TestSupport.idle;
import static com.tordabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tordabex.MainActivity;
import com.tordabex.TestSupport;
import com.tordabex.authorization.signin.SignInFragment;
import com.tordabex.authorization.signup.SignUpFragment;
import com.tordabex.connection.ConnectionConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/** Sign up, verify, sign in, sync local connections; sign-in rules and provider paths. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {

    /**
     * FirebaseAuth.getInstance returns one shared instance, so its signed-in user and its
     * sentEmails list carry over between tests unless the test signs out.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void signedOut() throws Exception {
        // Must come first so that database and preference singletons left by an earlier test in
        // the same JVM are dropped before any screen starts.
        TestSupport.cleanInstall();
        auth.signOut();
    }

    @Test
    public void signUpVerifySignInAndSyncLocalConnections() throws Exception {
        // Added before the app starts, so that after sign-in the presenter has a local connection
        // to offer for sync; its random UUID title becomes the Firestore document id checked at
        // the end.
        ConnectionConfig local = TestSupport.addConnection("shop.example", "Shop");
        String email = "user" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        FragmentActivity host = TestSupport.startAtSignIn();

        // Sign up: the account is created and the activation e-mail sent.
        click(signIn(host), R.id.signUpButton);
        Fragment signUp = front(host);
        assertTrue(signUp instanceof SignUpFragment);
        type(signUp, R.id.emailEditText, email);
        type(signUp, R.id.passwordEditText, "secret1");
        type(signUp, R.id.confirmPasswordEditText, "secret1");
        click(signUp, R.id.signUpButton);
        // The code needed by applyActionCode is the text after the last space of the recorded
        // message.
        String verify = lastEmail("VERIFY_EMAIL " + email);
        assertNotNull(verify);
        // Taken right after the sign-up click, this is the confirmation dialog; its positive
        // button returns to sign-in, which signIn(host) then asserts.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirmation).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        // Back on sign-in: an unconfirmed e-mail is refused with a message.
        Fragment signIn = signIn(host);
        type(signIn, R.id.emailEditText, email);
        type(signIn, R.id.passwordEditText, "secret1");
        click(signIn, R.id.signInButton);
        // The message comes as a snackbar; the dialog opened at the same time is dismissed without
        // being answered, so no new activation e-mail is requested.
        assertEquals(string(R.string.email_is_not_confirmed), snackbar(host));
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        // The user follows the link in the e-mail, then signs in; the local store is offered for sync.
        assertTrue(auth.applyActionCode(verify.substring(verify.lastIndexOf(' ') + 1)).isSuccessful());
        click(signIn, R.id.signInButton);
        // Polls the sign-in fragment's child fragment manager, where openConnections shows the
        // dialog.
        DialogFragment sync = waitForSyncDialog(signIn);
        FirebaseUser user = auth.getCurrentUser();
        assertEquals(email, user.getEmail());
        // Back leaves the question open: only its buttons answer it.
        sync.getDialog().onBackPressed();
        idle();
        assertTrue(sync.getDialog().isShowing());
        // The phone turns with the question open: Sync on the new screen still saves the store.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(host), "controller");
        controller.recreate();
        idle();
        FragmentActivity turned = (FragmentActivity) controller.get();
        // The rebuilt host holds a new SignInFragment, so the old reference is not reused; Sync
        // works only because onAttachFragment set the dismiss listener on the restored dialog
        // again.
        waitForSyncDialog(signIn(turned)).getView().findViewById(R.id.syncBtn).performClick();

        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        // The one-element array lets the lambda keep the last snapshot, so the assertions below
        // read the document that finally existed at users/uid/connections/title.
        assertTrue(waitFor(() -> (doc[0] = FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .collection("connections").document(local.title).get().getResult()).exists()));
        assertEquals("Shop", doc[0].getString("connectionName"));
        assertTrue(FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().getResult().exists());
        // Dismissing the dialog opens the main activity through onSyncDialogDismissed;
        // startedClass only peeks, so the call below sees the same start.
        assertTrue(waitFor(() -> startedClass(turned) != null));
        assertEquals(MainActivity.class.getName(), startedClass(turned));
    }

    @Test
    public void signInAndSignUpRefuseBadInputAndKeepTheFormUsable() throws Exception {
        FragmentActivity host = TestSupport.startAtSignIn();
        Fragment signIn = signIn(host);

        // With both fields empty the e-mail is checked first, so its message is the one shown.
        click(signIn, R.id.signInButton);
        assertEquals(string(R.string.email_is_empty), text(signIn, R.id.emailErrorTextView));

        String email = "known" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // Creating an account also signs it in, so the next line signs out before the form is
        // tried.
        auth.createUserWithEmailAndPassword(email, "secret1");
        auth.signOut();
        type(signIn, R.id.emailEditText, email);
        type(signIn, R.id.passwordEditText, "wrong-one");
        click(signIn, R.id.signInButton);
        assertEquals(string(R.string.error_wrong_password), snackbar(host));
        assertNull(auth.getCurrentUser());
        Button button = signIn.getView().findViewById(R.id.signInButton);
        // A failed attempt must leave the button enabled and its label back to sign_in, or the
        // user could not retry.
        assertTrue(button.isEnabled());
        assertEquals(string(R.string.sign_in), button.getText().toString());

        // Sign-up: a confirmation that differs creates nothing; an e-mail in use is refused by the service.
        click(signIn, R.id.signUpButton);
        Fragment signUp = front(host);
        type(signUp, R.id.emailEditText, email);
        type(signUp, R.id.passwordEditText, "secret1");
        type(signUp, R.id.confirmPasswordEditText, "secret2");
        click(signUp, R.id.signUpButton);
        // A different confirmation is caught before any request is made, shown under the confirm
        // field.
        assertEquals(string(R.string.not_same_with_password), text(signUp, R.id.confirmPasswordErrorTextView));
        type(signUp, R.id.confirmPasswordEditText, "secret1");
        click(signUp, R.id.signUpButton);
        // With matching passwords the request is sent and the service refuses the address already
        // registered above.
        assertEquals(string(R.string.error_email_already_in_use), snackbar(host));
        assertNull(auth.getCurrentUser());
        assertTrue(signUp.getView().findViewById(R.id.signUpButton).isEnabled());
    }

    @Test
    public void providersStartTheirSignInAndAGoogleUserWhoCancelsTheSyncKeepsTheAccount() throws Exception {
        // A local connection is present so that the Google user is offered a sync they can cancel.
        TestSupport.addConnection("shop.example", "Shop");
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FragmentActivity host = TestSupport.startAtSignIn();
        Fragment signIn = signIn(host);

        click(signIn, R.id.facebookButton);
        // getNextStartedActivityForResult removes the recorded start, so the Google check below
        // sees only its own start.
        ShadowActivity.IntentForResult facebook = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(facebook);
        assertTrue(facebook.intent.getComponent().getClassName().startsWith("com.facebook"));

        // Google sign-in reaches Google's sign-in screen; its answer signs the user in.
        click(signIn, R.id.googleButton);
        ShadowActivity.IntentForResult google = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(google);
        assertTrue(google.intent.getComponent().getClassName().startsWith("com.google.android.gms.auth.api.signin"));
        String token = "google-" + UUID.randomUUID();
        // Delivers the answer for the recorded Google start; it reaches
        // SignInFragment.onActivityResult and goes on to the presenter's Google handling.
        shadowOf(host).receiveResult(google.intent, Activity.RESULT_OK, googleAnswer(token));
        DialogFragment sync = waitForSyncDialog(signIn);
        String uid = auth.getCurrentUser().getUid();

        // Cancel ends the Google session (which needs Play services, absent here) and must keep the account.
        sync.getView().findViewById(R.id.cancelBtn).performClick();
        idle();
        // Signing in again with the same token must return the same uid, which shows that Cancel
        // left the account in place.
        auth.signOut();
        assertEquals(uid, auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null))
                .getResult().getUser().getUid());
        // Nothing was synced, so the user's connections collection stays empty.
        assertTrue(FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("connections").get().getResult().isEmpty());
    }

    @Test
    public void splashSendsAnonymousAndVerifiedUsersStraightOnAndOthersToSignIn() throws Exception {
        FragmentActivity host = TestSupport.startAtSignIn();
        // Continuing without an account must both start the main activity and store the anonymous
        // flag in the user_profile preferences.
        click(signIn(host), R.id.anonymousButton);
        assertEquals(MainActivity.class.getName(), startedClass(host));
        SharedPreferences profile = RuntimeEnvironment.getApplication().getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        assertTrue(profile.getBoolean("is_user_anonymously", false));
        Intent launch = host.getPackageManager().getLaunchIntentForPackage(host.getPackageName());
        // With the flag stored, a fresh start of the launcher goes straight to the main activity.
        assertEquals(MainActivity.class.getName(), routeOfStart(launch));

        // Signed out of the anonymous mode: a verified user goes on, an unverified one is signed out to sign-in.
        profile.edit().putBoolean("is_user_anonymously", false).commit();
        String email = "splash" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // The new account is signed in but not verified; the splash must sign it out and show the
        // sign-in screen.
        auth.createUserWithEmailAndPassword(email, "secret1");
        assertEquals(SignInFragment.class.getName(), routeOfStart(launch));
        assertNull(auth.getCurrentUser());
        // Verifying the account changes the route: the same start now goes to the main activity
        // and keeps the user signed in.
        auth.signInWithEmailAndPassword(email, "secret1").getResult().getUser().sendEmailVerification();
        String link = lastEmail("VERIFY_EMAIL " + email);
        auth.applyActionCode(link.substring(link.lastIndexOf(' ') + 1));
        assertEquals(MainActivity.class.getName(), routeOfStart(launch));
        assertEquals(email, auth.getCurrentUser().getEmail());
    }

    @Test
    public void splashLeftBeforeItsCheckEndsRoutesNowhereAndItsDialogOutlivesARotation() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Backed out within the splash's second: its late result opens nothing and crashes nothing.
        ActivityController<AuthorizationActivity> left = Robolectric.buildActivity(AuthorizationActivity.class, launch).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The condition is never true, so this always waits the full 1500 ms times four, about 6
        // s, long enough for a late result to arrive.
        waitFor(() -> false, 1500);
        assertNull(startedClass(left.get()));

        // An anonymous user turns the phone while the dialog shows; skip still opens the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                .edit().putBoolean("is_user_anonymously", true).commit();
        ActivityController<AuthorizationActivity> turned = Robolectric.buildActivity(AuthorizationActivity.class, launch).setup();
        assertTrue(waitFor(() -> TestSupport.newLogicDialog(turned.get()) != null));
        // After recreation newLogicDialog looks the dialog up in the new activity's splash
        // fragment, so Skip acts on the restored instance.
        turned.recreate();
        idle();
        TestSupport.newLogicDialog(turned.get()).getDialog().findViewById(R.id.skipBtn).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), startedClass(turned.get()));
        // Destroying the activity stops this splash from routing again during later tests in the
        // same JVM.
        turned.pause().stop().destroy();
    }

    /** Starts the app again and returns where the splash routed: the activity started, or the sign-in screen. */
    private static String routeOfStart(Intent launch) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started activities are recorded app-wide: forget the earlier ones
        }
        // startedClass then sees only the start that this splash triggers, because earlier starts
        // have just been drained.
        FragmentActivity next = (FragmentActivity) TestSupport.start(launch);
        // Either outcome ends the wait: a started activity, or the sign-in fragment shown in the
        // container.
        assertTrue(waitFor(() -> startedClass(next) != null || front(next) instanceof SignInFragment));
        // A started activity takes precedence, so a route to the main activity is reported even if
        // sign-in also appeared.
        String route = startedClass(next) != null ? startedClass(next) : front(next).getClass().getName();
        waitFor(() -> false, 1500); // the splash may route a second time; let that pass too
        return route;
    }

    private static Intent googleAnswer(String token) throws Exception {
        // GoogleSignInAccount.zaa builds the account from this JSON; tokenId carries the given
        // token, which the test reuses later as the Google credential.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"" + token
                + "\",\"email\":\"g1@gmail.com\",\"displayName\":\"G One\",\"expirationTime\":\"9999999999\","
                + "\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g1\"}");
        // The answer carries the account and a success status as extras of an otherwise empty
        // intent, for GoogleSignIn.getSignedInAccountFromIntent to read.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    private static DialogFragment waitForSyncDialog(Fragment signIn) {
        // The tag must match the one openConnections passes when it shows the dialog.
        assertTrue("no sync dialog", waitFor(() -> signIn.getChildFragmentManager()
                .findFragmentByTag("dialog_ask_async_connection") != null));
        return (DialogFragment) signIn.getChildFragmentManager().findFragmentByTag("dialog_ask_async_connection");
    }

    private String lastEmail(String prefix) {
        // Scans from the newest message backwards, so when a message was sent twice the latest
        // matching one is returned, or null if none matches.
        for (int i = auth.sentEmails.size() - 1; i >= 0; i--) {
            if (auth.sentEmails.get(i).startsWith(prefix)) {
                return auth.sentEmails.get(i);
            }
        }
        return null;
    }

    private static String startedClass(Activity activity) {
        // Peeking leaves the start recorded, so repeated calls within one test keep returning the
        // same class.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Fragment front(FragmentActivity host) {
        // The container holds the auth screen currently in front: the splash, sign-in or sign-up.
        return host.getSupportFragmentManager().findFragmentById(R.id.authorization_container);
    }

    private static Fragment signIn(FragmentActivity host) {
        Fragment fragment = front(host);
        // The failure message is the fragment's toString, so a failing test shows which screen was
        // in front instead.
        assertTrue(String.valueOf(fragment), fragment instanceof SignInFragment);
        return fragment;
    }

    private static void type(Fragment fragment, int id, String value) {
        ((TextView) fragment.getView().findViewById(id)).setText(value);
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Idling runs the work that the click posted, so assertions right after click see its
        // effects.
        idle();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        // Looks up the text view of the snackbar currently shown; null means no snackbar is
        // showing.
        TextView view = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
