/*
 * One-method callback taking an int; a lambda can implement it.
 */
package com.alvivex;

public interface MessageCallback {
    void onMessage(int message);
}
