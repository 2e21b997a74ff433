/*
 * Compile-time switches for debug behavior; logging follows the debug switch.
 */
package com.tordabex;

/**
 * Debug/Release configuration
 */
public final class DebugFlags {        
    public static final Boolean DEBUG_MODE = false;
    public static final Boolean LOG_MODE = DEBUG_MODE;
}
