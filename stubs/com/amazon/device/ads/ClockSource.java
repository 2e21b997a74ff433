// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// the clock property providers read.
package com.amazon.device.ads;

class ClockSource {
}
