// Stands in for the colour helpers of the picker library carried under com.alvivex (see com/alvivex/a_2.java).
package com.alvivex.a;

public final class a_2 {

    /** The colour with its alpha replaced, e.g. a(0xFF336699, 0x80) = 0x80336699. */
    public static int a(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /** The colour as hex digits without leading zeros, e.g. "80336699" or "336699" for alpha 0. */
    public static String a(int color) {
        return Integer.toHexString(color);
    }
}
