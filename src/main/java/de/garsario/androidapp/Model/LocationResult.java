/*
 * Callback contract: subclasses receive either a found location or an error message.
 */
package de.garsario.androidapp.Model;

import android.location.Location;

public abstract class LocationResult {
    public abstract void gotLocation( Location location );

    public abstract void Error( String Error );
}
