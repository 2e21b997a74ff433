package com.amazon.device.ads;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Contains methods for checking for various permissions.
 */
class PermissionChecker
{

    /**
     * @param context
     * @param permissionKey
     * @return True if permissions are granted, false otherwise.
     */
    public boolean hasPermission(Context context, String permissionKey)
    {
        // Uses the calling-or-self check, so a call made on behalf of another process also counts
        // that caller's grants.
        return context.checkCallingOrSelfPermission(permissionKey) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if we have permission to access the location
     *
     * @param context
     * @return True if permissions are granted, false otherwise.
     */
    public boolean hasLocationPermission(Context context)
    {
        // If either permissions are granted, we can access location
        return hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") || hasPermission(context,
                "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Checks if we have permission to access storage
     *
     * @param context
     * @return True if permissions are granted, false otherwise.
     */
    public boolean hasStoragePermission(Context context)
    {
        // Only write access is checked; read access is not tested separately.
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Checks if we have internet access.
     *
     * @param context
     * @return True if permissions are granted, false otherwise.
     */
    public boolean hasInternetPermission(Context context)
    {
        // Checks only the manifest grant, not whether a network is currently reachable.
        return hasPermission(context, "android.permission.INTERNET");
    }
}
