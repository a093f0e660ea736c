// Stand-in for org.piwik.sdk.Tracker of the Piwik Android SDK (not served here). It sends nothing: every tracked
// record is kept in memory (getTracked) and logged.
package org.piwik.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "PiwikTracker";

    private final TrackerConfig mConfig;
    private final List<Map<String, String>> mTracked = new ArrayList<>();
    private String mUserId;

    Tracker(TrackerConfig config) {
        mConfig = config;
    }

    public synchronized Tracker setUserId(String userId) {
        mUserId = userId;
        Log.d(TAG, mConfig.mTrackerName + " userId=" + userId);
        return this;
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    /**
     * Called by TrackHelper's builders: one record (key "type" plus the fields that were set).
     */
    public synchronized void track(Map<String, String> record) {
        mTracked.add(Collections.unmodifiableMap(record));
        Log.d(TAG, mConfig.mTrackerName + " site " + mConfig.mSiteId + ": " + record);
    }

    /**
     * Everything tracked so far, oldest first.
     */
    public synchronized List<Map<String, String>> getTracked() {
        return new ArrayList<>(mTracked);
    }
}
