/*
 * Serializable compact price record with short field names, covering media placement, price range,
 * product, validity, store address and flags. getPriceType converts the integer PrType into an
 * AppEnum.PriceType.
 */
package de.garsario.androidapp.Model;

import de.garsario.androidapp.Helper.AppEnum;

import java.io.Serializable;

public class SmallPriceShort implements Serializable {

    //region variable
    public String imgPath           = "";
    /**
     * Ids and prices start at -1, strings at empty, and counts such as PageNr and FavPrdCou at 0.
     */
    public int page                 = -1;
    public int medId                = -1;
    public int promNr               = -1;
    public int PrdId                = -1;

    public int PI                   = -1;
    /**
     * PrType defaults to 0 and is only turned into an enum on demand, by getPriceType.
     */
    public int PrType               = 0;
    public boolean HGSeal           = false;
    public boolean HSSeal           = false;
    public boolean HBSeal           = false;
    public double SPr               = -1;

    public int Units                = -1;
    public double Value             = -1;
    public double Min               = -1;
    public double Max               = -1;
    public double Avg               = -1;

    public int IppId                = -1;
    public int PageNr               = 0;
    public String PrdFName          = "";
    public boolean IsAdt            = false;
    public String IcName            = "";

    public String VFr               = "";
    public String VTo               = "";
    public String Zip               = "";
    public String Str               = "";
    public String City              = "";

    public int Dist                 = -1;
    public boolean IsPrdPAl         = false;
    public boolean IsPAlAct         = false;
    public int FavPrdCou            = 0;
    public boolean IsPrdFav         = false;

    public int StId                 = -1;
    public double Lat               = -1;
    public double Lng               = -1;
    //endregion

    public SmallPriceShort() {

    }

    /**
     * Computed on each call, so changing PrType changes the result. Any exception from
     * getEnumByValue is caught and mapped to PriceType.Unknown, matching getPriceProdType in
     * ResponsAllClass.
     */
    public AppEnum.PriceType getPriceType() {

        try {
            return AppEnum.PriceType.getEnumByValue(this.PrType);
        }
        catch ( Exception e ) {
            return AppEnum.PriceType.Unknown;
        }
    }
}
