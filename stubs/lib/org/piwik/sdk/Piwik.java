// Stand-in for org.piwik.sdk.Piwik of the Piwik Android SDK (not served here): hands out Trackers that only keep
// what they are told in memory.
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    private static Piwik sInstance;

    private Piwik() {
    }

    public static synchronized Piwik getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Piwik();
        }
        return sInstance;
    }

    public Tracker newTracker(TrackerConfig trackerConfig) {
        return new Tracker(trackerConfig);
    }
}
