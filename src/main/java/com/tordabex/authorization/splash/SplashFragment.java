/*
 * Acts as the first screen of the authorization flow: it shows the app version and starts
 * SplashPresenter's auth check each time its view is created, and cancels the check when the view
 * is destroyed. The presenter answers through SplashView in one of two ways: it either shows
 * NewLogicDialogFragment as a child dialog or goes straight to openNextScreen. The dialog path
 * reaches openNextScreen through onSkipResult. The host activity is cast to AuthorizationActivity
 * for navigation.
 */
package com.tordabex.authorization.splash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.authorization.AuthorizationActivity;
import com.tordabex.authorization.signin.SignInFragment;

public class SplashFragment extends Fragment implements SplashView, NewLogicDialogFragment.NewLogicDialogListener {

    private TextView versionText;

    private View rootView;

    private SplashPresenter presenter;

    /**
     * Returns the package's versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    private static String getAppVersion(@NonNull Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    @NonNull
    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void showNewLogicDialog(boolean afterSkip) {

        NewLogicDialogFragment dialog = new NewLogicDialogFragment();
        dialog.setListener(this);
        dialog.setAfterSkip(afterSkip);

        // Using the child fragment manager makes the dialog a child of this fragment, so
        // onAttachFragment below sees it again when it is restored.
        dialog.show(getChildFragmentManager(), "dialog_fragment_new_logic");
    }

    @Override
    public void openNextScreen(boolean needShowMain) {
        // true opens the main activity; false replaces this fragment with SignInFragment, using
        // fade animations for both the forward and the back transition.
        if (needShowMain) {
            ((AuthorizationActivity)getActivity()).openMainActivity();
        } else {
            ((AuthorizationActivity)getActivity()).replaceFragment( SignInFragment.newInstance(),
                    true,
                    R.anim.anim_fragment_fade_in, R.anim.anim_fragment_fade_out,
                    R.anim.anim_fragment_fade_in, R.anim.anim_fragment_fade_out);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created once per fragment instance, but checkAuthState runs each time
        // the view is created, and each run replaces the stored Disposable.
        presenter = new SplashPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        versionText = rootView.findViewById(R.id.versionTextView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        versionText.setText(getAppVersion(getContext()));
        // The version text is set before the check starts; the check's result reaches the view no
        // sooner than one second later.
        presenter.checkAuthState();
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view goes away means no result callback arrives on this fragment
        // after onDestroyView.
        presenter.cancelAuthCheck();
        super.onDestroyView();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A dialog restored after rotation comes back without its listener.
        if (childFragment instanceof NewLogicDialogFragment) {
            ((NewLogicDialogFragment) childFragment).setListener(this);
        }
    }

    @Override
    public void onSkipResult(DialogFragment fragment, boolean needShowMain) {
        // The dialog is dismissed before navigation, so it is not left on top of the next screen.
        fragment.dismiss();
        openNextScreen(needShowMain);
    }
}
