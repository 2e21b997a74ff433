/*
 * Declares a package-private class that holds no state and has only an empty public constructor.
 */
package com.tordabex.connection;

class EmptyConnection {

    public EmptyConnection() {
    }
}
