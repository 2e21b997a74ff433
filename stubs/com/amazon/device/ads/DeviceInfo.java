// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// the device's details sent with a request; no advertising identifier is available here.
package com.amazon.device.ads;

class DeviceInfo {
    private final AdvertisingIdentifier advertisingIdentifier = new AdvertisingIdentifier(null);

    AdvertisingIdentifier getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }
}
