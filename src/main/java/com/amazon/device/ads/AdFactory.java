package com.amazon.device.ads;

/**
 * Factory class for creating instances of {@link Ad}.
 */
public class AdFactory {
    
    /**
     * Constructs new instance of {@link Ad}.
     * 
     * @param adConfig
     *            The {@link AdConfig} for the {@link Ad}.
     * @return The instance of the {@link Ad}.
     */
    public Ad createAd(AdConfig adConfig) {
        // Each call builds a fresh Ad; instances are never reused or cached.
        return new Ad(adConfig);
    }
}
