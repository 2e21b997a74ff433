/*
 * A single-container host for the profile screens: fragments are swapped in profile_container.
 * After every swap or back-stack change, the toolbar's edit and save items are toggled by the type
 * of the fragment on top. Fragments open further screens through openFragment and reach the menu
 * items, toasts, snackbars and logout through this activity. The active flag lets a fragment block
 * back navigation, both the system key and the toolbar arrow, because the arrow is routed through
 * onBackPressed.
 */
package com.tordabex.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.authorization.AuthorizationActivity;
import com.tordabex.profile.account.EditProfileFragment;
import com.tordabex.profile.userinfo.UserProfileFragment;

/**
 * Hosts the user profile and the edit-profile screen. The toolbar holds the edit item (profile) and
 * the save item (edit profile); while active is false, e.g. during an account deletion, back is
 * ignored.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * These are public so hosted fragments can reach them; both are assigned once in onCreate.
     */
    public MenuItem saveItem;
    public MenuItem editItem;
    /**
     * Only onBackPressed checks this flag; it starts true on each new activity instance, so a
     * blocked state does not survive recreation.
     */
    public boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The items must exist before the first fragment's view is created, so the menu is
        // inflated into the toolbar here.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_profile);
        saveItem = toolbar.getMenu().findItem(R.id.saveItem);
        editItem = toolbar.getMenu().findItem(R.id.editItem);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        // The arrow goes through onBackPressed, so it obeys the same active check as the system
        // back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Popping the back stack changes the front fragment without passing through openFragment,
        // so the menu must be refreshed here as well.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateMenuItems);
        // After recreation the fragment manager restores the previous fragment, so the first
        // fragment is placed only on a fresh start; commitNow makes it current before
        // updateMenuItems below reads it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile_container, UserProfileFragment.newInstance())
                    .commitNow();
        }
        updateMenuItems();
    }

    private void updateMenuItems() {
        // Example: with EditProfileFragment on top, save is shown and edit is hidden; any other
        // fragment, or none, gives the reverse.
        Fragment front = getSupportFragmentManager().findFragmentById(R.id.profile_container);
        boolean editing = front instanceof EditProfileFragment;
        saveItem.setVisible(editing);
        editItem.setVisible(!editing);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack,
                             int enter, int exit, int popEnter, int popExit) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(R.id.profile_container, fragment);
        // Without a back stack entry, back leaves the activity instead of returning to the
        // previous fragment.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit only schedules the change; executing the pending transactions right away makes
        // the new fragment findable, so updateMenuItems sees it.
        transaction.commit();
        fragmentManager.executePendingTransactions();
        updateMenuItems();
    }

    @Override
    public void onBackPressed() {
        if (active) {
            super.onBackPressed();
        }
    }

    /**
     * Leaves the profile for the sign-in screen and drops every screen of the back stack.
     */
    public void logout() {
        Intent intent = new Intent(this, AuthorizationActivity.class);
        intent.putExtra("from_main_activity", true);
        // CLEAR_TASK together with NEW_TASK removes this activity and everything below it, so back
        // from the sign-in screen cannot return to the profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.profile_container), message, Snackbar.LENGTH_LONG).show();
    }
}
