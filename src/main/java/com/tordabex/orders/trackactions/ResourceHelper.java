/*
 * Keeps a host together with its Context and Resources. The host must be a TrackingFragment or the
 * cast throws, and it must be attached, since getContext returns null otherwise and getResources
 * would then fail.
 */
package com.tordabex.orders.trackactions;

import android.content.Context;
import android.content.res.Resources;

class ResourceHelper implements ContextHolder {
    private Context context;
    private Resources resources;
    private FragmentHost host;

    ResourceHelper(FragmentHost host){
        this.host = host;
        this.context = ((TrackingFragment)host).getContext();
        this.resources = context.getResources();
    }

}
