/*
 * Holds one store and one media entry for a reseller, with nested store, media, product and
 * product group shapes. These are also used by ViewMediaAdvertising and OtherMediaClass. Numeric
 * fields default to -1 and text fields to empty strings, so an unfilled value reads as -1 or ""
 * rather than 0 or null.
 */
package de.garsario.androidapp.Model.Gallery;

import java.util.ArrayList;

public class OtherResellerMedia {

    public Store Store;
    public Media Media;

    /**
     * Media and the other nested types are inner rather than static classes, so creating one in
     * code needs an enclosing instance, as in outer.new Media().
     */
    public class Media {

        public int MediaId = -1;
        public String MediaType = "";
        public int StoreId = -1;
        public String ImagePath = "";
        public int Pages = -1;
        public int PriceCount = -1;
        public int TotalSealCount = -1;
        public String ValidFrom = "";
        public String ValidTo = "";
    }

    public class Store {

        public int StoreId = -1;
        public String ResellerName = "";
        public int ResellerId = -1;
        public String IconName = "";
        public String Street = "";
        public String City = "";
        public String Zip = "";
        public int Distance = -1;
        public double Latitude = -1;
        public double Longitude = -1;
        public int TotalSealCount = -1;
        public int MediaCount = -1;
        public String State = "";
    }

    public class Product {

        public int ProductId = -1;
        public String BrandName = "";
        public String Name = "";
        public int Size = -1;
        /**
         * Starts null, unlike the numeric and text fields around it.
         */
        public ArrayList<ProductGroup> ProductGroups;
        public int PriceCount = -1;

        public double RegularMinPrice = -1;
        public double RegularMaxPrice = -1;
        public double MinPrice = -1;
        public double AvgPrice = -1;
        public double MaxPrice = -1;
        public boolean GoldSeal = false;
        public boolean SilverSeal = false;
        public boolean BronzeSeal = false;
    }

    public class ProductGroup {

        public int GroupId = -1;
        public String GroupName = "";
    }

}
