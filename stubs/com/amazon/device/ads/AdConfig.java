// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// the configuration an ad is built from (holds nothing here).
package com.amazon.device.ads;

public class AdConfig {
}
