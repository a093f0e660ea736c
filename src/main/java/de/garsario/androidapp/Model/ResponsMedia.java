/*
 * Serializable record describing one media item, with seal and product counts, a page range, a
 * long start date, text fields and an AppEnum.MediaType that defaults to Unknown instead of null.
 */
package de.garsario.androidapp.Model;

import de.garsario.androidapp.Helper.AppEnum;

import java.io.Serializable;

public class ResponsMedia implements Serializable {

    public String imgPath                   = "";
    public int medId                        = -1;
    /**
     * Counts start at 0, while ids and page values start at -1.
     */
    public int MedCount                     = 0;
    public AppEnum.MediaType MedType        = AppEnum.MediaType.Unknown;
    public long MedSDate                    = 0;
    public String vTxt                      = "";
    public int GSCou                        = 0;
    public int SSCou                        = 0;
    public int BSCou                        = 0;
    public int PrCou                        = 0;
    public int Pages                        = -1;
    public int StartPage                    = -1;
    public int FavPrdCou                    = 0;
    public int StId                         = -1;
    public String RN                        = "";

}
