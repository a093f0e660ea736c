/*
 * Serializable record of short-named fields, which jsonToSmallPriceList in GsonRequest parses from
 * JSON as a list. Only getPriceProdType has logic: it maps the integer PTy to an
 * AppEnum.PriceType.
 */
package de.garsario.androidapp.Model;

import de.garsario.androidapp.Helper.AppEnum;

import java.io.Serializable;

public class ResponsAllClass implements Serializable {

    /**
     * Numbers default to -1, strings to empty and flags to false, except PTy and FPC, which start
     * at 0.
     */
    public String iPth      = "";
    public int pg           = -1;
    public int mId          = -1;
    public int pNr          = -1;
    public int PId          = -1;

    public int PI           = -1;
    public int PTy          = 0;
    public boolean HGS      = false;
    public boolean HSS      = false;
    public boolean HBS      = false;
    public double SPr       = -1;
    public String PFN       = "";
    public int U            = -1;
    public boolean IsA      = false;
    public String cId       = "";
    public String VFr       = "";
    public String VTo       = "";
    public boolean IsPPAl   = false;
    public boolean IsPAlA   = false;
    public int FPC          = 0;
    public boolean IsPF     = false;
    public double V         = -1;
    public double Min       = -1;
    public double Max       = -1;
    public double Avg       = -1;
    public int IppId        = -1;
    public int SId          = -1;
    public int D            = -1;
    public String IcN       = "";
    public String RN        = "";
    public double Lat       = -1;
    public double Lng       = -1;
    public String St        = "";
    public String Cy        = "";
    public String Z         = "";


    /**
     * Any exception thrown by getEnumByValue is caught and turned into PriceType.Unknown, so
     * callers never see it propagate.
     */
    public AppEnum.PriceType getPriceProdType() {

        try {
            return ( AppEnum.PriceType.getEnumByValue( this.PTy ));
        }
        catch ( Exception e ) {
            return AppEnum.PriceType.Unknown;
        }
    }

}
