/*
 * Static helper state and routines for a paged media gallery: it builds image URLs for each page
 * in three sizes, caches parsed frame lists per page, and parses frame JSON into MediaFrame
 * objects. It also keeps customer-placed frames on local storage, one JSON file per media ID, plus
 * an overview file that lists every such file name. setMediaIDAndOverviewData must run first,
 * because it sets the media ID and the file name that the save and read methods use. Saved frames
 * are read back for the shopping-list overview, removed again by
 * deleteCustomerEntryFromShoppingList, and numbered through a confirmation dialog.
 */
package de.garsario.androidapp.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppDashboard;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Gallery.OtherMediaClass;
import de.garsario.androidapp.Model.Gallery.RecyclingImageViewObj;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.MediaFrame;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.ShoppingList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryHelper {

    /**
     * Indexed by zero-based page, while the URLs inside carry the page number plus one; rebuilt by
     * addImageUrls and emptied by clearImageUrls.
     */
    public static String[] imageUrls; /*holds the image url for each page for every size*/
    public static String[] imageUrls300;
    public static String[] imageUrlsZoom;
    public static AppDashboard mAppDashboard;
    public static ShoppingList mShoppingListActivity;
    private static OtherMediaClass mOtherMediaClass;
    /**
     * Name of the per-media customer frame file; empty until setMediaIDAndOverviewData sets it.
     */
    private static String FILE_NAME = "";
    /**
     * JSON list of every customer frame file name, used to find all files across media.
     */
    private static String FILE_OVERVIEW_NAME = "Overview_Customer_Frames.txt";
    /**
     * Suggested article number shown in the save dialog: the current file's frame count plus one.
     */
    private static int artikelNr = 1;
    private static int mediaID;
    /**
     * Created lazily by addCurentFramelist or clearCurentFramelist; getCurentFrameList relies on
     * its catch to cope when it is still null.
     */
    private static Map<Integer, ArrayList<MediaFrame>> mCurentFramelist;
    private static ArrayList<String> filesOverview = new ArrayList<>();
    /**
     * Index of the picture server for the next page; it is static, so the rotation carries on
     * across calls to addImageUrls.
     */
    private static int basePathCount = 0;
    /**
     * Last parsed pick and favourite codes, overwritten on every GetFrameQuick call.
     */
    private static int IsPick = 0;
    private static int IsFavor = 0;

    /**
     * Rebuilds all three URL arrays for media.Pages pages; zero pages gives empty arrays, and a
     * negative count throws before the try block is reached.
     */
    public static void addImageUrls(ResponsMedia media) {

        if (media == null)
            return;

        String pageUrl = AppObject.MAIN_PIC_ADRESS_1;
        StringBuilder builder = new StringBuilder();
        StringBuilder sb300 = new StringBuilder();
        StringBuilder sbZoom = new StringBuilder();

        // New arrays replace the old ones, so earlier URLs are dropped even when the page count is
        // unchanged.
        imageUrls = new String[media.Pages];
        imageUrls300 = new String[media.Pages];
        imageUrlsZoom = new String[media.Pages];
        for (int page = 0; page < media.Pages; page++) {
            try {

                // Rotate between the three picture servers
                if (basePathCount > 2) {
                    basePathCount = 0;
                }

                if (basePathCount == 0) {
                    pageUrl = AppObject.MAIN_PIC_ADRESS_1;
                }
                if (basePathCount == 1) {
                    pageUrl = AppObject.MAIN_PIC_ADRESS_2;
                }
                if (basePathCount == 2) {
                    pageUrl = AppObject.MAIN_PIC_ADRESS_3;
                }

                // One builder per size is reused across pages, so it is emptied before each page's
                // URL is written.
                if (builder.length() > 0) {
                    builder.delete(0, builder.length());
                }
                builder.append(pageUrl + "media");
                builder.append("?");
                builder.append("fill=" + "false");
                builder.append("&");
                builder.append("maxWidth=" + AppObject.GALLERY_WIDTH);
                builder.append("&");
                builder.append("maxHeight=" + AppObject.GALLERY_HEIGHT);
                builder.append("&");
                // The URL page parameter is one-based: array slot 0 holds page=1.
                builder.append("page=" + (page + 1));
                builder.append("&");
                builder.append("imagePath=" + media.imgPath);
                imageUrls[page] = builder.toString();


                if (sb300.length() > 0) {
                    sb300.delete(0, sb300.length());
                }
                sb300.append(pageUrl + "media");
                sb300.append("?");
                sb300.append("fill=" + "false");
                sb300.append("&");
                sb300.append("maxWidth=" + AppObject.IMAGE_WIDTH_EDGE);
                sb300.append("&");
                sb300.append("maxHeight=" + AppObject.IMAGE_HEIGHT_EDGE);
                sb300.append("&");
                sb300.append("page=" + (page + 1));
                sb300.append("&");
                sb300.append("imagePath=" + media.imgPath);
                imageUrls300[page] = sb300.toString();


                if (sbZoom.length() > 0) {
                    sbZoom.delete(0, sbZoom.length());
                }
                sbZoom.append(pageUrl + "media");
                sbZoom.append("?");
                sbZoom.append("fill=" + "false");
                sbZoom.append("&");
                sbZoom.append("maxWidth=" + AppObject.GALLERY_ZOOM_WIDTH);
                sbZoom.append("&");
                sbZoom.append("maxHeight=" + AppObject.GALLERY_ZOOM_HEIGHT);
                sbZoom.append("&");
                sbZoom.append("page=" + (page + 1));
                sbZoom.append("&");
                sbZoom.append("imagePath=" + media.imgPath);
                imageUrlsZoom[page] = sbZoom.toString();

                basePathCount++;
            } catch (Exception e) {
                // The counter still advances on failure, so the next page moves on to the next
                // server and that page's slots keep whatever they held.
                basePathCount++;
            }
        }
    }

    /**
     * Builds a single medium-size URL, always on the first server; page is inserted unchanged,
     * unlike addImageUrls, which adds one.
     */
    public static String getImage300Urls(int page, String imagePath) {

        String pageUrl = AppObject.MAIN_PIC_ADRESS_1;
        StringBuilder sb300 = new StringBuilder();

        if (sb300.length() > 0) {
            sb300.delete(0, sb300.length());
        }
        sb300.append(pageUrl + "media");
        sb300.append("?");
        sb300.append("fill=" + "false");
        sb300.append("&");
        sb300.append("maxWidth=" + AppObject.IMAGE_WIDTH_EDGE);
        sb300.append("&");
        sb300.append("maxHeight=" + AppObject.IMAGE_HEIGHT_EDGE);
        sb300.append("&");
        sb300.append("page=" + page);
        sb300.append("&");
        sb300.append("imagePath=" + imagePath);

        return sb300.toString();
    }

    /**
     * Stores a page's frame list under its page number; a null list is stored as an empty one, and
     * an existing entry for the page is replaced.
     */
    public static void addCurentFramelist(ArrayList<MediaFrame> currentFramelist, int curentPage) {
        if (mCurentFramelist == null) {
            // Access-ordered map: the most recently used page moves to the end
            mCurentFramelist = Collections.synchronizedMap(new LinkedHashMap<Integer, ArrayList<MediaFrame>>(10, 1.5f, true));
        }

        ArrayList<MediaFrame> frameList = (currentFramelist == null) ? new ArrayList<MediaFrame>() : currentFramelist;
        // Failures from put are swallowed, so the caller gets no sign that the entry was not
        // stored.
        try {
            mCurentFramelist.put(curentPage, frameList);
        } catch (Exception ex) {
        }
    }

    public static int getCurentFrameListCount() {

        return (mCurentFramelist != null) ? GalleryHelper.mCurentFramelist.size() : 0;
    }

    /**
     * Never returns null: a missing page or a map that was never created (the NullPointerException
     * is caught) both give a new empty list.
     */
    public static ArrayList<MediaFrame> getCurentFrameList(int curentPage) {

        ArrayList<MediaFrame> frameList = null;
        try {
            frameList = mCurentFramelist.get(curentPage);
        } catch (Exception ex) {
            frameList = new ArrayList<MediaFrame>();
        }

        return (frameList == null) ? new ArrayList<MediaFrame>() : frameList;
    }

    /**
     * Creates the map if needed so later calls find it non-null, then empties it.
     */
    public static void clearCurentFramelist() {
        if (mCurentFramelist == null)
            mCurentFramelist = Collections.synchronizedMap(new LinkedHashMap<Integer, ArrayList<MediaFrame>>(10, 1.5f, true));

        mCurentFramelist.clear();
    }

    /**
     * Empties the slots but keeps the array lengths, so indexes stay valid while reading them
     * returns null.
     */
    public static void clearImageUrls() {
        if (imageUrls != null && imageUrls.length > 0)
            Arrays.fill(imageUrls, null);
        if (imageUrls300 != null && imageUrls300.length > 0)
            Arrays.fill(imageUrls300, null);
        if (imageUrlsZoom != null && imageUrlsZoom.length > 0)
            Arrays.fill(imageUrlsZoom, null);
    }

    /**
     * Cuts store names to at most 11 characters, e.g. "Supermarket Nord" becomes "Supermarket"; a
     * null name throws.
     */
    public static String GalleryHeaderReseller(String storeName) {
        if (storeName.length() > 11)
            storeName = storeName.substring(0, 11);
        return storeName;
    }

    /**
     * Frames that fail to parse are skipped one by one, but an error reading the array itself,
     * including a null array, makes the whole result null.
     */
    public static ArrayList<MediaFrame> GetFrameList(JSONArray jArray) {

        ArrayList<MediaFrame> frames = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject jsonobject = jArray.getJSONObject(i);
                MediaFrame frame = GetFrameQuick(jsonobject);
                if (frame != null)
                    frames.add(frame);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return frames;
    }

    /**
     * Any missing or non-numeric key makes the whole frame null, which GetFrameList then drops.
     */
    public static MediaFrame GetFrameQuick(JSONObject jsonobject) {
        MediaFrame frame = new MediaFrame();
        try {

            // Pick code 2, 3 or 4 sets bronze, silver or gold in that order; any other code leaves
            // all three flags false.
            IsPick = jsonobject.getInt("iP");
            if (IsPick == 2)
                frame.IsBronzePick = true;

            if (IsPick == 3)
                frame.IsSilverPick = true;

            if (IsPick == 4)
                frame.IsGoldPick = true;

            // Only favourite code 5 marks the frame as a favourite.
            IsFavor = jsonobject.getInt("iF");
            if (IsFavor == 5)
                frame.IsFavorit = true;

            frame.Page = jsonobject.getInt("P");
            frame.PromotionNumber = jsonobject.getInt("PN");
            frame.FramePage = jsonobject.getInt("FP");

            frame.X = jsonobject.getInt("X");
            frame.Y = jsonobject.getInt("Y");
            frame.Width = jsonobject.getInt("W");
            frame.Height = jsonobject.getInt("H");

            frame.PriceIds = GetPriceIds(jsonobject.getJSONArray("PI"));


        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return frame;
    }

    /**
     * Elements that cannot be read as int are skipped after printing the error, e.g. [3, "x", 7]
     * gives [3, 7].
     */
    private static ArrayList<Integer> GetPriceIds(JSONArray jArray) {

        ArrayList<Integer> priceId = new ArrayList<Integer>();

        for (int i = 0; i < jArray.length(); i++) {

            try {
                priceId.add(jArray.getInt(i));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return priceId;
    }

    /**
     * Reads the current media file on every call; an empty file gives an empty list, while a file
     * without this page gives null from the map lookup.
     */
    public static ArrayList<MediaFrame> getCurentOvalFrameList(int page, Activity mContext) {

        Map<Integer, ArrayList<MediaFrame>> map = readLocalOvalData(mContext);
        return (map.size() > 0) ? map.get(page) : new ArrayList<MediaFrame>();
    }

    /**
     * Clears the file for the current media ID, so it depends on setMediaIDAndOverviewData having
     * set FILE_NAME.
     */
    public static boolean deleteOvalFrameList(Activity mContext) {
        return SaveData.GetInstance(mContext).Clear(FILE_NAME);
    }

    /**
     * Appends one customer frame to the current media file: the stored map is read, the frame is
     * added to its page's list, and the whole map is written back as JSON.
     */
    public static boolean saveLocalOvalData(float mXLeft, float mYTop, RecyclingImageViewObj imageView, int curPage, String artikelNr, String imagePath, Activity mContext) {

        boolean isSaveSuccessful = false;
        try {
            MediaFrame mediaFrame = new MediaFrame();
            mediaFrame.CustomerX = mXLeft;
            mediaFrame.CustomerY = mYTop;
            mediaFrame.Page = curPage;
            mediaFrame.CustomerReseller = imageView.mResellerName;
            mediaFrame.CustomerArtikel = artikelNr;
            mediaFrame.CustomerImagePath = imagePath;
            // The media ID comes from static state set by setMediaIDAndOverviewData, not from a
            // parameter.
            mediaFrame.MediaId = mediaID;
            mediaFrame.StoreId = imageView.mStoreId;

            boolean isAddPage = false;
            Map<Integer, ArrayList<MediaFrame>> customerAllesMap = readLocalOvalData(mContext);
            if (customerAllesMap.size() > 0) {
                //Prüfen ob Page bereits vorhanden
                ArrayList<MediaFrame> allGalerienMediaFrame = null;
                // A page that already exists gets the frame added to its stored list in place, so
                // the rewritten map keeps the older frames for that page.
                for (Map.Entry<Integer, ArrayList<MediaFrame>> entry : customerAllesMap.entrySet()) {
                    if (entry.getKey() != curPage)
                        continue;

                    allGalerienMediaFrame = entry.getValue();
                    //ArrayList befüllen mit Frames
                    allGalerienMediaFrame = (allGalerienMediaFrame == null) ? new ArrayList<MediaFrame>() : allGalerienMediaFrame;
                    allGalerienMediaFrame.add(mediaFrame);
                    isAddPage = true;
                }
                // No entry for this page yet, so a new one-element list is stored under the page
                // number.
                if (!isAddPage) {
                    //ArrayList befüllen mit Frames
                    allGalerienMediaFrame = (allGalerienMediaFrame == null) ? new ArrayList<MediaFrame>() : allGalerienMediaFrame;
                    allGalerienMediaFrame.add(mediaFrame);
                    customerAllesMap = (customerAllesMap == null) ? new HashMap<Integer, ArrayList<MediaFrame>>() : customerAllesMap;
                    customerAllesMap.put(curPage, allGalerienMediaFrame);
                }
            } else {
                ArrayList<MediaFrame> allGalerienMediaFrame = new ArrayList<>();
                allGalerienMediaFrame.add(mediaFrame);
                customerAllesMap = (customerAllesMap == null) ? new HashMap<Integer, ArrayList<MediaFrame>>() : customerAllesMap;
                customerAllesMap.put(curPage, allGalerienMediaFrame);
            }

            //Save Bild Frame data
            GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
            String mMediaClassGson = gsonRequest.GetGsonRequest(customerAllesMap);
            // The application context is used for saving, and the method returns false if the save
            // fails or anything earlier throws.
            isSaveSuccessful = SaveData.GetInstance(mContext.getApplicationContext()).Save(FILE_NAME, mMediaClassGson);

        } catch (Exception ex) {
            Log.e("GalleryHelper", "saveDataLocal(): " + ex.getMessage());
        }

        return isSaveSuccessful;
    }

    public static Map<Integer, ArrayList<MediaFrame>> readLocalOvalData(Activity mContext) {

        return readLocalOvalData(mContext, "");
    }

    /**
     * An empty or null fileName falls back to the current media file; read or parse errors are
     * logged and the result is always a non-null map, empty when nothing could be read.
     */
    public static Map<Integer, ArrayList<MediaFrame>> readLocalOvalData(Activity mContext, String fileName) {

        Map<Integer, ArrayList<MediaFrame>> map = null;
        try {

            String mMediaClass = "";
            if (Helper.StringIsNullOrEmpty(fileName))
                mMediaClass = SaveData.GetInstance(mContext).Read(FILE_NAME);
            else
                mMediaClass = SaveData.GetInstance(mContext).Read(fileName);

            if (!Helper.StringIsNullOrEmpty(mMediaClass)) {

                // In Klasse umwandeln
                GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
                map = gsonRequest.GetGsonObjRequest(mMediaClass, new HashMap<Integer, ArrayList<MediaFrame>>(),
                        new TypeToken<Map<Integer, ArrayList<MediaFrame>>>() {
                        }.getType());
            }
        } catch (Exception e) {
            Log.e("GalleryHelper", "readDataLocal(): " + e.getMessage());
        }

        return (map == null) ? new HashMap<Integer, ArrayList<MediaFrame>>() : map;
    }

    /**
     * Reads the current media file as a flat frame list rather than as a page map; errors give an
     * empty list.
     */
    public static ArrayList<MediaFrame> _readLocalOvalData(Activity mContext) {

        ArrayList<MediaFrame> mediaFrames = null;
        try {

            String mMediaClass = "";
            mMediaClass = SaveData.GetInstance(mContext).Read(FILE_NAME);

            if (!Helper.StringIsNullOrEmpty(mMediaClass)) {

                // In Klasse umwandeln
                GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
                mediaFrames = gsonRequest.GetGsonObjRequest(mMediaClass, new ArrayList<MediaFrame>(),
                        new TypeToken<ArrayList<MediaFrame>>() {
                        }.getType());
            }
        } catch (Exception e) {
            Log.e("GalleryHelper", "readDataLocal(): " + e.getMessage());
        }

        return (mediaFrames == null) ? new ArrayList<MediaFrame>() : mediaFrames;
    }

    //**************OVERVIEW MANAGE CUSTOMER FRAMES************************************
    public static void setMediaIDAndOverviewData(int mediaID, Activity mContext) {
        GalleryHelper.mediaID = mediaID;
        GalleryHelper.FILE_NAME = "Customer_Frame" + GalleryHelper.mediaID + ".txt";

        //Check and Save CustomerOverview Files
        String allFilesOverviewData = SaveData.GetInstance(mContext).Read(FILE_OVERVIEW_NAME);
        GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
        if (!Helper.StringIsNullOrEmpty(allFilesOverviewData)) {

            filesOverview = gsonRequest.GetGsonObjRequest(allFilesOverviewData, new ArrayList<String>(),
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
            // saveFilesOverviewData appends without checking, so this scan is what keeps the same
            // file name from being listed twice.
            boolean isFileExist = false;
            for (String fileName : filesOverview) {
                if (fileName.equals(GalleryHelper.FILE_NAME)) {
                    isFileExist = true;
                    break;
                }
            }
            if (!isFileExist) {
                saveFilesOverviewData(GalleryHelper.FILE_NAME, mContext);
            }
        } else {
            saveFilesOverviewData(GalleryHelper.FILE_NAME, mContext);
        }
    }

    /**
     * Counts frames across all pages of the current media file, e.g. pages {1: [a, b], 3: [c]}
     * give 3.
     */
    private static int getCustomerFrameCount(Activity mContext) {

        int count = 0;
        Map<Integer, ArrayList<MediaFrame>> customerAllesdata = readLocalOvalData(mContext);
        for (Map.Entry<Integer, ArrayList<MediaFrame>> entry : customerAllesdata.entrySet()) {
            for (MediaFrame mediaFrame : entry.getValue()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Collects every saved customer frame from all files listed in the overview, flattened without
     * page keys.
     */
    public static ArrayList<MediaFrame> getAllGalleryCustomerData(Activity mContext) {

        ArrayList<MediaFrame> result = new ArrayList<>();
        Map<Integer, ArrayList<MediaFrame>> customerAllesdata = null;
        try {
            // The shared filesOverview field is reassigned here and inside deleteOverviewFile; the
            // loop keeps iterating the list it started with, so the removals do not disturb it.
            filesOverview = readAllFilesOverviewData(mContext);
            if (filesOverview.size() <= 0) {
                return result;
            }
            for (String fileName : filesOverview) {
                customerAllesdata = readLocalOvalData(mContext, fileName);
                // A file whose map reads as empty is taken out of the overview so later scans skip
                // it.
                if (customerAllesdata.size() > 0)
                    for (Map.Entry<Integer, ArrayList<MediaFrame>> entry : customerAllesdata.entrySet()) {
                        result.addAll(entry.getValue());
                    }
                else
                    deleteOverviewFile(fileName, mContext);
            }
        } catch (Exception ex) {
            Log.e("GalleryHelper", "getAllGalleryCustomerData(): " + ex.getMessage());
        }

        return result;
    }

    /**
     * Adds one name to the stored overview list and rewrites the file; it returns the save result.
     */
    private static boolean saveFilesOverviewData(String fileName, Activity mContext) {

        ArrayList<String> allFilesOverview = readAllFilesOverviewData(mContext);
        allFilesOverview.add(fileName);

        GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
        String mMediaClassGson = gsonRequest.GetGsonRequest(allFilesOverview);

        boolean isSaveSuccessful = SaveData.GetInstance(mContext.getApplicationContext()).Save(FILE_OVERVIEW_NAME, mMediaClassGson);

        return isSaveSuccessful;
    }

    /**
     * Returns a non-null list: empty when the overview file has no content.
     */
    private static ArrayList<String> readAllFilesOverviewData(Activity mContext) {
        String allFilesOverviewData = SaveData.GetInstance(mContext).Read(FILE_OVERVIEW_NAME);
        GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
        if (!Helper.StringIsNullOrEmpty(allFilesOverviewData)) {

            return gsonRequest.GetGsonObjRequest(allFilesOverviewData, new ArrayList<String>(),
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
        }
        return new ArrayList<>();
    }

    /**
     * Rewrites the overview without fileName; every copy of that name is removed, and other names
     * keep their order.
     */
    private static boolean deleteOverviewFile(String fileName, Activity mContext) {

        ArrayList<String> _filesOverview = new ArrayList<>();

        filesOverview = readAllFilesOverviewData(mContext);
        if (filesOverview.size() > 0) {
            for (String file : filesOverview) {
                if (!file.equals(fileName))
                    _filesOverview.add(file);
            }
        }
        GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
        String mMediaClassGson = gsonRequest.GetGsonRequest(_filesOverview);

        boolean isSaveSuccessful = SaveData.GetInstance(mContext.getApplicationContext()).Save(FILE_OVERVIEW_NAME, mMediaClassGson);

        return isSaveSuccessful;
    }

    //******Delete Menu Click - Prüfen und Löschen Customer Element im Overview****
    public static boolean deleteCustomerEntryFromShoppingList(ChildInfo childInfo, Activity mContext) {

        boolean isDeleteSuccessful = false;
        try {
            Map<Integer, ArrayList<MediaFrame>> customerAllesdata = null;
            boolean isFileMatch = false;
            String FileName = "";

            ArrayList<String> filesOverview = readAllFilesOverviewData(mContext);
            for (String fileName : filesOverview) {

                Map<Integer, ArrayList<MediaFrame>> fileData = readLocalOvalData(mContext, fileName);
                // Rebuild the file's data without the matching frame
                customerAllesdata = null;
                for (Map.Entry<Integer, ArrayList<MediaFrame>> entry : fileData.entrySet()) {

                    ArrayList<MediaFrame> mediaFrameList = new ArrayList<>();
                    for (MediaFrame mediaFrame : entry.getValue()) {

                        // XY is compared as X and Y concatenated, e.g. CustomerX 12.5 and
                        // CustomerY 30.0 give "12.530.0". Every matching frame in the file is
                        // dropped, not only the first.
                        if (childInfo.getMediaId() == mediaFrame.MediaId &&
                                childInfo.getCustomerImagePath().equals(mediaFrame.CustomerImagePath) &&
                                childInfo.getXY().equals("" + mediaFrame.CustomerX + mediaFrame.CustomerY) &&
                                childInfo.getProductName().equals(mediaFrame.CustomerArtikel)) {
                            isFileMatch = true;
                            FileName = fileName;
                        } else {
                            mediaFrameList.add(mediaFrame);
                        }
                    }

                    // Pages left with no frames are left out of the rebuilt map.
                    if (mediaFrameList.size() > 0) {
                        customerAllesdata = (customerAllesdata == null) ? new HashMap<Integer, ArrayList<MediaFrame>>() : customerAllesdata;
                        customerAllesdata.put(entry.getKey(), mediaFrameList);
                    }
                }

                // Only the first file, in overview order, that contains a match is changed; later
                // files are not searched.
                if (isFileMatch)
                    break;
            }

            customerAllesdata = (customerAllesdata == null) ? new HashMap<Integer, ArrayList<MediaFrame>>() : customerAllesdata;
            //save customer data
            if (isFileMatch && customerAllesdata.size() > 0) {
                Log.e("YPI LÖSCHEN*****", "Löschen Element fileName: " + FileName);
                isDeleteSuccessful = saveLocalOvalData(FileName, customerAllesdata, mContext);
            }
            //delete Customer File
            if (isFileMatch && customerAllesdata.size() == 0) {
                Log.e("YPI LÖSCHEN*****", "Löschen fileName: " + FileName);
                isDeleteSuccessful = SaveData.GetInstance(mContext.getApplicationContext()).Clear(FileName);
            }

            // Reads the overview again only to log each listed file name.
            filesOverview = readAllFilesOverviewData(mContext);
            for (String fileName : filesOverview) {
                Log.e("YPI LÖSCHEN*****", "Read fileName: " + fileName);
            }

        } catch (Exception ex) {
            Log.e("GalleryHelper", "deleteCustomerEntryFromShoppingList()" + ex.getMessage());
        }

        return isDeleteSuccessful;
    }

    /**
     * Overwrites the named file with the map as JSON and returns whether the save succeeded.
     */
    public static boolean saveLocalOvalData(String fileName, Map<Integer, ArrayList<MediaFrame>> customerAllesMap, Activity mContext) {

        GsonRequest<?> gsonRequest = new GsonRequest<>(mContext);
        String mMediaClassGson = gsonRequest.GetGsonRequest(customerAllesMap);

        boolean isSaveSuccessful = SaveData.GetInstance(mContext.getApplicationContext()).Save(fileName, mMediaClassGson);

        return isSaveSuccessful;
    }

    /**
     * Shows a dialog whose input field defaults to the article label plus a number; yes passes the
     * edited text to the callback and no passes an empty string.
     */
    public static void showSaveCustomerDataAlert(String title, final Activity context, final ICallBackAll<String> mICallBackAll) {


        try {
            Resources res = context.getResources();

            Map<Integer, ArrayList<MediaFrame>> map = readLocalOvalData(context);
            // readLocalOvalData never returns null, so this branch always runs: with 3 saved
            // frames the suggested number becomes 4.
            if (map != null) {
                artikelNr = getCustomerFrameCount(context);
                artikelNr++;
            } else
                artikelNr = 1;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(res.getString(R.string.gallery_zur_einkaufsliste));
            final EditText input = new EditText(context);
            input.setText(res.getString(R.string.gallery_artikel) + "  " + artikelNr);
            input.setPadding(40, 40, 40, 40);
            builder.setView(input);

            input.setFocusableInTouchMode(true);
            input.requestFocus();

            builder.setPositiveButton(res.getString(R.string.ja), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    mICallBackAll.callback(input.getText().toString());
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(res.getString(R.string.nein), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    mICallBackAll.callback("");
                    dialog.cancel();
                }
            });

            Dialog alert = builder.create();
            alert.getWindow().getAttributes().windowAnimations = R.style.animation;
            alert.show();
        } catch (Exception ex) {

            // Any failure while building or showing the dialog is reported as a short toast, and
            // the callback is then never called.
            Toast.makeText(context, "Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    public static OtherMediaClass getOtherMediaClass() {

        return mOtherMediaClass;
    }

    /**
     * Replaces the stored media object; the caller's reference is kept as it is.
     */
    public static void setOtherMediaClass(OtherMediaClass mOtherMediaClass) {

        if (GalleryHelper.mOtherMediaClass != null)
            GalleryHelper.mOtherMediaClass = null;

        GalleryHelper.mOtherMediaClass = mOtherMediaClass;
    }


}
