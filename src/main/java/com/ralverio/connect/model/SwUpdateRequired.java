/*
 * Holds a software update check reply from XML: whether an update is needed, release and version
 * strings, file and notes URLs, a cleanup flag and an optional dependency version.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class SwUpdateRequired {

    private static final String UPDATE_REQUIRED = "yes";

    @Element(name = "UpdateRequired")
    public String updateRequired;

    @Element(name = "LatestRelease")
    public String latestRelease;

    @Element(name = "LatestVersion")
    public String latestVersion;

    @Element(name = "DeviceVersion")
    public String deviceVersion;

    @Element(name = "FileUrl")
    public String fileUrl;

    @Element(name = "ReleaseNotesUrl")
    public String releaseNotesUrl;

    @Element(name = "CleanupRequired")
    public String cleanupRequired;

    @Element(name = "DependVersion", required = false)
    public String dependVersion;

    /**
     * Compares exactly with lower-case "yes", so "Yes" or a null value both give false.
     */
    public boolean isUpdateRequired() {
        return UPDATE_REQUIRED.equals(updateRequired);
    }

}
