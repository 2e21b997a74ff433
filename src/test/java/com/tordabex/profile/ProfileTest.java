/*
 * Exercises the profile screens for an e-mail account that always signs in through the app's own
 * sign-in screen. Before each test a fresh address is registered on the Firebase auth instance,
 * verified with the action code taken from the last message in its sentEmails list, then signed
 * out, so every test starts signed out with a verified user. The tests drive the drawer, the
 * profile activity and its edit fragment. They check the results on the auth user, on the user's
 * document in the Firestore users collection, and on the change stamps in the user_profile shared
 * preferences.
 */
package com.tordabex.profile;

import static com.tordabex.TestSupport.idle;
import static com.tordabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tordabex.TestSupport;
import com.tordabex.authorization.AuthorizationActivity;
import com.tordabex.profile.account.EditProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;

/** The profile screens, as the drawer opens them for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * One instance shared by setup and tests, so sign-ins made through the app are seen here.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private String email;

    @Before
    public void verifiedAccount() throws Exception {
        TestSupport.cleanInstall();
        auth.signOut();
        // A random 8-character suffix gives each test its own address, so accounts left by earlier
        // tests never clash.
        email = "owner" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        auth.createUserWithEmailAndPassword(email, "secret1");
        auth.getCurrentUser().sendEmailVerification();
        // The verification message is the last sentEmails entry; its action code is the text after
        // its last space.
        String link = auth.sentEmails.get(auth.sentEmails.size() - 1);
        auth.applyActionCode(link.substring(link.lastIndexOf(' ') + 1));
        // Signed out again so the app must sign in by itself.
        auth.signOut();
    }

    @Test
    public void signedInUserChangesEmailThenDeletesTheAccount() throws Exception {
        Activity main = signInThroughTheApp();
        FirebaseUser user = auth.getCurrentUser();
        String uid = user.getUid();

        // Drawer: the profile entry shows for a signed-in user and opens the profile.
        assertEquals(0, main.findViewById(R.id.profile_menu_item).getVisibility());
        // The profile entry must be VISIBLE (value 0) for a signed-in user before it is clicked.
        main.findViewById(R.id.profile_menu_item).performClick();
        ProfileActivity profile = (ProfileActivity) TestSupport.follow(main);
        assertEquals(email, text(profile, R.id.emailTextView));

        menu(profile, R.id.editItem);
        Fragment edit = front(profile);
        assertTrue(edit instanceof EditProfileFragment);
        String newEmail = "new-" + email;
        // The stamp before saving; the wait below needs a different stamp that also equals
        // changeEmailStamp in the user's document.
        String before = prefs().getString("change_email_state", "");
        ((TextView) edit.getView().findViewById(R.id.emailEditText)).setText(newEmail);
        menu(profile, R.id.saveItem);
        DocumentReference userDoc = FirebaseFirestore.getInstance().collection("users").document(uid);
        assertTrue(waitFor(() -> !before.equals(prefs().getString("change_email_state", ""))
                && prefs().getString("change_email_state", "").equals(userDoc.get().getResult().getString("changeEmailStamp"))));
        // The new address shows on the same user object that was read before the change.
        assertEquals(newEmail, user.getEmail());

        profile.findViewById(R.id.deleteAccountView).performClick();
        // Deleting leads to AuthorizationActivity with from_main_activity true; after it the auth
        // user, the users document and sign-in with the new address are all gone.
        assertTrue(waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_main_activity", false));
        assertNull(auth.getCurrentUser());
        assertFalse(userDoc.get().getResult().exists());
        assertFalse(auth.signInWithEmailAndPassword(newEmail, "secret1").isSuccessful());
    }

    @Test
    public void staleSignInAsksToReauthenticateAndForgottenPasswordCanBeRetried() throws Exception {
        ProfileActivity profile = openEditProfile();
        Fragment edit = front(profile);
        // The sign-in dates from ten minutes ago (the Firebase stand-in keeps its time in lastSignIn).
        java.lang.reflect.Field lastSignIn = FirebaseUser.class.getDeclaredField("lastSignIn");
        // The private lastSignIn field is moved back ten minutes by reflection, so the sign-in is
        // old enough that saving a new password asks to re-authenticate.
        lastSignIn.setAccessible(true);
        lastSignIn.setLong(auth.getCurrentUser(), lastSignIn.getLong(auth.getCurrentUser()) - Duration.ofMinutes(10).toMillis());
        ((TextView) edit.getView().findViewById(R.id.newPasswordEditText)).setText("secret2");
        ((TextView) edit.getView().findViewById(R.id.confirmNewPasswordEditText)).setText("secret2");
        menu(profile, R.id.saveItem);
        // child() returns null after 2000 ms without the dialog, which this assertion reports.
        DialogFragment reauth = child(edit, "dialog_re_authorisation");
        assertNotNull("no re-authentication dialog", reauth);

        // A wrong password is refused and the dialog stays.
        ((TextView) reauth.getView().findViewById(R.id.emailEditText)).setText(email);
        ((TextView) reauth.getView().findViewById(R.id.passwordEditText)).setText("nope123");
        reauth.getView().findViewById(R.id.signInButton).performClick();
        idle();
        // After a wrong password the dialog stays added and its button is enabled again, ready for
        // another try.
        assertTrue(reauth.isAdded());
        assertTrue(reauth.getView().findViewById(R.id.signInButton).isEnabled());

        // Forgot password: an unknown address fails, the corrected one gets the reset e-mail.
        reauth.getView().findViewById(R.id.forgotPasswordTextView).performClick();
        idle();
        DialogFragment reset = child(edit, "restore_password_dialog");
        assertNotNull("no reset-password dialog", reset);
        TextView resetEmail = reset.getView().findViewById(R.id.emailEditText);
        resetEmail.setText("nobody@example.com");
        reset.getView().findViewById(R.id.sendButton).performClick();
        idle();
        // A failed send re-enables the address field and sets the button text back to the send
        // string.
        assertTrue(resetEmail.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send),
                ((TextView) reset.getView().findViewById(R.id.sendButton)).getText().toString());
        resetEmail.setText(email);
        reset.getView().findViewById(R.id.sendButton).performClick();
        idle();
        // A sent reset mail is recorded as "PASSWORD_RESET " plus the address, and the reset
        // dialog then closes, as has the re-authentication dialog.
        assertEquals("PASSWORD_RESET " + email, auth.sentEmails.get(auth.sentEmails.size() - 1));
        assertFalse(reset.isAdded());

        // Saving again asks again; the right password re-authenticates and the change goes through.
        assertFalse(reauth.isAdded());
        // Saving again shows a new re-authentication dialog, looked up afresh because the old one
        // was removed.
        menu(profile, R.id.saveItem);
        reauth = child(edit, "dialog_re_authorisation");
        ((TextView) reauth.getView().findViewById(R.id.emailEditText)).setText(email);
        ((TextView) reauth.getView().findViewById(R.id.passwordEditText)).setText("secret1");
        reauth.getView().findViewById(R.id.signInButton).performClick();
        String uid = auth.getCurrentUser().getUid();
        DocumentReference userDoc = FirebaseFirestore.getInstance().collection("users").document(uid);
        // The users document appears once the password change goes through; its
        // changePasswordStamp must equal the change_password_state preference.
        assertTrue(waitFor(() -> userDoc.get().getResult().exists()));
        assertEquals(prefs().getString("change_password_state", null), userDoc.get().getResult().getString("changePasswordStamp"));
        auth.signOut();
        // Signing in with secret2 proves the new password was applied.
        assertTrue(auth.signInWithEmailAndPassword(email, "secret2").isSuccessful());
    }

    @Test
    public void googleIsLinkedThroughItsSignInFacebookIsUnlinkedAndSignOutLeavesForSignIn() throws Exception {
        // The Facebook link is made on the account before the app runs, so the edit screen starts
        // with Facebook connected and Google not.
        auth.signInWithEmailAndPassword(email, "secret1");
        auth.getCurrentUser().linkWithCredential(FacebookAuthProvider.getCredential("fb-" + UUID.randomUUID()));
        auth.signOut();
        // Sets up the Facebook SDK's init provider before the profile screens use the SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        ProfileActivity profile = openEditProfile();
        Fragment edit = front(profile);
        TextView connectGoogle = edit.getView().findViewById(R.id.connectGoogleTextView);
        TextView connectFacebook = edit.getView().findViewById(R.id.connectFacebookTextView);
        assertEquals(string(R.string.sign_in), connectGoogle.getText().toString());
        assertEquals(string(R.string.disconnect), connectFacebook.getText().toString());

        connectGoogle.performClick();
        idle();
        // The Google label starts an activity from the Google sign-in package for a result; it is
        // answered with an account built by zaa from JSON and a success status in the
        // googleSignInAccount and googleSignInStatus extras.
        ShadowActivity.IntentForResult google = shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull(google);
        assertTrue(google.intent.getComponent().getClassName().startsWith("com.google.android.gms.auth.api.signin"));
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g2\",\"tokenId\":\"google-" + UUID.randomUUID()
                + "\",\"expirationTime\":\"9999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g2\"}");
        shadowOf(profile).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        idle();
        assertTrue(linked("google.com"));
        assertEquals(string(R.string.disconnect), connectGoogle.getText().toString());

        // Disconnecting removes the facebook.com provider, turns the label back to sign in and
        // leaves it enabled.
        connectFacebook.performClick();
        idle();
        assertFalse(linked("facebook.com"));
        assertEquals(string(R.string.sign_in), connectFacebook.getText().toString());
        assertTrue(connectFacebook.isEnabled());

        // Back leaves the edit screen; the profile's sign-out view then opens
        // AuthorizationActivity with no current user.
        profile.onBackPressed();
        idle();
        profile.findViewById(R.id.signOutView).performClick();
        idle();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
        assertNull(auth.getCurrentUser());
    }

    private boolean linked(String provider) {
        // Throws if no user is signed in, since getProviderData is called on the current user.
        for (UserInfo info : auth.getCurrentUser().getProviderData()) {
            if (provider.equals(info.getProviderId())) {
                return true;
            }
        }
        return false;
    }

    /** Signs in, opens the profile from the main screen's drawer, then its edit screen. */
    private ProfileActivity openEditProfile() throws Exception {
        Activity main = signInThroughTheApp();
        main.findViewById(R.id.profile_menu_item).performClick();
        ProfileActivity profile = (ProfileActivity) TestSupport.follow(main);
        assertEquals(email, text(profile, R.id.emailTextView));
        menu(profile, R.id.editItem);
        assertTrue(front(profile) instanceof EditProfileFragment);
        return profile;
    }

    /** Signs the account in on the sign-in screen; returns the main screen it leads to. */
    private Activity signInThroughTheApp() throws Exception {
        // The wait after the click makes sure the main screen was started before follow() is
        // called.
        FragmentActivity host = TestSupport.startAtSignIn();
        Fragment signIn = host.getSupportFragmentManager().findFragmentById(R.id.authorization_container);
        ((TextView) signIn.getView().findViewById(R.id.emailEditText)).setText(email);
        ((TextView) signIn.getView().findViewById(R.id.passwordEditText)).setText("secret1");
        signIn.getView().findViewById(R.id.signInButton).performClick();
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        return TestSupport.follow(host);
    }

    private static DialogFragment child(Fragment parent, String tag) {
        // The wait's result is left unchecked, so a dialog that never shows yields null.
        waitFor(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null, 2000);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static void menu(ProfileActivity profile, int id) {
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // Each call fails if the item is hidden; a missing item throws on findItem's null result.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static Fragment front(FragmentActivity activity) {
        // The fragment now in profile_container, which the edit action must turn into
        // EditProfileFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.profile_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static android.content.SharedPreferences prefs() {
        // The preferences file holding change_email_state and change_password_state.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_profile", Context.MODE_PRIVATE);
    }
}
