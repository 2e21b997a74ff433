// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// the device's advertising identifier (null when none is available).
package com.amazon.device.ads;

class AdvertisingIdentifier {
    private final String value;

    AdvertisingIdentifier(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
