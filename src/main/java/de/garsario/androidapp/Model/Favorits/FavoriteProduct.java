/*
 * Serializable favorite product record with price ranges, promotion and seal counts, and pick
 * alarm switches, which it turns into overlay flags.
 */
package de.garsario.androidapp.Model.Favorits;

import java.io.Serializable;

public class FavoriteProduct implements Serializable {

    public int ProductID;
    public String ProductName;
    public String BrandName;
    public double MinPrice;
    public double MaxPrice;
    public int Promotion;
    public double MinRegPrice;
    public double MaxRegPrice;
    public int Coupon;
    public int Addition;
    public int GoldSeal;
    public int SilverSeal;
    public int BronzeSeal;
    public boolean IsPickAlarm;
    public boolean IsPickAlarmActive;

    /**
     * IsFavorite is always true, and both pick alarm flags are copied. IsPromotion is set when
     * either price differs from -1: MinPrice 1.99 with MaxPrice -1 gives true, while both at -1
     * leaves it false.
     */
    public OverlayFlag GetOverlayFlag() {
        OverlayFlag flag = new OverlayFlag();
        flag.IsFavorite = true;
        flag.IsPickAlarm = IsPickAlarm;
        flag.IsPickAlarmActive = IsPickAlarmActive;
        if (MinPrice != -1 || MaxPrice != -1)
            flag.IsPromotion = true;
        return flag;
    }
}
