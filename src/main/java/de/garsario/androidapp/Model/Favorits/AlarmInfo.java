/*
 * Groups alarm entries for products and stores into two serializable lists that both start empty.
 */
package de.garsario.androidapp.Model.Favorits;

import java.io.Serializable;
import java.util.ArrayList;

public class AlarmInfo implements Serializable {

    public ArrayList<AlarmProduct> Products = new ArrayList<AlarmProduct>();
    public ArrayList<AlarmStore> Stores = new ArrayList<AlarmStore>();
}
