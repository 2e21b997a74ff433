/*
 * Shows the signed-in user's email and the display names linked from Google and Facebook, and
 * offers sign-out and an edit action. It must live inside ProfileActivity, because it casts its
 * activity to reach logout and the activity's editItem menu item, whose click opens
 * EditProfileFragment. Views are bound in onCreateView and listeners are wired in onViewCreated.
 * Only after that does it ask UserProfilePresenter to load the data, so the setters find their
 * views already bound.
 */
package com.tordabex.profile.userinfo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.profile.ProfileActivity;
import com.tordabex.profile.account.EditProfileFragment;

public class UserProfileFragment extends Fragment implements UserProfileView {
    private UserProfilePresenter presenter;

    private TextView emailView;
    private TextView googleNameView;
    private TextView facebookNameView;
    private LinearLayout signOutView;
    private TextView placeholderView;
    private Group contentGroup;

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public void setEmail(String email) {
        // A null value shows the not_specified text, and both provider-name setters below follow
        // the same rule.
        emailView.setText(email != null ? email : getString(R.string.not_specified));
    }

    @Override
    public void setGoogleName(String name) {
        googleNameView.setText(name != null ? name : getString(R.string.not_specified));
    }

    @Override
    public void setFacebookName(String name) {
        facebookNameView.setText(name != null ? name : getString(R.string.not_specified));
    }

    /**
     * Last step of sign-out: the presenter calls this after clearing local state, and
     * ProfileActivity.logout takes over.
     */
    @Override
    public void onSignedOut() {
        ((ProfileActivity) getActivity()).logout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps this fragment as its view and exists before onViewCreated wires the
        // sign-out click to it.
        presenter = new UserProfilePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        signOutView = (LinearLayout) view.findViewById(R.id.signOutView);
        placeholderView = (TextView) view.findViewById(R.id.placeholder);
        contentGroup = (Group) view.findViewById(R.id.contentGroup);
        emailView = (TextView) view.findViewById(R.id.emailTextView);
        facebookNameView = (TextView) view.findViewById(R.id.facebookNameTextView);
        googleNameView = (TextView) view.findViewById(R.id.googleNameTextView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sign-out goes through the presenter, which checks the current user and clears data
        // before calling onSignedOut.
        signOutView.setOnClickListener(view1 -> presenter.signOut());
        ((ProfileActivity) getActivity()).editItem.setOnMenuItemClickListener(menuItem -> {
            ((ProfileActivity) getActivity()).openFragment(EditProfileFragment.newInstance(), true,
                    R.anim.anim_fragment_fade_in, R.anim.anim_fragment_fade_out,
                    R.anim.anim_fragment_fade_in, R.anim.anim_fragment_fade_out);
            // Returning true marks the menu click as handled; each view creation replaces any
            // earlier listener on the shared menu item.
            return true;
        });
        // Runs on every view creation, so the values are read again each time the view is rebuilt.
        presenter.loadUserInfo();
    }

}
