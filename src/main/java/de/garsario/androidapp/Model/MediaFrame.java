/*
 * Serializable frame on a media page, holding selection flags, page and promotion numbers, a pixel
 * rectangle and customer details. Equality and hashing use only the page numbers and the
 * rectangle, so flags, price ids and customer fields do not affect identity.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaFrame implements Serializable {

    public boolean IsGoldPick   = false;
    public boolean IsSilverPick = false;
    public boolean IsBronzePick = false;

    public boolean IsFavorit    = false;
    /**
     * Ids, page numbers and rectangle values start at -1, which IsValidRectangle rejects until
     * real values are set.
     */
    public int Page             = -1;
    public int PromotionNumber  = -1;
    public int FramePage        = -1;
    public int X                = -1;
    public int Y                = -1;
    public int Width            = -1;
    public int Height           = -1;
    public ArrayList<Integer> PriceIds = null;
    public float CustomerX      = 0;
    public float CustomerY      = 0;
    public String CustomerReseller  = "";
    public String CustomerArtikel   = "";
    public String CustomerImagePath = "";
    public int MediaId          = -1;
    public int StoreId          = -1;


    public MediaFrame() {
    }

    public boolean HasValidRectangle() {
        return MediaFrame.IsValidRectangle(X, Y, Width, Height);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null || obj.getClass() != MediaFrame.class) {
            return false;
        }

        MediaFrame frame = (MediaFrame) obj;

        return FramePage == frame.FramePage
                && Page == frame.Page
                && PromotionNumber == frame.PromotionNumber
                && X == frame.X
                && Y == frame.Y
                && Width == frame.Width
                && Height == frame.Height;
    }

    @Override
    public String toString() {
        return String.format("[Page=%d,PromotionNumber=%d,FramePage=%d,X=%d,Y=%d,Width=%d,Height=%d]",
                Page,
                PromotionNumber,
                FramePage,
                X,
                Y,
                Width,
                Height);
    }

    /**
     * Needs a non-negative origin and a positive size: (0,0,10,5) passes, (0,0,0,5) fails.
     */
    public static boolean IsValidRectangle(int x, int y, int w, int h) {
        return x >= 0 && y >= 0 && w > 0 && h > 0;
    }

    @Override
    public int hashCode() {
        // XOR of the seven fields compared in equals gives equal frames equal hashes. Swapping X
        // and Y yields the same hash, and equals then tells the two frames apart.
        return (FramePage ^ Page ^ PromotionNumber ^ X ^ Y ^ Width ^ Height);
    }
}
