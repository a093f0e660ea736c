// Stand-in for org.piwik.sdk.TrackerConfig of the Piwik Android SDK (not served here).
package org.piwik.sdk;

public class TrackerConfig {
    final String mApiUrl;
    final int mSiteId;
    final String mTrackerName;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        mApiUrl = apiUrl;
        mSiteId = siteId;
        mTrackerName = trackerName;
    }
}
