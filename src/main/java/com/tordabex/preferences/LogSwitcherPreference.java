/*
 * Custom preference row that switches file logging on and off and offers a button to send the log.
 * onBindView finds the switch, label and button inside the row, reads the saved
 * "switch_log_record" flag into the switch and enables the button only when the log file exists. A
 * row tap flips logging: enabling plants a FileLoggingTree at INFO level and saves true, disabling
 * saves false and uproots every FileLoggingTree. The send button only calls the registered
 * SendReportListener.
 */
package com.tordabex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.FileLoggingTree;
import com.tordabex.MainApp;

import timber.log.Timber;

import java.io.File;

public class LogSwitcherPreference extends Preference implements View.OnClickListener{
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Switch logSwitch;
    private TextView logText;
    private Button sendLogButton;
    private SendReportListener listener;

    public LogSwitcherPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * commit() writes synchronously, so the flag is stored before the next step runs.
     */
    private void saveLogSwitch(boolean state) {
        editor.putBoolean("switch_log_record", state);
        editor.commit();
    }

    private void updateViews(){
        if (preferences.getBoolean("switch_log_record", false)) {
            logSwitch.setChecked(true);
            logText.setText(getContext().getString(R.string.enable_log));

        } else {
            logSwitch.setChecked(false);
            logText.setText(getContext().getString(R.string.disable_log));
        }
    }

    private void removeLogHandlers() {
        for (Timber.Tree handler : Timber.forest()) {
            if (handler instanceof FileLoggingTree) {
                Timber.uproot(handler);
            }
        }
    }

    private boolean logFileExists(){
        File logFile = new File(getContext().getFilesDir(), "com.Magento.MobileAssistant.Logs.html");
        return logFile.exists();
    }

    private void disableLogging(){
        logText.setText(getContext().getString(R.string.disable_log));
        logSwitch.setChecked(false);
        saveLogSwitch(false);
        removeLogHandlers();
    }

    private void enableLogging(){
        // A new tree is planted on each enable; taps reach here only while the switch is
        // unchecked, which keeps trees from piling up.
        Timber.plant(new FileLoggingTree(getContext(), Log.INFO));
        saveLogSwitch(true);
        logSwitch.setChecked(true);
        logText.setText(getContext().getString(R.string.enable_log));
    }

    /**
     * Turns logging off, deletes the log file and disables the send button as nothing is left to
     * send; it uses the bound views, so onBindView must have run first.
     */
    public void resetLogs(){
        logSwitch.setChecked(false);
        logText.setText(getContext().getString(R.string.disable_log));
        saveLogSwitch(false);
        if(logFileExists()){
            File logFile = new File(getContext().getFilesDir(), "com.Magento.MobileAssistant.Logs.html");
            logFile.delete();
        }
        sendLogButton.setEnabled(false);
        removeLogHandlers();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View preferenceLog = view.findViewById(R.id.logRecordPreferenceItem);
        sendLogButton = (Button) preferenceLog.findViewById(R.id.sendLogReport);
        logSwitch = (Switch) preferenceLog.findViewById(R.id.switchLogRecord);
        logText = (TextView) preferenceLog.findViewById(R.id.switchLogText);
        // The divider is shown only in two-pane layouts.
        if (!MainApp.getInstance().isTwoPane()) {
            preferenceLog.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        preferences = getSharedPreferences();
        // The editor is kept for saveLogSwitch; apply() at this point has no changes to write.
        editor = preferences.edit();
        editor.apply();
        sendLogButton.setOnClickListener(this);
        preferenceLog.setOnClickListener(this);
        updateViews();
        sendLogButton.setEnabled(logFileExists());
    }

    @Override
    public void onClick(View v) {
        // The send button and the whole row both route here; any other id does nothing.
        switch (v.getId()) {
            case R.id.sendLogReport:
                // setSendReportListener must have been called before this button is used.
                listener.onReportRequested();
                break;
            case R.id.logRecordPreferenceItem:
                if (logSwitch.isChecked()) {
                    disableLogging();
                } else {
                    enableLogging();
                }
                break;
        }
    }

    void setSendReportListener(SendReportListener listener) {
        this.listener = listener;
    }

    public interface SendReportListener {
        void onReportRequested();
    }
}
