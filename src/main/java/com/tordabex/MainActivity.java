/*
 * Acts as a launcher. It shows a preload layout, picks the one-pane or two-pane main screen from a
 * resource flag, forwards selected extras of the launching intent, then finishes itself. A
 * positive connection id in the extras is also saved as the current connection, both in
 * preferences and on the application object, before the main screen starts.
 */
package com.tordabex;

import android.content.Intent;
import android.os.Bundle;

import com.Magento.MobileAssistant.R;
import com.tordabex.preferences.PreferenceController;
import timber.log.Timber;
import com.tordabex.util.ResponseParser;
import com.github.omadahealth.lollipin.lib.PinCompatActivity;

public class MainActivity extends PinCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preload_layout);

        Class activityClass = OnePaneActivity.class;    // phone
        // A tablet_pc value of 1 selects the two-pane screen; any other value keeps the phone
        // screen.
        if (getResources().getInteger(R.integer.tablet_pc) == 1) activityClass = TwoPaneActivity.class;    // tablet

        Intent intent = new Intent(this, activityClass);
        // CLEAR_TOP with NEW_TASK reuses an existing instance of the target screen and closes the
        // activities above it, rather than stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // pass the launching intent's extras on to the main screen
        Intent args = getIntent();
        if (args != null) {
            if (args.hasExtra("open_list")) {
                // The open_list value becomes the action of the new intent, not an extra.
                intent.setAction(args.getStringExtra("open_list"));
            }

            if (args.hasExtra("open_connection_id")) {
                int id = args.getIntExtra("open_connection_id", 0);
                Timber.d("openConnectionId: " + id);
                // Ids of zero or below are ignored, including the default 0 that getIntExtra
                // returns when the extra holds no int.
                if (id > 0) {
                    PreferenceController controller = new PreferenceController(this);
                    controller.setInt("current_connection", id);
                    MainApp.getInstance().setCurrentConnectionById(id);
                }
            }

            if (args.hasExtra("open_order_id")) {
                // Order and customer ids arrive as strings and are forwarded as parsed ids.
                intent.putExtra("open_order_id", ResponseParser.parseId(args.getStringExtra("open_order_id")));
            }

            if (args.hasExtra("open_customer_id")) {
                intent.putExtra("open_customer_id", ResponseParser.parseId(args.getStringExtra("open_customer_id")));
            }
        }

        startActivity(intent);
        // Finishing removes this launcher from the back stack, so Back does not return to the
        // preload screen.
        finish();
    }
}
