/*
 * Holds favorite stores and products with a saving total and promotion count, all starting empty
 * or zero.
 */
package de.garsario.androidapp.Model.Favorits;

import java.util.ArrayList;

public class FavoriteInfos {
    public ArrayList<FavoriteStore> Stores = new ArrayList<FavoriteStore>();
    public ArrayList<FavoriteProduct> Products = new ArrayList<FavoriteProduct>();
    public double Saving = 0;
    public int PromotionCount = 0;
}
