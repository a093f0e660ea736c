/*
 * Serializable container pairing a list of ShoppingObj entries with one MyChart; both start as
 * null.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingData implements Serializable {

    public ArrayList<ShoppingObj> ShoppingList = null;
    public MyChart MyChart = null;

    public ShoppingData() {

    }
}
