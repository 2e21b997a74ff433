// Stand-in for daimajia AndroidSwipeLayout (not served by a registry):
// the modes of a swipe adapter: one open row at a time, or several.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
