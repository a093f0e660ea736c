/*
 * Price summary of a product: normal and current price ranges, an average, favorite and pick alarm
 * flags, and small prices. It also holds a cluster EAN and tag id lists.
 */
package de.garsario.androidapp.Model.Product;

import de.garsario.androidapp.Model.SmallPrice;

import java.util.ArrayList;

public class ProductView {

    public double NormalPriceMin;
    public double NormalPriceMax;
    public double MinPrice;
    public double MaxPrice;
    public double AvgPrice;
    public boolean IsFavorite;
    public boolean IsPickAlarm;
    /**
     * Starts null, while both tag id lists below start empty.
     */
    public ArrayList<SmallPrice> SmallPrices;

    public String ClusterEAN;
    public ArrayList<Integer> CommonTagIds = new ArrayList<Integer>();
    public ArrayList<Integer> ClusterTagIds = new ArrayList<Integer>();
}
