/*
 * Reads the per-installation UUID from a private preferences file when the constructor runs. If
 * none is stored, it creates a random one and stores it, so getDeviceUuid returns the same value
 * across instances and launches.
 */
package de.garsario.androidapp.Registration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Aufgabe: Eine UUID je Installation. Beim ersten Aufruf erzeugt und in den SharedPreferences
 * gespeichert, danach immer dieselbe.
 */
public class DeviceUuidFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id != null) {
            // fromString throws IllegalArgumentException if the stored text is not a valid UUID.
            uuid = UUID.fromString(id);
        } else {
            uuid = UUID.randomUUID();
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
