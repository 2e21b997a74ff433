/*
 * Empty marker interface; ResourceHelper casts any host it receives to TrackingFragment.
 */
package com.tordabex.orders.trackactions;

interface FragmentHost {
	
}
