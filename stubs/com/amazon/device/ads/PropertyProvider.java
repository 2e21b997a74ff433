// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// a named property (with its debug key) of an ad request.
package com.amazon.device.ads;

abstract class PropertyProvider {
    private final ConfigSource configSource;
    private final String propertyKey;
    private final String debugPropertyKey;
    private final ClockSource clockSource;

    PropertyProvider(ConfigSource configSource, String propertyKey, String debugPropertyKey, ClockSource clockSource) {
        this.configSource = configSource;
        this.propertyKey = propertyKey;
        this.debugPropertyKey = debugPropertyKey;
        this.clockSource = clockSource;
    }

    protected abstract String getPropertyValue(AdRequestData.Request adRequest);
}
