/*
 * Holds one connection's settings: address, user name, credentials hash, display name, several
 * notification and display switches, lists of order-status ids and a per-status color map. Every
 * field is public, mutable and has a default. The constructor overwrites all of them except the
 * color map, which keeps its empty default.
 */
package com.tordabex.managers.firestore.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFSConnection {

    public String url = "";
    public String userName = "";
    public String credentialsHash = "";
    public String connectionName = "";
    public boolean retrieveNameAutomatically = true;

    public boolean notifyNewOrderCreation = true;
    public boolean notifyOrderStatusChanges = true;
    public boolean notifyNewCustomerRegistration = true;
    public boolean loopNotificationSound = false;
    public boolean showProductsThumbnails = true;

    public List<String> notifiedOrderStatusesIds = new ArrayList<>();

    /**
     * Starts null, unlike the notified list, so readers must handle a missing list; the
     * constructor can also set either list to null.
     */
    public List<String> notNotifiedOrderStatusIds = null;
    public Map<String, Integer> orderStatusesColors = new HashMap<>();

    public UserFSConnection(String url,
                            String userName,
                            String credentialsHash,
                            String connectionName,
                            boolean retrieveNameAutomatically,
                            boolean notifyNewOrderCreation,
                            boolean notifyOrderStatusChanges,
                            boolean notifyNewCustomerRegistration,
                            boolean loopNotificationSound,
                            boolean showProductsThumbnails,
                            List<String> notifiedOrderStatusesIds,
                            List<String> notNotifiedOrderStatusIds) {
        this.url = url;
        this.userName = userName;
        this.credentialsHash = credentialsHash;
        this.connectionName = connectionName;
        this.retrieveNameAutomatically = retrieveNameAutomatically;

        this.notifyNewOrderCreation = notifyNewOrderCreation;
        this.notifyOrderStatusChanges = notifyOrderStatusChanges;
        this.notifyNewCustomerRegistration = notifyNewCustomerRegistration;
        this.loopNotificationSound = loopNotificationSound;
        this.showProductsThumbnails = showProductsThumbnails;

        // Stores the passed lists themselves, not copies, so later changes made by the caller show
        // up here.
        this.notifiedOrderStatusesIds = notifiedOrderStatusesIds;

        this.notNotifiedOrderStatusIds = notNotifiedOrderStatusIds;
    }
}
