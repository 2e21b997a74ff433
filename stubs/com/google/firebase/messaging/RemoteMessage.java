// Stands in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): an FCM message held in a Bundle as
// the service delivers it ("from", "google.message_id", "message_type", "google.priority", "google.sent_time", ... and
// the data entries); Builder makes one from a data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    // 1 = high, 2 = normal, 0 = unknown
    public int getPriority() {
        String priority = bundle.getString("google.priority");
        return "high".equals(priority) ? 1 : "normal".equals(priority) ? 2 : 0;
    }

    public long getSentTime() {
        Object sentTime = bundle.get("google.sent_time");
        // An unparsable string throws here, whereas Firebase logs it and returns 0.
        return sentTime instanceof Long ? (Long) sentTime
                : sentTime instanceof String ? Long.parseLong((String) sentTime) : 0L;
    }

    // The string entries that are not the message's own fields.
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder setData(Map<String, String> data) {
            // Adds to the entries already in the bundle; Firebase's setData replaces the earlier
            // data.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
