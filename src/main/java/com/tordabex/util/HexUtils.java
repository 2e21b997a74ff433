/*
 * Left-pads a hex string with zeros to eight characters and prefixes "#", so "ff0000" becomes
 * "#00ff0000"; inputs of eight or more characters get no padding.
 */
package com.tordabex.util;

public class HexUtils {
    public static String toPaddedHex(String hex) {
        final int length = 8;
        int zeros = (length - hex.length());
        String str = "";
        for (int c = 0; c < zeros; c++) {
            str += "0";
        }

        return "#" + str + hex;
    }
}
