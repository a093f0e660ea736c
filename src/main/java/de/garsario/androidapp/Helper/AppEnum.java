/*
 * Groups the app's enumerations for stored files, deep links, screens, favourites, prices, media,
 * sorting, list entries, seals, picture quality and store ordering. Most of the numeric enums keep
 * an int code in a private field and offer getEnumByValue. That method scans values() in
 * declaration order and returns the first constant whose code matches. When nothing matches it
 * falls back to the enum's own unknown constant, so none of these lookups returns null.
 */
package de.garsario.androidapp.Helper;

import java.io.Serializable;

public class AppEnum implements Serializable {

    public enum SaveDataEnum {

        /**
         * Each code selects a file name in toString, so every code and its file name must stay
         * paired.
         */
        UNKNOWN(0), USER_TOKEN_FILE(1), TOP_FILTER_OBJ_FILE(2), USER_EMAIL_FILE(3);

        private int value;

        private SaveDataEnum(int value) {
            this.value = value;
        }

        /**
         * A code with no constant, such as 7, yields UNKNOWN rather than null.
         */
        public static SaveDataEnum getEnumByValue(int value) {
            for (SaveDataEnum e : values())
                if (e.getValue() == value)
                    return e;
            return SaveDataEnum.UNKNOWN;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            switch (value) {
                case 0:
                    return "";
                case 1:
                    return "YPIUserToken.txt";
                case 2:
                    return "YPITopFilterObj.txt";
                case 3:
                    return "YPIUserEmail.txt";
            }
            return super.toString().toLowerCase();
        }
    }

    public enum AppAndDeepLinkType {
        /**
         * These constants carry no numeric code, so only their name and declaration order identify
         * them.
         */
        unknown, ypiregister, affiliate, nestle, account, activate
    }

    public enum ActivityEnum {
        unknown, AppDashboardCoupons, AppDashboardExtras, AppDashboardProducts, GalleryGlideActivity, ProductActivity, StoreActivity
    }

    public enum FavoritsEnum {
        Unknown(0), Product(1), Store(2);

        private int value;

        private FavoritsEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        // typeid für den Server: Produkt 1, Markt 2
        public int getValue2() {
            return value;
        }
    }

    /**
     * getEnumByValue(5) and any negative code both return Unknown.
     */
    public enum PriceType {
        Unknown(0), PromotionPrice(1), OffPrice(2), ShelfPrice(3), Product(4);

        private int value;

        private PriceType(int value) {
            this.value = value;
        }

        public static PriceType getEnumByValue(int value) {
            for (PriceType e : values())
                if (e.getValue() == value)
                    return e;
            return PriceType.Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MediaType {
        /**
         * The codes are not consecutive, and lookup matches exact values only, so 3 or 12 returns
         * Unknown rather than a combination of flags.
         */
        Unknown(0), Handzettel(1), Tageszeitung(2), Sonderbeilage(4), Internet(8), Kundenmagazin(57);

        private int value;

        private MediaType(int value) {
            this.value = value;
        }

        public static MediaType getEnumByValue(int value) {
            for (MediaType e : values())
                if (e.getValue() == value)
                    return e;
            return MediaType.Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SearchSortType {
        /**
         * Unknown is 9 here, not 0, so getEnumByValue(0) returns BestMatch, and only codes that
         * match no constant reach Unknown.
         */
        BestMatch(0), PriceAscending(1), PriceDescending(2), PromotionPriceAscending(3), PromotionPriceDescending(
                4), BasePriceAscending(5), BasePriceDescending(6), BasePricePromotionAscending(7), BasePricePromotionDescendin(
                8), Unknown(9);

        private int value;

        private SearchSortType(int value) {
            this.value = value;
        }

        public static SearchSortType getEnumByValue(int value) {
            for (SearchSortType e : values())
                if (e.getValue() == value)
                    return e;
            return SearchSortType.Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ListEntryType {
        /**
         * Codes 0 to 7 follow declaration order, so each code equals its constant's ordinal.
         */
        Unknown(0), Product(1), Tag(2), UserProduct(3), Promotion(4), Shelfprice(5), ShelfpriceRange(6), CustomerProduct(7);

        private int value;

        private ListEntryType(int value) {
            this.value = value;
        }

        public static ListEntryType getEnumByValue(int value) {
            for (ListEntryType e : values())
                if (e.getValue() == value)
                    return e;
            return ListEntryType.Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    public enum OverlayFlagEnum {
        Unknown, Store, Product
    }

    public enum SealEnum {
        Unknown, GoldSeal, SilverSeal, BronzeSeal
    }

    public enum PicQuality {
        Unknown, low, medium, high, high560, superhigh
    }

    public enum StoreSortSetting {
        unknown, entfernung, angebote, favoriten
    }

    public enum HaseUserHomeLocation {
        Yes, No, Unknown
    }
}
