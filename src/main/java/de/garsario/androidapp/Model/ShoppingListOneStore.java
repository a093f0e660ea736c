/*
 * Serializable per-store summary for a shopping list, holding store identity, address, distance,
 * totals, price count and savings, plus two flags.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;

public class ShoppingListOneStore implements Serializable {

    public boolean hasAllProducts               = false;
    public boolean IsStoreInStoreTotalsMap      = false;

    public int StoreId                          = -1;
    public String IconName                      = "";
    public boolean IsStoreFavorite              = false;
    public String ResellerName                  = "";
    public String Street                        = "";
    public String City                          = "";
    /**
     * Distance, totals, price count and savings start at -1 until assigned, while both flags start
     * false.
     */
    public int Distance                         = -1;
    public double Totals                        = -1;
    public int PriceCount                       = -1;
    public double Saving                        = -1;
    public double maxSaving                     = -1;

    public ShoppingListOneStore() {
    }
}
