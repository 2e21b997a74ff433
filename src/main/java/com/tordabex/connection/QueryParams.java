/*
 * Collects request parameters with one value per name, each stored as a one-element list. They can
 * be rendered either as a map for query or form arguments, or as a name=value string joined by
 * "&". Both renderings escape only "|" and space, turn a null value into an empty string and leave
 * keys as they are. The order comes from the HashMap, not from the order of insertion.
 */
package com.tordabex.connection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryParams {

    HashMap<String, List<String>> params = new HashMap<>();

    /**
     * Putting an existing name replaces its old value. Arrays.asList gives a fixed-size list, so
     * no second value can be added to it later.
     */
    public void put(String name, String value) {
        if (params.containsKey(name)) {
            params.remove(name);
        }
        params.put(name, Arrays.asList(value));
    }

    /**
     * Returns the live map, so changes made through it show up in later renderings.
     */
    public HashMap<String, List<String>> getParams() {
        return this.params;
    }

    public Map<String, String> toEncodedMap() {
        Map<String, String> sVals = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue().get(0);
            if (val != null) {
                // Example: "a b|c" becomes "a%20b%7Cc", while characters such as "&" or "=" pass
                // through unescaped.
                val = val.replace("|", "%7C");
                val = val.replace(" ", "%20");
            } else {
                val = "";
            }
            sVals.put(key, val);
        }
        return sVals;
    }

    @Override
    public String toString() {
        String retVal = "";
        // With no parameters the result is the empty string.
        if (params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue().get(0);
                if (val != null) {
                    val = val.replace("|", "%7C");
                    val = val.replace(" ", "%20");
                } else {
                    val = "";
                }

                if (sb.length() > 0)
                    sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(val);
            }
            retVal = sb.toString();
        }
        return retVal;
    }

    public void clear() {
        params.clear();
    }

    public void remove(String key) {
        params.remove(key);
    }
}
