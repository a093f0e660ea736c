/*
 * A static wrapper over the Piwik SDK's TrackHelper that records screens, events, downloads,
 * exceptions and the user id. The Tracker is taken once from the App application object and cached
 * in a static field, and every later call reuses it. Each method catches any exception and only
 * logs it.
 */
package de.garsario.androidapp.Piwik;

import android.app.Application;
import android.util.Log;

import de.garsario.androidapp.App;

import org.piwik.sdk.Tracker;
import org.piwik.sdk.extra.TrackHelper;

public class PiwikClass {
    private  static Tracker mTracker;
    /**
     * Fetches the tracker only while none is cached. The cast needs the Application to be App;
     * otherwise the exception is caught and logged by the calling method.
     */
    private static void setTracker(Application app){
        if (app != null && mTracker == null) {
            App application = (App) app;
            mTracker = application.getTracker();
        }
    }


    public static void Screen(Application app, String url, String name) {
        try {
            if(app != null)
            {
                setTracker(app);
            }
            if(mTracker != null) {
                TrackHelper.track().screen(url).title(name).with(mTracker);
            }

        } catch (Exception ex) {
            Log.e("PiwikClass", ex.getMessage());
        }
    }

    /**
     * The shorter overloads pass name "" and value 0f, which selects the plain-event branch.
     */
    public static void Event(Application app, String category, String action) {
        Event(app,category,action,"",0f);
    }
    public static void Event(Application app, String category, String action, String name) {
        Event(app,category,action,name,0f);
    }

    public static void Event(Application app, String category, String action, String name, Float value) {

        try {
            setTracker(app);
            // Exactly one branch fires per call. Event(app,"Menu","Open") has an empty name and
            // value 0, so it is tracked as a bare event. A name with value 0 adds the name, and
            // value 2f adds both name and value.
            if (mTracker != null && name.equals("") && value == 0) {
                TrackHelper.track().event(category, action)
                        .with(mTracker);
            }
            if (!name.equals("") && value == 0) {
                TrackHelper.track().event(category, action)
                        .name(name)
                        .with(mTracker);
            }
            if (value > 0) {
                TrackHelper.track().event(category, action)
                        .name(name)
                        .value(value)
                        .with(mTracker);
            }
        } catch (Exception ex) {
            Log.e("PiwikClass", ex.getMessage());
        }

    }

    public static void Download(Application app){
        try {
            setTracker(app);
            if(mTracker != null) {

                TrackHelper.track().download().with(mTracker);
            }

        } catch (Exception ex) {
            Log.e("PiwikClass", ex.getMessage());
        }
    }

    public static void Exception(Application app, Throwable exepection) {
        try {
            if(app != null) {
                setTracker(app);
            }
            if(mTracker != null) {
                TrackHelper.track().exception(exepection).with(mTracker);
            }
        } catch (Exception ex) {
            Log.e("PiwikClass", ex.getMessage());
        }

    }

    /**
     * Sets the user id on the shared tracker, so every later hit from any caller carries it.
     */
    public static void UserId(Application app, String userid){
        try {
            setTracker(app);
            if(mTracker != null) {
                mTracker.setUserId(userid);
            }
        } catch (Exception ex) {
            Log.e("PiwikClass", ex.getMessage());
        }
    }


}
