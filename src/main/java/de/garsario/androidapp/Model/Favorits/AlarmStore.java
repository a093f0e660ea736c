/*
 * Serializable record of one store's alarm data: identity and address text, price and promotion
 * counts, and favorite alarm and new media flags. It also holds seal, coupon and addition flags
 * with their counts. Every field is public with no initializer, so it starts at the Java default
 * of 0, false or null until filled in.
 */
package de.garsario.androidapp.Model.Favorits;

/**
 * Implements Serializable, so an AlarmInfo can be serialized
 * while its Stores list holds entries.
 */
public class AlarmStore implements java.io.Serializable {

    //sonstiges
    public int StoreId;
    public String Name;
    public int Distance;
    public int PriceCount;
    public int Promotions;
    public int CondFul;
    /**
     * Each boolean below has its own Count field, which is set separately and not derived from the
     * flag.
     */
    public boolean FavoriteAlarm;
    public int CountFavoriteAlarm;
    public int FavoritesProductCount;
    public boolean NewMedia;
    public int CountNewMedia;
    public String IconName;
    public String ResellerName;
    public String City;
    public String Street;
    public String Zip;
    public String Notification;

    //Seals
    public boolean GoldSeal;
    public boolean SilverSeal;
    public boolean BronzeSeal;
    public int CountGoldSeal;
    public int CountSilverSeal;
    public int CountBronzeSeal;

    //Coupon, Addition
    public boolean Coupon;
    public boolean Addition;
    public int CountCoupon;
    public int CountAddition;

}
