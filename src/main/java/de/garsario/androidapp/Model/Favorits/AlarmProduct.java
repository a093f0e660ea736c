/*
 * Serializable record of one product alarm: a name, two numeric values, a product id, promotion
 * flags and per-kind counts, and a notification text.
 */
package de.garsario.androidapp.Model.Favorits;

import java.io.Serializable;

public class AlarmProduct implements Serializable {

    public String Name;
    public double FullfilledValue;
    public double Value;
    public int ProductId;

    /**
     * The seal, addition, coupon, cluster and common flags each pair with a Count field below, but
     * nothing here keeps a flag and its count in step.
     */
    public boolean HasPromotion;
    public int Promotions;
    public boolean Addition;
    public boolean Coupon;
    public boolean Cluster;
    public boolean Common;
    public int CondFul;
    public boolean GoldSeal;
    public boolean SilverSeal;
    public boolean BronzeSeal;

    public int CountGoldSeal;
    public int CountSilverSeal;
    public int CountBronzeSeal;
    public int CountAddition;
    public int CountCoupon;
    public int CountCluster;
    public int CountCommon;
    public String Notification;
}
