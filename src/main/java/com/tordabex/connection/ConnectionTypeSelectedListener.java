/*
 * Stores the SSL protocol chosen in the spinner on the activity's connection, picking from one of
 * three protocol tables according to the running Android version.
 */
package com.tordabex.connection;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.tordabex.SslProtocols;

class ConnectionTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        final ConnectionConfigActivity activity;

        ConnectionTypeSelectedListener(ConnectionConfigActivity activity){
            this.activity = activity;
        }

	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // pos indexes the chosen table directly, so it must be within that table's length; API
            // 26 and up use the no-SSLv3 table, 21 to 25 the full table, and older versions the
            // legacy one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.connection.sslProtocol = SslProtocols.SSL_PROTOCOLS_NO_SSLV3[pos];
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.connection.sslProtocol = SslProtocols.SSL_PROTOCOLS_ALL[pos];
            } else {
                activity.connection.sslProtocol = SslProtocols.SSL_PROTOCOLS_LEGACY[pos];
            }
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) { }
}
