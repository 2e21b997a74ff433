/*
 * Decides whether a store's connector module is recent enough and, when it is not, shows a single
 * update dialog. Revision tags from the server are parsed to integers and stored per connection in
 * preferences. The compatibility checks compare a connection's versionCode with minimums from
 * VersionRegistry. showUpdateDialog and the dialog classes share MainApp's update-dialog flag: it
 * is set here and cleared when the dialog is dismissed or cannot be shown.
 */
package com.tordabex;

import android.app.Activity;
import android.content.Context;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.ResponseParser;
import com.tordabex.versions.VersionRegistry;

import timber.log.Timber;

public class ModuleVersionChecker {	
	
	/**
	 * Lazily created singleton; appContext is filled from MainApp on the first getInstance call
	 * and reused for preference access.
	 */
	private static ModuleVersionChecker instance;
	private static Context appContext;
	
	private ModuleVersionChecker() {
		
	}
	
	public static ModuleVersionChecker getInstance() {
		if (appContext == null)
			appContext = MainApp.getInstance().getAppBaseContext();
		if (instance == null)
			instance = new ModuleVersionChecker();
		return instance;
	}
	
	/**
	 * Saves revision number of module to shared preferences
	 * @param version Module version
	 */
	public void updateModuleVersion(String version) {
		try {
			// Any exception thrown while parsing or saving is logged rather than passed to the
			// caller.
			int versionCode = parseRevision(version);
			saveModuleVersion(versionCode);
		} catch (Exception e) {
			Timber.e(e);
		}
	}
	
	/**
	 * Saves revision number of module to shared preferences
	 * @param moduleVersion Revision number of module
	 */
	public void saveModuleVersion(int moduleVersion) {
		// Zero or negative revisions are not stored, so a missing tag (parsed as 0) keeps the last
		// saved value.
		if (moduleVersion > 0) {
			// The value is stored only for a connection with a non-negative id, under
			// "module_version_" plus that id; for example, id 3 gives the key "module_version_3".
			if (MainApp.getInstance().getCurrentConnection().connectionId > -1) {
				PreferenceController preferenceController = new PreferenceController(appContext);
				preferenceController.setInt("module_version_" +
								MainApp.getInstance().getCurrentConnection().connectionId,
								moduleVersion);				
			}
		}
	}
	
		
	
	public boolean isServerCompatible(ConnectionConfig connectionConfig) {		
		// For app versions that compareVersions ranks above "1.9", the module needs versionCode 6
		// or more; older app versions need at least MainApp.apiVersion. Example: app version "2.0"
		// with versionCode 5 returns false.
		if (ResponseParser.compareVersions(connectionConfig.getAppVersion(), "1.9") > 0) {			
			if (connectionConfig.versionCode < 6) {
				return false;
			}
		} else {
			if (connectionConfig.versionCode < MainApp.apiVersion) {
				return false;
			}
		}			
		return true;
	}
	
	public boolean isModuleSupported(ConnectionConfig connectionConfig, int moduleId) {
		boolean supported = true;		
		int minRevision = VersionRegistry.getMinBuildFor(connectionConfig.getAppVersion(), moduleId);		
		// -1 means VersionRegistry has no minimum for this module on that app version, so the
		// module counts as supported.
		if (minRevision == -1)
			return true;
		
		// Example: a minimum of 120 with versionCode 110 gives false; a versionCode of 120 or more
		// gives true.
		if (connectionConfig.versionCode < minRevision) {
			supported = false;
		}			
		return supported;
	}
	
	public void showRequiresUpdate(Activity activity, Context context, int moduleId) {
		String versionName = VersionRegistry.getVersionName(moduleId);
		// The "[module_version]" placeholder in the localized message is replaced with the
		// module's version name, and the upgrade button is requested.
		showUpdateDialog(activity, context.getResources().getString(
				R.string.new_version_requires).replace("[module_version]", versionName),
				true, context);
	}
	
	public void showUpdateDialog(Activity activity, String message, boolean howToUpdate,
			Context activityContext) {
		// The lock is set after the null and finishing checks, so it is set only when a dialog
		// will be there to release it.
		if (MainApp.getInstance().isUpdateDialogShown()) {
			// Prevent multiple calls
			return;
		}
		if (activity == null) {
			return;
		}					
		if (activity.isFinishing()) {
			return;
		}									
		MainApp.getInstance().setUpdateDialogShown(true);
		// The dialog is built on the UI thread; UpdateDialogRunnable clears the flag again if it
		// cannot show the dialog.
		activity.runOnUiThread(new UpdateDialogRunnable(this, activityContext, message, howToUpdate,
			activity));
		return;						
	}

    public boolean meetsMinVersion(int moduleId) {
        // Unlike isModuleSupported, this reads the current connection and a minimum that does not
        // depend on the app version; with no connection the result is false.
        ConnectionConfig connection = MainApp.getInstance().getCurrentConnection();
        if (connection == null) {
            return false;
        }
        int versionCode = connection.versionCode;
        int minRevision = VersionRegistry.getMinBuild(moduleId);
        if (minRevision == -1) {
            return true;
        }
        if (versionCode >= minRevision) {
            return true;
        }
        return false;
    }
	
	/**
	 * Parses revision number from a revision tag
	 * @param revision Revision number in format $Revision: 3584 $
	 * @return Revision number
	 */
	public static int parseRevision(String revision) {
		String segment;
		int parsedRevision;
		// Null, the literal text "null" and the empty string all yield 0.
		if (revision == null || revision.equals("null") || revision.length() <= 0) {
			// No version returned
			return 0;
		}
		// Example: "$Revision: 3584 $" loses its dollar signs and label, trims to "3584" and
		// parses to 3584; a tag that is empty after stripping yields 0.
		segment = revision.replace("$", "").replace("Revision:", "").trim();
		if (segment.length() > 0) {
			parsedRevision = ResponseParser.parseInt(segment);
			return parsedRevision;
		} else {
			return 0;
		}
	}

}
