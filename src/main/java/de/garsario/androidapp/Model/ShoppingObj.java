/*
 * Serializable shopping list entry with ids, product and reseller names, prices, seal counts,
 * dates and a checked flag. compareTo orders entries by reseller name ignoring case and, within
 * the same reseller, puts unchecked entries before checked ones. The class does not declare
 * Comparable, so sorting needs a comparator that calls compareTo.
 */
package de.garsario.androidapp.Model;

import de.garsario.androidapp.Helper.AppEnum;

import java.io.Serializable;

/**
 * Spiegelbild einer Shopping-Position im Shopping-Fenster
 */
public class ShoppingObj implements Serializable {

    /**
     * Strings default to empty, and ids, prices and seal counts to -1; Count starts at 1 and the
     * flags at false.
     */
    public String Name                              = "";
    public int UserId                               = -1;
    public String ChangeDate                        = "";
    public int ListEntryId                          = -1;
    public int ShoppingListId                       = -1;
    public String Text                              = "";
    public int RefId                                = -1;
    public String RefName                           = "";
    public String Reseller                          = "";
    public int Info_PPPriceID                       = -1;
    public int StoreId                              = -1;
    /**
     * Defaults to ListEntryType.Unknown rather than null.
     */
    public AppEnum.ListEntryType ListEntryType_2    = AppEnum.ListEntryType.Unknown;
    public double Price                             = -1;
    public double MyPrice                           = -1;
    public double Saving                            = -1;
    public double AvgPrice                          = -1;
    public double MaxPrice                          = -1;
    public double MinPrice                          = -1;
    public double OtherPricesMinValue               = -1;
    public double OtherPricesMaxValue               = -1;
    public String IconName                          = "";
    public String YpiSealUrl                        = "";
    public String ProductImage                      = "";
    public String ValidDate                         = "";
    public int Count                                = 1;
    public int Units                                = -1;
    public  String PurchaseDate                     = "";
    public boolean Checked                          = false;
    public  boolean Active                          = false;
    public String CreateDate                        = "";
    public int GoldSealCount                        = -1;
    public  int SilverSealCount                     = -1;
    public  int BronzeSealCount                     = -1;
    public String ValidFrom                         = "";
    public String ValidTo                           = "";
    public String CustomerImagePath                 = "";
    public int mediaId                              = -1;
    public String XY                                = "";

    public ShoppingObj() {

    }

    /**
     * Example: resellers "ABC" and "abc", with this entry unchecked and the other checked, give
     * -1; swapped, they give 1; when both have the same checked state, the result is 0. Different
     * reseller names are decided by String.compareTo on the lowercased names alone. A null
     * Reseller on either side throws.
     */
    public int compareTo( ShoppingObj shoppingLE ) {

        int ret = this.Reseller.toLowerCase().compareTo(shoppingLE.Reseller.toLowerCase());
        if ( ret == 0 && this.Checked == false && shoppingLE.Checked == true ) {
            ret = -1;
        }
        else if ( ret == 0 &&this.Checked == true && shoppingLE.Checked == false ) {
            ret = 1;
        }

        return ret;
    }
}
