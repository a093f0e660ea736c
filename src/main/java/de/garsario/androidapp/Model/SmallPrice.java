/*
 * Serializable price record combining product, reseller, price range, validity, seals, store
 * address, product group tree, media placement and counter fields. Nothing here computes; every
 * member is a public field with a default. The enum fields getPriceType and getMediaType are set
 * once from value 0 when the object is built, and later they are not tied to PriceType_2 or
 * MediaType_2.
 */
package de.garsario.androidapp.Model;

import de.garsario.androidapp.Helper.AppEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class SmallPrice implements Serializable {

    public int ProductId                    = -1;
    public String ProductFullName           = "";
    public String ProductImage              = "";
    public String BrandName                 = "";
    public String RegularPrice              = "";
    public int Size                         = -1;
    public int FavoritesProductCount        = 0;
    public boolean IsProductFavorite        = false;
    public boolean IsProductPickAlarm       = false;
    public boolean IsPickAlarmActive        = false;

    public boolean IsCluster                = false;
    public boolean IsAdvertisement          = false;
    public String SearchAdvertisementString = "";
    public String ClickID                   = "";
    public int ResellerId                   = -1;
    public String ResellerName              = "";
    public String Termometer                = "";
    public int ResellerStoreCount           = 0;
    public int ResellerGroupId              = 0;

    /**
     * Id fields start at -1; PriceIds, ChildGroups and the three tag id lists start as empty
     * lists, so they can be appended to without a null check.
     */
    public int PriceId                      = -1;
    public ArrayList<Integer> PriceIds      = new ArrayList<>();
    public int Info_PPPriceID               = -1;
    public double Value                     = -1;
    public String pricelimit                = "";
    public double UnitValue                 = -1;

    public double minPrice                  = -1;
    public double maxPrice                  = -1;
    public double Min                       = -1;
    public double Max                       = -1;
    public double Avg                       = -1;

    public double SpanPrice                 = -1;
    public int Units                        = -1;

    public String ValidFrom                 = "";
    public String ValidTo                   = "";
    public String Attribute                 = "";
    /**
     * PriceType_2 holds the raw integer and getPriceType holds an enum; assigning one does not
     * update the other.
     */
    public int PriceType_2                  = 0;
    /**
     * Initialised once per object from getEnumByValue(0), matching the default PriceType_2.
     */
    public AppEnum.PriceType getPriceType   = AppEnum.PriceType.getEnumByValue( 0 );

    public int PriceCount                   = 0;
    public int PromotionCount               = 0;

    public boolean HasGoldSeal              = false;
    public boolean HasSilverSeal            = false;
    public boolean HasBronzeSeal            = false;

    public int StoreId                      = -1;
    public  int Distance                    = -1;
    public  String IconName                 = "";
    public  double Latitude                 = -1;
    public  double Longitude                = -1;
    public  String Street                   = "";
    public  String City                     = "";
    public  String Zip                      = "";
    public int CouponCount                  = 0;
    public int AdditionCount                = 0;
    public int FavoritesStoresCount         = 0;
    public boolean IsStoreFavorite          = false;
    public boolean IsStorePickAlarm         = false;
    public boolean FavoritesOrSimilarStore  = false;

    public int ProductGroupId               = -1;
    public String ProductGroupName          = "";
    public int ParentGroupId                = -1;
    /**
     * ParentGroup and ChildGroups link SmallPrice nodes into a tree; ParentGroup stays null for a
     * root, and IsLeafLevel starts false. Java serialization of one node writes the whole linked
     * tree, following both parent and child references.
     */
    public SmallPrice ParentGroup;
    public ArrayList<SmallPrice> ChildGroups    = new ArrayList<>();
    public boolean IsLeafLevel;

    public String imagePath                 = "";
    public int mediaId                      = -1;
    public int page                         = -1;
    public int promotionNumber              = -1;
    public int MediaCount                   = 0;
    /**
     * MediaType_2 is the raw integer and getMediaType the enum; they are set independently, like
     * the price type pair.
     */
    public int MediaType_2                  = 0;

    /**
     * Initialised once from getEnumByValue(0), while mType starts at OverlayFlagEnum.Unknown.
     */
    public AppEnum.MediaType getMediaType   = AppEnum.MediaType.getEnumByValue( 0 );
    public AppEnum.OverlayFlagEnum mType    = AppEnum.OverlayFlagEnum.Unknown;
    /**
     * MediaStartDate is a double starting at 0, unlike the long start date in ResponsMedia.
     */
    public double MediaStartDate            = 0;
    public String validText                 = "";
    public int Pages                        = -1;
    /**
     * Seal and offer counts start at 0, so here 0 means nothing has been counted, unlike the -1
     * used for ids and prices.
     */
    public int SealCount                    = 0;
    public int GoldSealCount                = 0;
    public int SilverSealCount              = 0;
    public int BronzeSealCount              = 0;
    public int StartIndex                   = 0;
    public boolean HasMoreData              = false;
    public int StepSize                     = 0;
    public int PageNumber                   = 0;
    public int MarketOffersCount            = 0;

    public ArrayList<Integer> CommonTagIds              = new ArrayList<>();
    public ArrayList<Integer> ClusterTagIds             = new ArrayList<>();
    public ArrayList<Integer> ExcludeClusterTagIds      = new ArrayList<>();

    public SmallPrice() {

    }
}
