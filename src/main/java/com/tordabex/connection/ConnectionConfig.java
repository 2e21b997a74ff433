/*
 * Holds the settings of one store connection as public fields with defaults, and builds from them
 * the URLs and authentication value used to call the store. getBaseUrl normalises host, adds a
 * scheme chosen by sslProtocol and adds a trailing slash. getFullUrl appends the script path
 * chosen by connectionType. getAuthHash picks one of three forms of the key and secret, depending
 * on versions and the Firebase sign-in state.
 */
package com.tordabex.connection;

import com.tordabex.MainApp;
import com.google.firebase.auth.FirebaseAuth;

public class ConnectionConfig {

    public int connectionId = -1;
    public String title;
    public String storeTitle = "";
    public String host = "";
    public String userKey = "";
    public String secret = "";
    public int askPass = 0;
    public int retrieveTitle = 1;
    public String orderStatuses = "";
    public int storeGroupId = -1;
    public String currency = "";
    public String statusColors = "";
    public String sslProtocol = "TLSv1.3";
    public int urlWithStoreCode = 0;
    public int showStoreName = 0;
    public int pushNewOrder = 1;
    public String pushStatuses = "-1";
    public int pushNewCustomer = 1;
    public int showProductThumb = 1;
    public int versionCode = 0;
    public int useIon = 0;
    public int showNotRegisteredCustomers = 1;
    public int showCustomerWithoutOrders = 1;
    public int playNotificationSignal = 0;
    /**
     * Only 0 and 1 change the path in getFullUrl. It defaults to 0 because it has no initialiser.
     */
    public int connectionType;
    public int timeout;
    public String sessionKey;
    private String appVersion = "";
    private String httpMethod = "POST";
    public boolean active = true;
    /** Non-zero when the connector still has to be installed (ParentActivity.showInstallDialog); nothing sets it yet. */
    public int connectorStatus;

    public ConnectionConfig() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setHttpMethod(String method) {
        this.httpMethod = method;
    }

    public String getFullUrl() {
        String url = getBaseUrl();
        // Bridge mode 0 appends the connector path unless it is already present. With URL mode 1,
        // "index.php/" is left out of the appended path; the shared static path is not changed.
        if ((connectionType == 0) && (!url.contains(MainApp.connectorPath))) {
            String path = MainApp.connectorPath;
            if ((urlWithStoreCode == 1) && (path.contains("index.php/"))) {
                path = path.replace("index.php/", "");
            }
            url += path;
        }

        if ((1 == connectionType) && (!url.contains("mobile-bridge.php?mob=1"))) {
            url += "mobile-bridge.php?mob=1";
        }

        return url;
    }

    // Below the minimum version code and at version 1.9 or older the legacy encoding is used.
    public String getAuthHash() {
        if ((versionCode < MainApp.minVersion)
                && (com.tordabex.util.ResponseParser.compareVersions(appVersion, "1.9") <= 0)) {
            return com.tordabex.util.ResponseParser.legacyEncode(userKey + secret);
        }
        // Once the legacy case is ruled out, a signed-in Firebase user makes the secret alone the
        // auth value, without userKey.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            return secret;
        }
        return com.tordabex.util.ResponseParser.encode(userKey + secret);
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public String getBaseUrl() {

        String url = com.tordabex.util.ResponseParser.normalizeUrl(host);
        // Returning early on an empty host also keeps charAt below from reading index -1.
        if (url.isEmpty())
            return url;
        // Only the exact string "no SSL" selects plain http; any other value, including the
        // TLSv1.3 default, gets https. A URL that already contains the matching scheme is not
        // given a second one.
        if (sslProtocol.equals("no SSL")) {
            if (!url.contains("http://"))
                url = "http://" + url;
        } else {
            if (!url.contains("https://"))
                url = "https://" + url;
        }

        if (url.charAt(url.length() - 1) != '/')
            url += "/";

        return url;
    }

    public boolean hasSessionKey() {
        return (sessionKey != null) && (!sessionKey.isEmpty());
    }

    public void setAppVersion(String connectorVersion) {
        appVersion = connectorVersion;
    }

    public String getTitle() {
        return title;
    }
}
