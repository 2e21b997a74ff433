/*
 * Keeps a default product name and an optional override; getName returns the override when it is
 * non-null, otherwise the default.
 */
package com.tordabex.products;

public class ProductNameHolder {

    String defaultName;

    String overrideName;

    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public String getName() {
        return overrideName == null ? defaultName : overrideName;
    }

    public String getDefaultName() {
        return defaultName;
    }

}
