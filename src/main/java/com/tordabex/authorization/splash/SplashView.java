/*
 * Callbacks through which SplashPresenter routes the auth result on the main thread.
 */
package com.tordabex.authorization.splash;

import com.tordabex.authorization.AuthorizationView;

public interface SplashView extends AuthorizationView {

    void showNewLogicDialog(boolean afterSkip);

    void openNextScreen(boolean needShowMain);

}
