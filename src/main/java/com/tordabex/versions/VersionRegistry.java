/*
 * Maps a module id and a connection's platform to the module's version name and minimum build by a
 * linear search of a fixed table. The platform id comes from MainApp.resolveApiLevel applied to an
 * app version string, which is taken from the current connection or, in getMinBuildFor, given by
 * the caller. When no row matches the pair, the lookups return "1.0.0" or 0.
 */
package com.tordabex.versions;

import com.tordabex.MainApp;

public class VersionRegistry {

	/**
	 * Each module and platform pair appears at most once, so entry order doesn't change results; a
	 * duplicate pair would leave only its first row reachable. E.g. module 5004 on platform 3
	 * gives "1.3.2" and build 95.
	 */
	private static VersionEntry[] versions = new VersionEntry[]{
            new VersionEntry(5001, 1, 23, "1.2.0"),
            new VersionEntry(5001, 3, 85, "1.2.0.1"),
            new VersionEntry(5001, 6, 1, "1.0.0"),

            new VersionEntry(5002, 1, 23, "1.2.0"),
            new VersionEntry(5002, 3, 85, "1.2.0.1"),
            new VersionEntry(5002, 2, 14, "1.1.9"),
            new VersionEntry(5002, 5, 1, "1.0.0"),
            new VersionEntry(5002, 6, 1, "1.0.0"),

            new VersionEntry(5003, 1, 24, "1.2.1"),
            new VersionEntry(5003, 3, 76, "1.0.0"),
            new VersionEntry(5003, 6, 1, "1.0.0"),

            new VersionEntry(5004, 3, 95, "1.3.2"),
            new VersionEntry(5004, 2, 18, "1.3.0"),
            new VersionEntry(5004, 5, 1, "1.0.0"),
            new VersionEntry(5004, 1, 37, "1.3.0"),
            new VersionEntry(5004, 4, 9, "1.2.0"),
            new VersionEntry(5004, 6, 1, "1.0.0"),

            new VersionEntry(5005, 1, 37, "1.3.0"),
            new VersionEntry(5005, 3, 95, "1.3.2"),
            new VersionEntry(5005, 2, 18, "1.3.0"),
            new VersionEntry(5005, 5, 1, "1.1.0"),
            new VersionEntry(5005, 4, 9, "1.2.0"),
            new VersionEntry(5005, 6, 1, "1.0.0"),

            new VersionEntry(5006, 1, 47, "1.3.10"),

            new VersionEntry(5007, 1, 51, "1.4.0"),
            new VersionEntry(5007, 2, 28, "1.4.0"),

            new VersionEntry(5008, 4, 24, "1.3.7"),
            new VersionEntry(5008, 1, 52, "1.4.1"),
            new VersionEntry(5008, 2, 29, "1.4.1"),
            new VersionEntry(5008, 3, 104, "1.4.6"),
            new VersionEntry(5008, 6, 6, "1.0.6"),

            new VersionEntry(5009, 1, 53, "1.4.2"),
            new VersionEntry(5009, 2, 31, "1.4.3"),
            new VersionEntry(5009, 4, 25, "1.4.0"),

            new VersionEntry(5010, 4, 25, "1.4.0"),
            new VersionEntry(5010, 2, 34, "1.4.6"),
            new VersionEntry(5010, 1, 57, "1.4.6"),

            new VersionEntry(5011, 4, 31, "1.4.7"),

            new VersionEntry(5012, 1, 60, "1.4.9"),

            new VersionEntry(5013, 1, 62, "1.4.11"),
            new VersionEntry(5013, 4, 37, "1.4.12"),
            new VersionEntry(5013, 2, 35, "1.4.7"),
            new VersionEntry(5013, 3, 106, "1.4.9"),
            new VersionEntry(5013, 6, 7, "1.0.8"),

    };
	
	/**
	 * Falls back to "1.0.0" both when there is no current connection and when the table has no row
	 * for the pair; e.g. module 5006 only has platform 1, so any other platform gets "1.0.0".
	 */
	public static String getVersionName(int moduleId) {
		if (null == MainApp.getInstance().getCurrentConnection()) {
			return "1.0.0";
		}
		
		String apiLevel = MainApp.getInstance().getCurrentConnection().getAppVersion();
		int platformId = MainApp.resolveApiLevel(apiLevel);
		
		for (VersionEntry version : versions) {
			if (version.getPlatformId() == platformId && version.getModuleId() == moduleId) {
				return version.getVersionName();
			}
		}
		
		return "1.0.0";
	}

    /**
     * Callers need a current connection, since its app version is read without a null check; an
     * unknown pair returns 0.
     */
    public static int getMinBuild(int moduleId) {
        String apiLevel = MainApp.getInstance().getCurrentConnection().getAppVersion();
        int platformId = MainApp.resolveApiLevel(apiLevel);

        for (VersionEntry version : versions) {
            if (version.getPlatformId() == platformId && version.getModuleId() == moduleId) {
                return version.getMinBuild();
            }
        }

        return 0;
    }

    /**
     * Same lookup with a caller-supplied app version string, so it works for a connection other
     * than the current one; e.g. a string resolving to platform 2 with module 5010 gives 34.
     */
    public static int getMinBuildFor(String apiLevel, int moduleId) {
        int platformId = MainApp.resolveApiLevel(apiLevel);

        for (VersionEntry version : versions) {
            if (version.getPlatformId() == platformId && version.getModuleId() == moduleId) {
                return version.getMinBuild();
            }
        }

        return 0;
    }
}
