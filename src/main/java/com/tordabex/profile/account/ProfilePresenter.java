/*
 * Drives the account-editing screen. Each user action arrives as a method call, disables controls
 * through ProfileView, runs a Firebase or provider task and restores the view in the completion
 * listener. Saving runs the email update first; only when that succeeds and the password flag is
 * set does the password update follow. Each update is followed by a repository call subscribed on
 * the io scheduler and observed on the main thread. loadLinkedProviders re-reads provider state
 * from the auth manager, and if no provider remains, local data and the session are cleared and
 * the view goes to login. A FirebaseAuthRecentLoginRequiredException opens the re-auth dialog with
 * a code that the view maps back to a retry.
 */
package com.tordabex.profile.account;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.common.ErrorMessageResolver;
import com.tordabex.profile.AccountMonitorHelper;
import com.tordabex.profile.ProfileActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.util.Arrays;

public class ProfilePresenter extends AccountMonitorHelper {
	/**
	 * Package-private so FacebookLoginCallback can update the screen.
	 */
	ProfileView view;
	
	public ProfilePresenter(ProfileView view) {
		this.view = view;
	}
	
	/**
	 * Validates the field, calls FirebaseUser.updateEmail and then mirrors the change through the
	 * user repository. On success it chains into updatePassword when that flag is also set, so one
	 * save can apply both changes.
	 */
	private void updateEmail(FirebaseUser user) {
		String email = view.validateEmail();
		// Rejected input ends the save here and restores the controls; the view has already shown
		// the validation error.
		if (email == null) {
			view.setControlsEnabled(true);
			view.setProgressVisible(false);
			view.applyTextColors(null, true);
			return;
		}

		user.updateEmail(email).addOnCompleteListener(task -> {
			view.setControlsEnabled(true);
			view.setProgressVisible(false);
			view.applyTextColors(null, true);
			if (task.isSuccessful()) {
				MainApp.getInstance().getUserRepository().changeEmail(user.getUid(), view.getContext())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(() -> {
							// resolveAccountState reloads the email into the field, which fires
							// the text watcher, so resetEmailChanged must come after it.
							view.setSaveEnabled(false);
							resolveAccountState();
							view.resetEmailChanged();
							if (view.isPasswordChanged()) {
								updatePassword(user);
							} else
								view.showMessage(view.getContext().getString(R.string.msg_operation_completed));
						}, e -> {
							Timber.e(e);
							view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
						});
			} else {
				Exception e = task.getException();
				if (e != null)
					Timber.e(e);

				// FirebaseAuthRecentLoginRequiredException means recent login is required. After
				// reauthentication, code 11111 reruns saveProfileChanges.
				if (e instanceof FirebaseAuthRecentLoginRequiredException) {
					view.showReAuthDialog(11111);
				} else ((ProfileActivity) view.getActivity()).showToast(
						view.getActivity().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
			}
		});
	}

	/**
	 * Same shape as updateEmail. Success clears both password fields and the flag, and a
	 * recent-login failure asks for code 12222.
	 */
	private void updatePassword(FirebaseUser user) {
		String password = view.validatePassword();
		if (password == null) {
			view.setControlsEnabled(true);
			view.setProgressVisible(false);
			view.applyTextColors(null, true);
			return;
		}

		user.updatePassword(password).addOnCompleteListener(task -> {
			view.setControlsEnabled(true);
			view.setProgressVisible(false);
			view.applyTextColors(null, true);
			if (task.isSuccessful()) {
				MainApp.getInstance().getUserRepository().changePassword(user.getUid(), view.getContext())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(() -> {
							view.showMessage(view.getContext().getString(R.string.msg_operation_completed));
							// clearPasswordFields fires the password watcher, so
							// resetPasswordChanged must follow it.
							view.clearPasswordFields();
							view.resetPasswordChanged();
						}, e -> {
							Timber.e(e);
							view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
						});
			} else {
				Exception e = task.getException();
				if (e != null)
					Timber.e(e);

				if (e instanceof FirebaseAuthRecentLoginRequiredException) {
					view.showReAuthDialog(12222);
				} else view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
			}
		});
	}

	/**
	 * Reloads provider info. With at least one linked provider, the screen returns to idle with
	 * save disabled.
	 */
	private void resolveAccountState() {
		boolean linked = loadLinkedProviders();
		if (linked) {
			view.setControlsEnabled(true);
			view.setSaveEnabled(false);
			view.applyTextColors(null,true);
		}else {
			// No sign-in method left: drop local data and go back to login
			if (!clearDatabase(view.getContext()))
				Timber.w("Local database not clear");

			MainApp.getInstance().getAuthManager().clearSession();
			view.navigateToLogin();
		}
	}

	/**
	 * Checks the firebase, facebook.com and google.com provider entries in turn, filling or
	 * clearing each section, and returns true if any of them is present. For example, with only
	 * google.com present, the email is set to null, Facebook is shown as unlinked, the Google name
	 * is shown and the result is true.
	 */
	private boolean loadLinkedProviders() {
		boolean linked;

		UserInfo firebaseProfile = MainApp.getInstance().getAuthManager().getProviderInfo("firebase");
		if (firebaseProfile != null) {
			view.setEmail(firebaseProfile.getEmail());
			linked = true;
		} else {
			view.setEmail(null);
			linked = false;
		}

		UserInfo facebookProfile = MainApp.getInstance().getAuthManager().getProviderInfo("facebook.com");
		if (facebookProfile != null) {
			view.setFacebookName(facebookProfile.getDisplayName());
			view.setFacebookConnected(true);
			linked = true;
		} else {
			view.setFacebookName(null);
			view.setFacebookConnected(false);
		}

		UserInfo googleProfile = MainApp.getInstance().getAuthManager().getProviderInfo("google.com");
		if (googleProfile != null) {
			view.setGoogleName(googleProfile.getDisplayName());
			view.setGoogleConnected(true);
			linked = true;
		} else {
			view.setGoogleName(null);
			view.setGoogleConnected(false);
		}
		return linked;
	}

	/**
	 * Starts the Facebook login from the fragment, then registers FacebookLoginCallback on the
	 * shared CallbackManager that the view's onActivityResult forwards to.
	 */
	private void signInWithFacebook() {
		Timber.i("Sign in with facebook");
		view.applyTextColors(null, false);
		MainApp.getInstance().getAuthManager().initFacebook();
		LoginManager.getInstance().logInWithReadPermissions(view.getFragment(), Arrays.asList("public_profile"));
		LoginManager.getInstance().registerCallback(MainApp.getInstance().getAuthManager().getCallbackManager(), new FacebookLoginCallback(this));
	}

	/**
	 * The result returns through the view's onActivityResult under code 1000, which calls
	 * handleGoogleSignIn.
	 */
	private void signInWithGoogle() {
		MainApp.getInstance().getAuthManager().initGoogleSignIn(view.getContext());
		Intent intent = MainApp.getInstance().getAuthManager().getGoogleSignInClient(view.getActivity()).getSignInIntent();
		view.startIntentForResult(intent, 1000);
	}

	/**
	 * Deletes the Firebase user and then its repository record; success clears the session and
	 * goes to login. A recent-login failure opens re-auth with code 13333, and any other failure
	 * restores the delete row and the controls. The re-auth retry also enters here.
	 */
	@SuppressLint("CheckResult")
	void deleteAccount() {
		view.setDeleteAccountBusy(true);
		view.setControlsEnabled(false);
		// Passing the delete row keeps its color while the other views switch with the false flag.
		view.applyTextColors(view.getDeleteAccountView(), false);

		FirebaseAuth auth = FirebaseAuth.getInstance();
		FirebaseUser user = auth.getCurrentUser();
		if (user == null) {
			return;
		}
		user.delete().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				MainApp.getInstance().getUserRepository().deleteUser(user.getUid())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(() -> {
							MainApp.getInstance().getAuthManager().clearSession();
							view.navigateToLogin();
						}, e -> {
							Timber.e(e);
							view.setControlsEnabled(true);
							view.setDeleteAccountBusy(false);
							view.applyTextColors(view.getDeleteAccountView(), true);
							((ProfileActivity) view.getActivity()).active = true;
							view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
						});
			} else {
				Exception e = task.getException();
				if (e != null)
					Timber.e(e);

				if (e instanceof FirebaseAuthRecentLoginRequiredException) {
					view.showReAuthDialog(13333);
				} else {
					view.setControlsEnabled(true);
					view.setDeleteAccountBusy(false);
					view.applyTextColors(view.getDeleteAccountView(), true);
					view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
				}
			}
		});
	}

	/**
	 * Resets the flags and the save state after loading, because the setEmail call inside
	 * loadLinkedProviders triggers the email watcher.
	 */
	public void reloadProfile() {
		loadLinkedProviders();
		view.setSaveEnabled(false);
		view.resetEmailChanged();
		view.resetPasswordChanged();
	}

	/**
	 * Email takes precedence: when it has changed, the password update runs only after the email
	 * update succeeds. The re-auth retries for codes 11111 and 12222 also enter here.
	 */
	@SuppressLint("CheckResult")
	public void saveProfileChanges() {
		view.setControlsEnabled(false);
		view.setProgressVisible(true);
		view.applyTextColors(null, false);

		FirebaseAuth auth = FirebaseAuth.getInstance();
		FirebaseUser user = auth.getCurrentUser();
		// With no signed-in user, this undoes the busy state and stops.
		if (user == null) {
			view.setControlsEnabled(true);
			view.setProgressVisible(false);
			view.applyTextColors(null, true);
			return;
		}

		if (view.isEmailChanged()) {
			updateEmail(user);
		} else if (view.isPasswordChanged()) {
			updatePassword(user);
		}
	}

	/**
	 * Despite its name, this method unlinks Google: it signs out of Google locally, then removes
	 * the provider. A failed unlink restores the controls and shows the error.
	 */
	private void linkGoogleAccount(FirebaseUser user) {
		MainApp.getInstance().getAuthManager().initGoogleSignIn(view.getContext());
		MainApp.getInstance().getAuthManager().signOutGoogle(view.getContext()).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				MainApp.getInstance().getAuthManager().unlinkProvider(user, "google.com").addOnCompleteListener(firebaseAuthTask -> {
					if (firebaseAuthTask.isSuccessful())
						resolveAccountState();
					else {
						view.setGoogleDisconnecting(false);
						view.setControlsEnabled(true);
						view.applyTextColors(null, true);
						Exception e = firebaseAuthTask.getException();
						if (e != null)
							Timber.e(e);

						view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
					}
				});
			} else {
				view.setGoogleSigningIn(false);
				view.setControlsEnabled(true);
				view.applyTextColors(null, true);
				Exception e = task.getException();
				if (e != null)
					Timber.e(e);

				view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
			}
		});
	}

	/**
	 * Fetches the user's connections first. When there are any, it deletes their documents, stops
	 * monitoring, clears the local database and the current connection, and then deletes the
	 * account. The activity's active flag is false while this runs and is set back to true on the
	 * failure paths.
	 */
	void deleteAccountClicked() {
		view.setDeleteAccountBusy(true);
		view.setControlsEnabled(false);
		view.applyTextColors(view.getDeleteAccountView(), false);
		((ProfileActivity) view.getActivity()).active = false;

		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			view.setDeleteAccountBusy(false);
			view.setControlsEnabled(true);
			view.applyTextColors(view.getDeleteAccountView(), true);
			((ProfileActivity) view.getActivity()).active = true;
		}else MainApp.getInstance().getConnectionRepository().fetchConnections().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				if (task.getResult().isEmpty())
					deleteAccount();
				else {
					MainApp.getInstance().getConnectionRepository().deleteConnectionDocuments(task.getResult());
					stopMonitoring(view.getContext());
					clearDatabase(view.getContext());
					MainApp.getInstance().clearCurrentConnection();
					deleteAccount();
				}
			} else {
				view.setControlsEnabled(true);
				view.setDeleteAccountBusy(false);
				view.applyTextColors(view.getDeleteAccountView(), true);
				((ProfileActivity) view.getActivity()).active = true;

				Exception e = task.getException();
				if (e != null)
					Timber.e(e);

				view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
			}
		});
	}

	/**
	 * Unlinks Facebook after a local sign-out. A failed unlink restores the controls and shows the error.
	 */
	private void linkFacebookAccount(FirebaseUser user) {
		// Facebook sign-out is called without a completion step, unlike the Google path, which
		// unlinks only after its sign-out task succeeds.
		MainApp.getInstance().getAuthManager().signOutFacebook();
		MainApp.getInstance().getAuthManager().unlinkProvider(user, "facebook.com").addOnCompleteListener(firebaseAuthTask -> {
			if (firebaseAuthTask.isSuccessful())
				resolveAccountState();
			else {
				view.setFacebookDisconnecting(false);
				view.setControlsEnabled(true);
				view.applyTextColors(null, true);
				Exception e = firebaseAuthTask.getException();
				if (e != null)
					Timber.e(e);

				view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
			}
		});
	}

	/**
	 * Works as a toggle: with no facebook.com provider it starts sign-in, and linking follows;
	 * with one it unlinks through linkFacebookAccount.
	 */
	void onConnectFacebookClicked() {
		view.setControlsEnabled(false);
		view.applyTextColors(null, false);

		if (MainApp.getInstance().getAuthManager().getProviderInfo("facebook.com") == null) {
			view.setFacebookSigningIn(true);
			signInWithFacebook();
		} else {
			view.setFacebookDisconnecting(true);
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user != null) {
				linkFacebookAccount(user);
			} else {
				view.setFacebookDisconnecting(false);
				view.setControlsEnabled(false);
			}
		}
	}

	/**
	 * getResult(ApiException.class) rethrows a sign-in failure as an ApiException, whose message
	 * is then shown. An account result links its ID token, as a Google credential, to the current
	 * user.
	 */
	void handleGoogleSignIn(Task<GoogleSignInAccount> task) {
		try {
			GoogleSignInAccount account = task.getResult(ApiException.class);
			if (account != null) {
				AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
				FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
				linkCredential(user, credential);
			} else {
				Timber.w("Google signIn account == null");
				view.setControlsEnabled(true);
				view.showMessage(view.getContext().getString(R.string.google_account_not_found));
				view.setGoogleSigningIn(false);
				view.applyTextColors(null, true);
			}
		} catch (ApiException e) {
			Timber.e(e);
			view.setControlsEnabled(true);
			view.showMessage(e.getMessage());
			view.setGoogleSigningIn(false);
			view.applyTextColors(null, true);
			
		}
	}

	/**
	 * Works as a toggle, like the Facebook path: sign in and link when google.com is absent,
	 * otherwise sign out and unlink.
	 */
	void onConnectGoogleClicked() {
		view.setControlsEnabled(false);
		view.applyTextColors(null, false);

		if (MainApp.getInstance().getAuthManager().getProviderInfo("google.com") == null) {
			view.setGoogleSigningIn(true);
			signInWithGoogle();
		} else {
			view.setGoogleDisconnecting(true);
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user != null) {
				linkGoogleAccount(user);
			} else {
				view.applyTextColors(null, true);
				view.setGoogleSigningIn(false);
				view.setControlsEnabled(true);
			}
		}
	}

	/**
	 * Wraps the token string as a Facebook credential and links it to the current user.
	 */
	void handleFacebookToken(AccessToken token) {
		AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		linkCredential(user, credential);
	}

	/**
	 * Refreshes provider state whether or not linking succeeded, which also re-enables the
	 * controls when any provider is linked; on failure it then shows the error.
	 */
	private void linkCredential(FirebaseUser user, AuthCredential credential) {
		MainApp.getInstance().getAuthManager().linkCredential(user, credential).addOnCompleteListener(task -> {
			resolveAccountState();
			if (!task.isSuccessful()) {
				Exception e = task.getException();
				if (e != null)
					Timber.e(e);

				view.showMessage(view.getContext().getString(ErrorMessageResolver.INSTANCE.errorStringRes(e)));
			}
		});
	}
}
