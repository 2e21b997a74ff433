/*
 * Holds one row of VersionRegistry's table, a module id and platform id pair mapped to a minimum
 * build number and a version name, exposed through getters only.
 */
package com.tordabex.versions;

class VersionEntry {
	private int platformId;
	private int moduleId;
    private int minBuild;
	private String versionName;

	VersionEntry(int moduleId, int platformId, int minBuild, String versionName) {
		this.platformId = platformId;
		this.moduleId = moduleId;
        this.minBuild = minBuild;
		this.versionName = versionName;
	}
	
	int getPlatformId() {
		return platformId;
	}
	
	int getModuleId() {
		return moduleId;
	}
	
	String getVersionName() {
		return versionName;
	}

    int getMinBuild() {
        return minBuild;
    }
}
