/*
 * Sets up process-wide services when the app starts: it initializes the Fresco image pipeline,
 * records which activity is currently in the foreground through lifecycle callbacks, and lazily
 * builds one Piwik tracker on first request. It also passes strong memory-trim signals to a static
 * list of listeners, which components join and leave with registerMemoryListener and
 * unregisterMemoryListener.
 */
package de.garsario.androidapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;

public class App extends Application {

    private Tracker tracker;
    private Activity activeActivity;

    public interface IMemoryInfo {
        public void goodTimeToReleaseMemory();
    }

    /**
     * Static, so listeners stay registered until they unregister themselves; the same listener can
     * be added twice, and remove drops only its first occurrence.
     */
    private static List<IMemoryInfo> memInfoList = new ArrayList<>();

    static public void registerMemoryListener(IMemoryInfo memoryInfo) {
        memInfoList.add(memoryInfo);
    }

    static public void unregisterMemoryListener(IMemoryInfo memoryInfo) {
        memInfoList.remove(memoryInfo);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        setupActivityListener();

    }

    private void setupActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on resume and cleared on pause, so getActiveActivity returns null whenever
                // no activity is in the foreground.
                activeActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activeActivity = null;

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns the cached instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            Piwik piwik = Piwik.getInstance(this);
            String piwikServer = "http://analytics.example/piwik/piwik.php";
            int pIDSite = 9;
            TrackerConfig trackerConfig = new TrackerConfig(piwikServer, pIDSite , "DEFAULT_TRACKER");
            tracker = piwik.newTracker(trackerConfig);
        }
        return tracker;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only levels at or above TRIM_MEMORY_RUNNING_LOW reach the listeners; lower levels such
        // as TRIM_MEMORY_RUNNING_MODERATE are ignored.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            try {
                // notify listeners from last registered to first
                for (int i=memInfoList.size()-1; i>=0; --i){
                    // The per-listener catch keeps one failing listener from skipping the rest;
                    // walking backwards by index lets a listener remove itself without shifting
                    // the entries not yet visited.
                    try {
                        memInfoList.get(i).goodTimeToReleaseMemory();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Activity getActiveActivity() {
        return activeActivity;
    }
}
