package com.tordabex.authorization.splash;

import io.reactivex.functions.BiFunction;

/**
 * Combines the splash delay with the auth check, keeping only the auth check result.
 */
public final class SecondArgumentBiFunction implements BiFunction<Long, Boolean, Boolean> {

    /**
     * Stateless, so one shared instance serves every combine call.
     */
    public static final SecondArgumentBiFunction instance = new SecondArgumentBiFunction();

    private SecondArgumentBiFunction() {}

    @Override
    public Boolean apply(Long aLong, Boolean aBoolean) {
        // The delay value is discarded; only the auth result reaches subscribers.
        return aBoolean;
    }

}
