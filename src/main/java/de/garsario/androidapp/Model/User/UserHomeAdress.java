/*
 * Holds a location as string coordinates, an address text and an integer perimeter.
 */
package de.garsario.androidapp.Model.User;

public class UserHomeAdress {
    public String Latitude = "";
    public String Longitude = "";
    public String Address = "";
    public int Perimeter = 0; // 0 ist keine gewälte

}
