// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// the data of an ad request: the device it is made on.
package com.amazon.device.ads;

class AdRequestData {

    static class Request {
        private final DeviceInfo deviceInfo;

        Request(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }
    }
}
