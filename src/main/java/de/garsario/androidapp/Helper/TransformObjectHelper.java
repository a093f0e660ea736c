/*
 * Converts between the app's price, store, favorite and media model objects by copying fields one
 * by one, and builds a store SmallPrice from a JSON object. The main round trip is SmallPrice to
 * ResponsAllClass to SmallPriceShort and back to SmallPrice. On that path the price type travels
 * as an int, written with getValue and read back with getEnumByValue, and fields the compact forms
 * lack are refilled with fixed defaults. All methods are static and share no state. Most catch any
 * exception, log it under the tag "TransformObjectHelper" and return whatever was built so far
 * instead of throwing.
 */
package de.garsario.androidapp.Helper;

import android.util.Log;

import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.Favorits.FavoriteStore;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.SmallPriceShort;
import de.garsario.androidapp.Model.Store.QuickStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransformObjectHelper {
    /**
     * Builds one ResponsAllClass per SmallPrice, in input order. The single try wraps the whole
     * loop, so an exception on element k ends the conversion and the returned list holds only
     * elements 0 to k-1. A null input list fails on the first iteration and yields an empty list.
     */
    public static ArrayList<ResponsAllClass> smallPriceListToResponsAllClassList(
            ArrayList<SmallPrice> smallPriceList) {
        // The list is created before the try so that it can still be returned when the loop fails
        // part way.
        ArrayList<ResponsAllClass> list = new ArrayList<ResponsAllClass>();
        try {
            for (SmallPrice pa : smallPriceList) {
                ResponsAllClass responsAllClass = new ResponsAllClass();

                responsAllClass.iPth = pa.imagePath;
                responsAllClass.pg = pa.page;
                responsAllClass.mId = pa.mediaId;
                responsAllClass.pNr = pa.promotionNumber;
                responsAllClass.PId = pa.ProductId;
                // When PriceType_2 is 0, the input's getPriceType is overwritten with Unknown, so
                // the caller's SmallPrice is modified. Otherwise the existing enum is used as is;
                // if it is null, getValue throws and the loop stops at this element.
                if(pa.PriceType_2 == 0)
                {
                    pa.getPriceType = AppEnum.PriceType.Unknown;
                }
                // PTy stores the enum's int value, which smallPriceShortToSmallPrice later turns
                // back into the enum with getEnumByValue.
                responsAllClass.PTy = pa.getPriceType.getValue();
                responsAllClass.HGS = pa.HasGoldSeal;
                responsAllClass.HSS = pa.HasSilverSeal;
                responsAllClass.HBS = pa.HasBronzeSeal;

                responsAllClass.SPr = pa.SpanPrice;
                responsAllClass.PFN = pa.ProductFullName;
                responsAllClass.U = pa.Units;
                responsAllClass.IsA = pa.IsAdvertisement;
                responsAllClass.cId = pa.ClickID;
                responsAllClass.VFr = pa.ValidFrom;
                responsAllClass.VTo = pa.ValidTo;
                responsAllClass.IsPPAl = pa.IsProductPickAlarm;
                responsAllClass.IsPAlA = pa.IsPickAlarmActive;
                responsAllClass.FPC = pa.FavoritesProductCount;
                responsAllClass.IsPF = pa.IsProductFavorite;
                responsAllClass.V = pa.Value;
                responsAllClass.Min = pa.Min;
                responsAllClass.Max = pa.Max;
                responsAllClass.Avg = pa.Avg;
                responsAllClass.IppId = pa.Info_PPPriceID;
                responsAllClass.SId = pa.StoreId;
                responsAllClass.D = pa.Distance;
                responsAllClass.IcN = pa.IconName;
                responsAllClass.RN = pa.ResellerName;
                responsAllClass.Lat = pa.Latitude;
                responsAllClass.Lng = pa.Longitude;
                responsAllClass.St = pa.Street;
                responsAllClass.Cy = pa.City;
                responsAllClass.Z = pa.Zip;
                list.add(responsAllClass);
            }

        } catch (Exception ex) {
            Log.e("TransformObjectHelper", "smallPriceToResponsAllClass(): " + ex.getMessage());
        }
        return list;
    }

    /**
     * Uses the same field mapping as the list version, for a single object. On any exception,
     * including a null argument, the fields assigned before the failure are kept and the rest stay
     * at ResponsAllClass's initial values. The object is still returned, never null.
     */
    public static ResponsAllClass smallPriceToResponsAllClass(SmallPrice pa) {
        ResponsAllClass responsAllClass = new ResponsAllClass();

        try {
            responsAllClass.V = pa.Value;
            responsAllClass.PFN = pa.ProductFullName;
            responsAllClass.iPth = pa.imagePath;
            responsAllClass.RN = pa.ResellerName;
            responsAllClass.St = pa.Street;
            responsAllClass.Cy = pa.City;
            responsAllClass.Z = pa.Zip;
            responsAllClass.pg = pa.page;
            responsAllClass.mId = pa.mediaId;
            responsAllClass.pNr = pa.promotionNumber;
            responsAllClass.PId = pa.ProductId;
            // Same PriceType_2 rule as in the list version: a 0 there forces the input's enum to
            // Unknown before its value is read.
            if(pa.PriceType_2 == 0)
            {
                pa.getPriceType = AppEnum.PriceType.Unknown;
            }
            responsAllClass.PTy = pa.getPriceType.getValue();
            responsAllClass.HGS = pa.HasGoldSeal;
            responsAllClass.HSS = pa.HasSilverSeal;
            responsAllClass.HBS = pa.HasBronzeSeal;

            responsAllClass.SPr = pa.SpanPrice;

            responsAllClass.U = pa.Units;
            responsAllClass.IsA = pa.IsAdvertisement;
            responsAllClass.cId = pa.ClickID;
            responsAllClass.VFr = pa.ValidFrom;
            responsAllClass.VTo = pa.ValidTo;
            responsAllClass.IsPPAl = pa.IsProductPickAlarm;
            responsAllClass.IsPAlA = pa.IsPickAlarmActive;
            responsAllClass.FPC = pa.FavoritesProductCount;
            responsAllClass.IsPF = pa.IsProductFavorite;

            responsAllClass.Min = pa.Min;
            responsAllClass.Max = pa.Max;
            responsAllClass.Avg = pa.Avg;
            responsAllClass.IppId = pa.Info_PPPriceID;
            responsAllClass.SId = pa.StoreId;
            responsAllClass.D = pa.Distance;
            responsAllClass.IcN = pa.IconName;
            responsAllClass.Lat = pa.Latitude;
            responsAllClass.Lng = pa.Longitude;
        } catch (Exception ex) {
            Log.e("TransformObjectHelper", "smallPriceToResponsAllClass(): " + ex.getMessage());
        }
        return responsAllClass;
    }

    /**
     * Unlike the other converters this one has no try, so a null FavoriteStore or any other
     * exception reaches the caller.
     */
    public static QuickStore favoriteStoreToQuickStore(FavoriteStore fs) {

        QuickStore quickStore = new QuickStore();

        quickStore.StId = fs.StoreId;
        quickStore.IcName = fs.IconName;
        quickStore.ResN = fs.ResName;
        quickStore.City = fs.City;
        quickStore.Str = fs.Street;
        quickStore.GSC = fs.GoldSealCount;
        quickStore.SSC = fs.SilverSealCount;
        quickStore.BSC = fs.BronzeSealCount;
        quickStore.Dist = fs.Distance;
        quickStore.IsSPAl = fs.IsPickAlarm;
        quickStore.Zip= fs.Zip;
        quickStore.FavPrdCou = fs.FavoritesProductCount;
        quickStore.PrC = fs.PriceCount;
        quickStore.CouC = fs.CouponCount;
        quickStore.AddC = fs.AdditionCount;
        quickStore.ResN = fs.ResellerName;

        return quickStore;
    }

    /**
     * Builds ResponsAllClass objects from the compact SmallPriceShort form, one per element in
     * order, and stops at the first exception as smallPriceListToResponsAllClassList does. cId and
     * RN are never set here, so they keep ResponsAllClass's initial values.
     */
    public static ArrayList<ResponsAllClass> smallPriceShortListToResponsAllClassList(
            ArrayList<SmallPriceShort> smallPriceList) {
        ArrayList<ResponsAllClass> list = new ArrayList<ResponsAllClass>();
        try {
            for (SmallPriceShort pa : smallPriceList) {
                ResponsAllClass responsAllClass = new ResponsAllClass();

                responsAllClass.iPth = pa.imgPath;
                responsAllClass.pg = pa.page;
                responsAllClass.mId = pa.medId;
                responsAllClass.pNr = pa.promNr;
                responsAllClass.PId = pa.PrdId;
                // PrType is already the int price type, so it is copied directly with no Unknown
                // fallback.
                responsAllClass.PTy = pa.PrType;
                responsAllClass.HGS = pa.HGSeal;
                responsAllClass.HSS = pa.HSSeal;
                responsAllClass.HBS = pa.HBSeal;

                responsAllClass.SPr = pa.SPr;
                responsAllClass.PFN = pa.PrdFName;
                responsAllClass.U = pa.Units;
                responsAllClass.IsA = pa.IsAdt;
                responsAllClass.VFr = pa.VFr;
                responsAllClass.VTo = pa.VTo;
                responsAllClass.IsPPAl = pa.IsPrdPAl;
                responsAllClass.IsPAlA = pa.IsPAlAct;
                responsAllClass.FPC = pa.FavPrdCou;
                responsAllClass.IsPF = pa.IsPrdFav;
                responsAllClass.V = pa.Value;
                responsAllClass.Min = pa.Min;
                responsAllClass.Max = pa.Max;
                responsAllClass.Avg = pa.Avg;
                responsAllClass.IppId = pa.IppId;
                responsAllClass.SId = pa.StId;
                responsAllClass.D = pa.Dist;
                responsAllClass.IcN = pa.IcName;
                responsAllClass.Lat = pa.Lat;
                responsAllClass.Lng = pa.Lng;
                responsAllClass.St = pa.Str;
                responsAllClass.Cy = pa.City;
                responsAllClass.Z = pa.Zip;
                list.add(responsAllClass);
            }

        } catch (Exception ex) {
            Log.e("TransformObjectHelper", "smallPriceToResponsAllClass(): " + ex.getMessage());
        }
        return list;
    }

    /**
     * Inverse of smallPriceShortListToResponsAllClassList: copies the same fields back into
     * SmallPriceShort objects, so cId and RN of the input are dropped. A failure on one element
     * ends the loop and returns the elements converted before it.
     */
    public static ArrayList<SmallPriceShort> responsAllClassToSmallPriceShort(
            ArrayList<ResponsAllClass> responsAllClassList){
        ArrayList<SmallPriceShort> list = new ArrayList<SmallPriceShort>();
        try {


            for (ResponsAllClass responsAllClass : responsAllClassList) {
                SmallPriceShort spShort = new SmallPriceShort();
                spShort.imgPath = responsAllClass.iPth;
                spShort.page = responsAllClass.pg;
                spShort.medId = responsAllClass.mId;
                spShort.promNr = responsAllClass.pNr;
                spShort.PrdId = responsAllClass.PId;
                spShort.PrType = responsAllClass.PTy;
                spShort.HGSeal = responsAllClass.HGS;
                spShort.HSSeal = responsAllClass.HSS;
                spShort.HBSeal = responsAllClass.HBS;

                spShort.SPr = responsAllClass.SPr;
                spShort.PrdFName = responsAllClass.PFN;
                spShort.Units = responsAllClass.U;
                spShort.IsAdt = responsAllClass.IsA;
                spShort.VFr = responsAllClass.VFr;
                spShort.VTo = responsAllClass.VTo;
                spShort.IsPrdPAl = responsAllClass.IsPPAl;
                spShort.IsPAlAct = responsAllClass.IsPAlA;
                spShort.FavPrdCou = responsAllClass.FPC;
                spShort.IsPrdFav = responsAllClass.IsPF;
                spShort.Value = responsAllClass.V;
                spShort.Min = responsAllClass.Min;
                spShort.Max = responsAllClass.Max;
                spShort.Avg = responsAllClass.Avg;
                spShort.IppId = responsAllClass.IppId;
                spShort.StId = responsAllClass.SId;
                spShort.Dist = responsAllClass.D;
                spShort.IcName = responsAllClass.IcN;
                spShort.Lat = responsAllClass.Lat;
                spShort.Lng = responsAllClass.Lng;
                spShort.Str = responsAllClass.St;
                spShort.City = responsAllClass.Cy;
                spShort.Zip= responsAllClass.Z;

                list.add(spShort);
            }
        }catch (Exception ex) {
            Log.e("TransformObjectHelper", "responsAllClassToSmallPriceShort(): " + ex.getMessage());
        }
        return list;
    }

    /**
     * Expands a SmallPriceShort into a full SmallPrice. Fields the compact form carries are
     * copied. The others are set to fixed defaults: "" for text, -1 for ids and values such as
     * ResellerId, UnitValue, minPrice and maxPrice, 0 for counts, false for flags, fresh empty
     * lists and Unknown enums. If an exception occurs part way, later fields keep SmallPrice's
     * initial values.
     */
    public static SmallPrice smallPriceShortToSmallPrice(SmallPriceShort smallPriceShort)
    {
        SmallPrice smallPrice = new SmallPrice();
        try {
            smallPrice.ProductId = smallPriceShort.PrdId;
            smallPrice.ProductFullName = smallPriceShort.PrdFName;
            smallPrice.ProductImage = "";
            smallPrice.BrandName = "";
            smallPrice.RegularPrice = "" + smallPriceShort.PrdId;
            smallPrice.Size = smallPriceShort.PrdId;
            smallPrice.FavoritesProductCount = smallPriceShort.FavPrdCou;
            smallPrice.IsProductFavorite = smallPriceShort.IsPrdFav;
            smallPrice.IsProductPickAlarm = smallPriceShort.IsPrdPAl;
            smallPrice.IsPickAlarmActive = smallPriceShort.IsPAlAct;
            smallPrice.IsCluster = false;
            smallPrice.IsAdvertisement = smallPriceShort.IsAdt;
            smallPrice.SearchAdvertisementString = "";
            smallPrice.ClickID = "";
            smallPrice.ResellerId = -1;
            smallPrice.ResellerName = "";
            smallPrice.Termometer = "";
            smallPrice.ResellerStoreCount = 0;
            smallPrice.ResellerGroupId = 0;
            // PriceId and PageNr come from SmallPriceShort fields that
            // responsAllClassToSmallPriceShort never sets. After that round trip they therefore
            // hold whatever a new SmallPriceShort starts with.
            smallPrice.PriceId = smallPriceShort.PI;
            smallPrice.PriceIds = new ArrayList<Integer>();
            smallPrice.Info_PPPriceID = smallPriceShort.IppId;
            smallPrice.Value = smallPriceShort.Value;
            smallPrice.pricelimit = "";
            smallPrice.UnitValue = -1;
            smallPrice.minPrice = -1;
            smallPrice.maxPrice = -1;
            smallPrice.Min = smallPriceShort.Min;
            smallPrice.Max = smallPriceShort.Max;
            smallPrice.Avg = smallPriceShort.Avg;
            smallPrice.SpanPrice = smallPriceShort.SPr;
            smallPrice.Units = smallPriceShort.Units;
            smallPrice.ValidFrom = smallPriceShort.VFr;
            smallPrice.ValidTo = smallPriceShort.VTo;
            smallPrice.Attribute = "";
            // Turns the int PrType, which smallPriceToResponsAllClass produced with getValue, back
            // into a PriceType enum.
            smallPrice.getPriceType = AppEnum.PriceType.getEnumByValue(smallPriceShort.PrType);
            smallPrice.PriceCount = 0;
            smallPrice.PromotionCount = 0;
            smallPrice.HasGoldSeal = smallPriceShort.HGSeal;
            smallPrice.HasSilverSeal = smallPriceShort.HSSeal;
            smallPrice.HasBronzeSeal = smallPriceShort.HBSeal;
            smallPrice.StoreId = smallPriceShort.StId;
            smallPrice.Distance = smallPriceShort.Dist;
            smallPrice.IconName = smallPriceShort.IcName;
            smallPrice.Latitude = smallPriceShort.Lat;
            smallPrice.Longitude = smallPriceShort.Lng;
            smallPrice.Street = smallPriceShort.Str;
            smallPrice.City = smallPriceShort.City;
            smallPrice.Zip  =  smallPriceShort.Zip;
            smallPrice.CouponCount = 0;
            smallPrice.AdditionCount = 0;
            smallPrice.FavoritesStoresCount = 0;
            smallPrice.IsStoreFavorite = false;
            smallPrice.IsStorePickAlarm = false;
            smallPrice.FavoritesOrSimilarStore = false;
            smallPrice.ProductGroupId = -1;
            smallPrice.ProductGroupName = "";
            smallPrice.ParentGroupId = -1;
            // ParentGroup is the one group field left null; ChildGroups gets a new empty list
            // instead.
            smallPrice.ParentGroup = null;
            smallPrice.ChildGroups = new ArrayList<>();
            smallPrice.IsLeafLevel = false;
            smallPrice.imagePath = smallPriceShort.imgPath;
            smallPrice.mediaId = smallPriceShort.medId;
            smallPrice.page = smallPriceShort.page;
            smallPrice.promotionNumber = smallPriceShort.promNr;
            smallPrice.MediaCount = 0;
            smallPrice.getMediaType = AppEnum.MediaType.Unknown;
            smallPrice.mType = AppEnum.OverlayFlagEnum.Unknown;
            smallPrice.MediaStartDate = 0;
            smallPrice.validText = "";
            smallPrice.Pages = -1;
            smallPrice.SealCount = 0;
            smallPrice.GoldSealCount = 0;
            smallPrice.SilverSealCount = 0;
            smallPrice.BronzeSealCount = 0;
            smallPrice.StartIndex = 0;
            smallPrice.HasMoreData = false;
            smallPrice.StepSize = 0;
            smallPrice.PageNumber = smallPriceShort.PageNr;
            smallPrice.MarketOffersCount = 0;
            smallPrice.CommonTagIds = new ArrayList<Integer>();
            smallPrice.ClusterTagIds = new ArrayList<Integer>();
            smallPrice.ExcludeClusterTagIds = new ArrayList<Integer>();
        }catch (Exception e)
        {
            Log.e("TransformObjectHelper", "smallPriceShortToSmallPrice(): " + e.getMessage());
        }

        return smallPrice;
    }

    /**
     * Builds a store-oriented SmallPrice from one JSON object. Keys wrapped in their own try
     * (IsAdt, CkID, FavOrSimSt, City, Zip, Str, MedC, IsSFav, IsSPAl, IsPAlAct) are optional: a
     * missing or mistyped value is skipped and parsing continues. Every other key is required. The
     * first required key that fails throws JSONException, which the outer catch logs, so the
     * object is returned with the fields read up to that key. Only JSONException is caught by the
     * outer block.
     */
    public static SmallPrice StoreObj(JSONObject o) {

        SmallPrice ob = new SmallPrice();

        try {
            try {
                ob.IsAdvertisement = o.getBoolean("IsAdt");
            } catch (Exception ex) {
            }

            try {
                ob.ClickID = o.getString("CkID");
            } catch (Exception ex) {
            }

            try {
                ob.FavoritesOrSimilarStore = o.getBoolean("FavOrSimSt");
            } catch (Exception ex) {
            }
            // StId is required. For example, an object lacking it returns a SmallPrice in which at
            // most the three optional fields above are set, because parsing stops here.
            ob.StoreId = o.getInt("StId");
            try {
                ob.City = o.getString("City");
            } catch (Exception ex) {
            }
            try {
                ob.Zip = o.getString("Zip");
            } catch (Exception ex) {
            }
            try {
                ob.Street = o.getString("Str");
            } catch (Exception ex) {
            }
            ob.ResellerId = o.getInt("ResId");
            ob.ResellerName = o.getString("ResN");
            ob.ResellerStoreCount = o.getInt("ResSC");
            ob.ResellerGroupId = o.getInt("ResGId");
            ob.Distance = o.getInt("Dist");
            ob.IconName = o.getString("IcName");
            ob.Latitude = o.getDouble("Lat");
            ob.Longitude = o.getDouble("Lng");
            ob.PriceCount = o.getInt("PrC");
            ob.GoldSealCount = o.getInt("GSC");
            ob.SilverSealCount = o.getInt("SSC");
            ob.BronzeSealCount = o.getInt("BSC");
            ob.FavoritesStoresCount = o.getInt("FavStoC");
            ob.CouponCount = o.getInt("CouC");
            ob.AdditionCount = o.getInt("AddC");
            // MedC is optional; when it is absent, MediaCount keeps its initial value and parsing
            // goes on to FavPrdCou.
            try {
                ob.MediaCount = o.getInt("MedC");

            } catch (Exception e) {

            }
            ob.FavoritesProductCount = o.getInt("FavPrdCou");
            ob.ResellerStoreCount = o.getInt("ResSC");
            try {
                ob.IsStoreFavorite = o.getBoolean("IsSFav");
            } catch (Exception ex) {
            }
            try {
                ob.IsStorePickAlarm = o.getBoolean("IsSPAl");
            } catch (Exception ex) {
            }
            try {
                ob.IsPickAlarmActive = o.getBoolean("IsPAlAct");
            } catch (Exception ex) {
            }


        } catch (JSONException ex) {
            Log.e("TransformObjectHelper", "JsonToSmallPrice/StoreObj:(): " + ex.getMessage());
        }
        return ob;
    }

    /**
     * Builds a partial ResponsAllClass for a favorite product: id, name, price range, seal flags
     * and price type. All other fields keep their initial values.
     */
    public static ResponsAllClass favoriteProductToResponsAllClass(FavoriteProduct favoriteProduct) {
        ResponsAllClass res = new ResponsAllClass();

        try {
            res.PId = favoriteProduct.ProductID;
            // The full name is the brand and product name joined by one space, e.g. "Brand" and
            // "Milk" give "Brand Milk".
            res.PFN = favoriteProduct.BrandName + " " + favoriteProduct.ProductName;
            res.Max = favoriteProduct.MaxPrice;
            res.Min = favoriteProduct.MinPrice;

            // Seal counts become flags: any count above 0 sets the flag, while 0 or a negative
            // count leaves it at its initial value.
            if (favoriteProduct.GoldSeal > 0)
                res.HGS = true;

            if (favoriteProduct.SilverSeal > 0)
                res.HSS = true;

            if (favoriteProduct.BronzeSeal > 0)
                res.HBS = true;

            // Only Promotion equal to 2 maps to price type 1; every other value, e.g. 0 or 1, maps
            // to 4.
            if (favoriteProduct.Promotion == 2)
                res.PTy = 1;
            else
                res.PTy = 4;

        } catch (Exception ex) {
            Log.e("TransformObjectHelper", "favoriteProductToResponsAllClass(): " + ex.getMessage());
        }
        return res;
    }

    /**
     * Copies product id, name, brand, price range and pick-alarm flag into a new FavoriteProduct.
     * Seals and Promotion are not set, so passing the result to favoriteProductToResponsAllClass
     * sees their initial values.
     */
    public static FavoriteProduct smallPriceToFavoriteProduct(SmallPrice smallPriceProduct) {
        FavoriteProduct fp = new FavoriteProduct();
        try {
            fp.ProductID = smallPriceProduct.ProductId;
            fp.ProductName = smallPriceProduct.ProductFullName;
            fp.BrandName = smallPriceProduct.BrandName;
            // Reads the lowercase minPrice and maxPrice fields, not Min and Max. A SmallPrice
            // produced by smallPriceShortToSmallPrice has both at -1.
            fp.MinPrice = smallPriceProduct.minPrice;
            fp.MaxPrice = smallPriceProduct.maxPrice;
            fp.IsPickAlarmActive = smallPriceProduct.IsPickAlarmActive;

        } catch (Exception ex) {
            Log.e("TransformObjectHelper", "smallPriceToFavoriteProduct(): " + ex.getMessage());
        }
        return fp;
    }

    /**
     * Keeps only the image path, media id, start page, store id and reseller name of the price
     * entry. Counts are reset to 0, Pages to -1 and the media type to Unknown, so the result
     * points to the media but carries none of its statistics.
     */
    public static ResponsMedia responsAllClassToResponsMedia(ResponsAllClass responsAllClass) {
        ResponsMedia rm = new ResponsMedia();
        try {
            rm.imgPath = responsAllClass.iPth;
            rm.medId = responsAllClass.mId;
            rm.MedCount = 0;
            rm.MedType = AppEnum.MediaType.Unknown;
            rm.MedSDate = 0;
            rm.vTxt = "";
            rm.GSCou = 0;
            rm.SSCou = 0;
            rm.BSCou = 0;
            rm.PrCou = 0;
            rm.Pages = -1;
            // The entry's page becomes the StartPage of the media.
            rm.StartPage = responsAllClass.pg;
            rm.FavPrdCou = 0;
            rm.StId = responsAllClass.SId;
            rm.RN = responsAllClass.RN;

        } catch (Exception ex) {
            Log.e("TransformObjectHelper", "responsAllClassToResponsMedia(): " + ex.getMessage());
        }
        return rm;
    }

    /**
     * Copies the store fields of a SmallPrice into a QuickStore. QuickStore's field names match
     * the JSON keys read in StoreObj, so a SmallPrice from StoreObj maps back field for field.
     * Price and product fields are ignored. On a null argument the exception is logged and an
     * empty QuickStore is returned.
     */
    public static QuickStore smallPriceToQuickStore(SmallPrice smallPriceStore) {
        QuickStore item = new QuickStore();
        try {
            item.CkID = smallPriceStore.ClickID;
            item.FavOrSimSt = smallPriceStore.FavoritesOrSimilarStore;

            item.ResId = smallPriceStore.ResellerId;
            item.ResN = smallPriceStore.ResellerName;
            item.ResGId = smallPriceStore.ResellerGroupId;

            item.PrC = smallPriceStore.PriceCount;
            item.GSC = smallPriceStore.GoldSealCount;
            item.SSC = smallPriceStore.SilverSealCount;
            item.BSC = smallPriceStore.BronzeSealCount;
            item.FavStoC = smallPriceStore.FavoritesStoresCount;
            item.CouC = smallPriceStore.CouponCount;
            item.AddC = smallPriceStore.AdditionCount;
            item.MedC = smallPriceStore.MediaCount;
            item.ResSC = smallPriceStore.ResellerStoreCount;
            item.IsSFav = smallPriceStore.IsStoreFavorite;
            item.IsSPAl = smallPriceStore.IsStorePickAlarm;
            item.IsAdt = smallPriceStore.IsAdvertisement;
            item.IcName = smallPriceStore.IconName;
            item.Zip = smallPriceStore.Zip;
            item.Str = smallPriceStore.Street;
            item.City = smallPriceStore.City;
            item.Dist = smallPriceStore.Distance;
            item.IsPAlAct = smallPriceStore.IsPickAlarmActive;
            item.FavPrdCou = smallPriceStore.FavoritesProductCount;
            item.StId = smallPriceStore.StoreId;

            item.Lat = smallPriceStore.Latitude;
            item.Lng = smallPriceStore.Longitude;

        } catch (Exception ex) {
            Log.e("TransformObjectHelper", "smallPriceToQuickStore(): " + ex.getMessage());
        }
        return item;
    }


}
