/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tordabex.ads;

class EmptyAdHolder {}
