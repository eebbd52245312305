/*
 * An immutable holder for the five disclosure strings, stored exactly as given with no null or
 * format checks. FeedAppDownload uses getAppName as the download title when an ad carries this
 * info. Every getter returns its constructor argument unchanged.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * What a download ad must disclose about its app: name, developer, version, and the addresses of
 * its permission list and privacy policy.
 */
@KeepForSdk
public final class ComplianceInfo {

    private final String appName;
    private final String developerName;
    private final String appVersion;
    private final String permissionUrl;
    private final String privacyUrl;

    /**
     * Any argument may be null; nothing here validates the strings.
     */
    public ComplianceInfo(String appName, String developerName, String appVersion,
                          String permissionUrl, String privacyUrl) {
        this.appName = appName;
        this.developerName = developerName;
        this.appVersion = appVersion;
        this.permissionUrl = permissionUrl;
        this.privacyUrl = privacyUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
