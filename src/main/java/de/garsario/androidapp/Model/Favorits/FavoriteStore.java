/*
 * Serializable favorite store record with address, distance and offer, seal, favorite, price,
 * coupon and addition counts, which it turns into an overlay flag.
 */
package de.garsario.androidapp.Model.Favorits;

import java.io.Serializable;

public class FavoriteStore implements Serializable {

    public int StoreId;
    public String ResellerName;
    public String City;
    public String Zip;
    public String Street;
    public int Distance;
    public int OffersCount;
    public String IconName;
    public int GoldSealCount;
    public int SilverSealCount;
    public int BronzeSealCount;
    public int FavoritesCount;
    public int FavoritesProductCount = 0;
    public int PriceCount = 0;
    public int CouponCount = 0;
    public String ResName;
    public int AdditionCount = 0;
    public boolean IsPickAlarm;

    /**
     * IsFavorite is always true, and IsPromotion is set only when OffersCount is above zero, so 0
     * or a negative count leaves it false. The store's IsPickAlarm is not copied, so both pick
     * alarm flags stay false.
     */
    public OverlayFlag GetOverlayFlag() {
        OverlayFlag flag = new OverlayFlag();
        flag.IsFavorite = true;
        if (OffersCount > 0)
            flag.IsPromotion = true;
        return flag;
    }

}
