/*
 * Current location fields, empty or 0 at start, sit beside default fields that hold fixed preset
 * coordinates, city, postal code, street and distance.
 */
package de.garsario.androidapp.Model;

public class UserLocation {

    public double defaultLat            = 50.114184;
    public double defaultLng            = 8.678512;
    public String defaultCity           = "Frankfurt am Main";
    public String defaultPostalCode     = "60313";
    public String defaultStreet         = "Schillerstra\u00dfe 2";
    public int defaultDistance          = 10;

    public String City                  = "";
    public String PostalCode            = "";
    public String Country               = "";
    public String Street                = "";
    /**
     * Latitude and Longitude are strings here, while the default coordinates are doubles.
     */
    public String Latitude              = "";
    public String Longitude             = "";
    public String State                 = "";
    public int Distance                 = 0;

    public UserLocation() {

    }
}
