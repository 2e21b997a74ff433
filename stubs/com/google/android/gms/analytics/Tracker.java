// Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served by a
// registry): keeps the current screen name and the last hits in memory; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final int KEPT_HITS = 20;

    private final String trackingId;
    private final Deque<Map<String, String>> lastHits = new ArrayDeque<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        lastHits.addLast(hit);
        if (lastHits.size() > KEPT_HITS) {
            lastHits.removeFirst();
        }
    }
}
