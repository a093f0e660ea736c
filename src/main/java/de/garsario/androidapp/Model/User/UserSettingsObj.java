/*
 * Keeps user display preferences in static fields that the whole process shares. Each tri-state
 * toggle is cached as an int, where -1 means not yet known, 0 means off and 1 means on. A setter
 * writes the cache first and then saves it as the text "0" or "1" through SaveData under its own
 * key. A getter answers from the cache when it holds 0 or 1, and only reads SaveData otherwise.
 * After one successful read or write, storage is not consulted again.
 */
package de.garsario.androidapp.Model.User;

import android.app.Activity;
import android.util.Log;

import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.SaveData.SaveData;

import java.io.Serializable;

public class UserSettingsObj implements Serializable {

    public static AppEnum.HaseUserHomeLocation UserHomeLocation = AppEnum.HaseUserHomeLocation.Unknown;

    private static final String COMPACT_STATUS = "MyCompactStatus";

    private static final String MEDIA_CLICK_SYMBOL = "MyMediaClickSymbol";

    private static final String COMPACT_SUPER_STATUS = "MySuperCompactStatus";


    /**
     * Cache for the super-compact flag. It starts at -1, so the first getter call reads it from
     * storage.
     */
    private static int SuperCompactSymbolAn = -1;

    private static int CompactSymbolAn = -1;

    /**
     * Public, unlike the other two caches, so other code can change it without saving.
     * setMediaClickSymbol updates it together with MediaSymbolAn.
     */
    public static int MediaClickSymbolAn = -1;

    /**
     * These booleans live in memory only. Nothing in this class saves them, so they start as true
     * each time the class is loaded.
     */
    public static boolean TonAn = true;

    public static boolean MediaSymbolAn = true;

    public static boolean ShoppingListAn = true;

    public static boolean MenueAn = true;


    /**
     * The cache is set before saving. If act is null or the save throws, the exception is only
     * logged, and the new value still holds for later getter calls in this process.
     */
    public static void setSuperCompactSymbol(boolean Value, final Activity act) {
        try {

            if (Value ==true) {
                SuperCompactSymbolAn = 1;
            }else{
                SuperCompactSymbolAn = 0;
            }

         SaveData.GetInstance(act.getApplicationContext()).Save(COMPACT_SUPER_STATUS, SuperCompactSymbolAn + "");

        } catch (Exception ex) {
            Log.d("UserSettingsObj","setSuperCompactSymbolError: " + ex.getMessage());
        }
    }

    /**
     * Example: after a restart the cache is -1, so with an activity a stored "1" is read, cached
     * as 1 and true is returned. With a null act the read is skipped and false is returned, and
     * the cache stays -1. If the stored value is null, equals throws, and the inner catch turns
     * that into -1 and false.
     */
    public static boolean getSuperCompactSymbol(final Activity act) {
        try {

            if (SuperCompactSymbolAn == 0){
                return false;
            }else if (SuperCompactSymbolAn == 1){
                return true;
            }

            if (act != null) {
                try {
                    final String status =
                            SaveData.GetInstance(act.getApplicationContext()).Read(COMPACT_SUPER_STATUS);
                    if (status.equals("0")) {
                        SuperCompactSymbolAn = 0;
                        return false;
                    } else if (status.equals("1")) {
                        SuperCompactSymbolAn = 1;
                        return true;
                    }else{
                        SuperCompactSymbolAn = -1;
                        return false;
                    }

                } catch (final Exception ex) {
                    SuperCompactSymbolAn = -1;
                    return false;
                }
            }
        } catch (Exception ex){
            Log.d("UserSettingsObj","getSuperCompactSymbolError: " + ex.getMessage());
        }
        SuperCompactSymbolAn = -1;
        return false;
    }



    /**
     * Same pattern as setSuperCompactSymbol, saved under COMPACT_STATUS.
     */
    public static void setCompactSymbol(boolean Value, final Activity act) {
        try {

            if (Value ==true) {
                CompactSymbolAn = 1;
            }else{
                CompactSymbolAn = 0;
            }

            SaveData.GetInstance(act.getApplicationContext()).Save(COMPACT_STATUS, CompactSymbolAn + "");

        } catch (Exception ex){
         Log.d("UserSettingsObj","setCompactSymbolError: " + ex.getMessage());
        }
    }

    /**
     * Same lookup order as getSuperCompactSymbol: the cache first, then storage when act is given,
     * otherwise -1 and false.
     */
    public static boolean getCompactSymbol(final Activity act) {
        try {

            if (CompactSymbolAn == 0){
                return false;
            }else if (CompactSymbolAn == 1){
                return true;
            }

            if (act != null) {
                try {
                    final String status =
                            SaveData.GetInstance(act.getApplicationContext()).Read(COMPACT_STATUS);
                    if (status.equals("0")) {
                        CompactSymbolAn = 0;
                        return false;
                    } else if (status.equals("1")) {
                        CompactSymbolAn = 1;
                        return true;
                    }else{
                        CompactSymbolAn = -1;
                        return false;
                    }

                } catch (final Exception ex) {
                    CompactSymbolAn = -1;
                    return false;
                }
            }
        } catch (Exception ex){
            Log.d("UserSettingsObj","getCompactSymbolError: " + ex.getMessage());
        }
        CompactSymbolAn = -1;
        return false;
    }


    /**
     * Here the mapping is reversed. Passing true stores 0, passing false stores 1, and
     * MediaSymbolAn takes the passed value.
     */
    public static void setMediaClickSymbol(boolean Value, final Activity act) {
        try {

            if (Value ==true) {
                MediaClickSymbolAn = 0;
                MediaSymbolAn = true;
            }else{
                MediaClickSymbolAn = 1;
                MediaSymbolAn = false;
            }

            SaveData.GetInstance(act.getApplicationContext()).Save(MEDIA_CLICK_SYMBOL, MediaClickSymbolAn + "");

        } catch (Exception ex){
            Log.d("UserSettingsObj","setMediaClickSymbolError: " + ex.getMessage());
        }
    }

    /**
     * Returns true only for a cached or stored 1. So after setMediaClickSymbol(true) it returns
     * false, and after setMediaClickSymbol(false) it returns true.
     */
    public static boolean getMediaClickSymbol(final Activity act) {
        try {

            if (MediaClickSymbolAn == 0){
                return false;
            }else if (MediaClickSymbolAn == 1){
                return true;
            }

            if (act != null) {
                try {
                    final String status =
                            SaveData.GetInstance(act.getApplicationContext()).Read(MEDIA_CLICK_SYMBOL);
                    if (status.equals("0")) {
                        MediaClickSymbolAn = 0;
                        return false;
                    } else if (status.equals("1")) {
                        MediaClickSymbolAn = 1;
                        return true;
                    }else{
                        MediaClickSymbolAn = -1;
                        return false;
                    }

                } catch (final Exception ex) {
                    MediaClickSymbolAn = -1;
                    return false;
                }
            }
        } catch (Exception ex){
            Log.d("UserSettingsObj","getMediaClickSymbolError: " + ex.getMessage());
        }
        MediaClickSymbolAn = -1;
        return false;
    }

}
