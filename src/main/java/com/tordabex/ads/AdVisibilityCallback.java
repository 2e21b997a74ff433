/*
 * Abstract hook told when the banner becomes visible or hidden.
 */
package com.tordabex.ads;

abstract class AdVisibilityCallback {
    abstract void onVisibilityChanged(boolean visible);
}
