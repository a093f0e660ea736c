// Stand-in for org.piwik.sdk.extra.TrackHelper of the Piwik Android SDK (not served here): builders that hand a
// simple record (type plus the fields set) to Tracker.track.
package org.piwik.sdk.extra;

import org.piwik.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public Download download() {
        return new Download();
    }

    public ExceptionBuilder exception(Throwable throwable) {
        return new ExceptionBuilder(throwable);
    }

    public abstract static class BaseEvent {
        final Map<String, String> mRecord = new LinkedHashMap<>();

        BaseEvent(String type) {
            mRecord.put("type", type);
        }

        public void with(Tracker tracker) {
            tracker.track(mRecord);
        }
    }

    public static class Screen extends BaseEvent {
        Screen(String path) {
            super("screen");
            mRecord.put("url", path);
        }

        public Screen title(String title) {
            mRecord.put("title", title);
            return this;
        }
    }

    public static class EventBuilder extends BaseEvent {
        EventBuilder(String category, String action) {
            super("event");
            mRecord.put("category", category);
            mRecord.put("action", action);
        }

        public EventBuilder name(String name) {
            mRecord.put("name", name);
            return this;
        }

        public EventBuilder value(Float value) {
            mRecord.put("value", String.valueOf(value));
            return this;
        }
    }

    public static class Download extends BaseEvent {
        Download() {
            // This stub records a download on every call, while the real download event is sent
            // only once per app version.
            super("download");
        }
    }

    public static class ExceptionBuilder extends BaseEvent {
        ExceptionBuilder(Throwable throwable) {
            super("exception");
            mRecord.put("exception", String.valueOf(throwable));
        }
    }
}
