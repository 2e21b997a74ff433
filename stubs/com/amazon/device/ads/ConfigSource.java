// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// the shared source of ad configuration (empty here).
package com.amazon.device.ads;

class ConfigSource {
    private static final ConfigSource instance = new ConfigSource();

    static ConfigSource getInstance() {
        return instance;
    }
}
