/*
 * Calls that UserProfilePresenter makes on its screen; a null name or email means the value is not
 * available.
 */
package com.tordabex.profile.userinfo;

import com.tordabex.profile.ProfileView;

public interface UserProfileView extends ProfileView {
    void setEmail(String email);
    void setGoogleName(String name);
    void setFacebookName(String name);
    void onSignedOut();
}
