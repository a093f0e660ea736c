/*
 * Fetches the promotions behind a SmallPrice from the server and passes them on as ResponsAllClass
 * lists. getPromotionOfFrameFromServer builds the request parameters, starts an HttpsService with
 * a DownloadCallback, and that callback parses the response into SmallPriceShort objects.
 * getPromotionDialogData wraps this, cancels the task and converts the list.
 * setPromotionOnShoppingList then sets the reseller name on each result and adds the first one to
 * the dashboard's shopping list. Results arrive only through callbacks, and every exception is
 * caught and logged, so when one occurs, the callback at that step and all later ones are not
 * called.
 */
package de.garsario.androidapp.HTTPS;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.SmallPriceShort;

import java.util.ArrayList;

public class HTTPSHelper {

    /**
     * Holds the task most recently started by this instance, and the completion callback in
     * getPromotionDialogData cancels whichever task this field holds at that moment.
     */
    private HttpsService mHttpsService;
    private DownloadCallback mCallback;

    public void getPromotionDialogData(final SmallPrice Obj, final Activity mActivity, final ICallBackAll<ArrayList<ResponsAllClass>> mICallBackAll) {
        try {
            getPromotionOfFrameFromServer(Obj, mActivity,
                    new ICallBackAll<ArrayList<SmallPriceShort>>() {
                        @Override
                        public void callback(ArrayList<SmallPriceShort> mObjList) {
                            // The response is already in hand at this point, so the task is
                            // cancelled before the converted list is passed on.
                            if (mHttpsService != null)
                                mHttpsService.cancel(true);
                            mICallBackAll.callback(TransformObjectHelper.smallPriceShortListToResponsAllClassList(mObjList));
                        }
                    });
        } catch (Exception e) {
            Log.e("HTTPSHelper", "getPromotionDialogData(): " + e.getMessage());
        }
    }

    /**
     * Returns at once, and the parsed list reaches mICallBackAll later from updateFromDownload.
     */
    private void getPromotionOfFrameFromServer(final SmallPrice Obj, final Activity mActivity, final ICallBackAll<ArrayList<SmallPriceShort>> mICallBackAll) {

        // This is a static field, so the assignment sets the activity for every
        // HttpsServiceParameter, not just SPObj, and it is made before SPObj is built and
        // executed.
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter SPObj = new HttpsServiceParameter();
        SPObj.PostRequestMethod = false;

        SPObj.Url = AppObject.MAIN_API_URL() + "ViewPromotionOfFrameQuick";
        SPObj.ParameterList.put("priceIds", Helper.Join(Obj.PriceIds, ","));
        SPObj.ParameterList.put("storeId", Obj.StoreId);
        SPObj.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        SPObj.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        SPObj.SetAuthentifizierungsParam(false, AppObject.Instance(), true);

        Log.e("HTTPSHelper/Path:", Helper.getPath(SPObj));

        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                try {
                    GsonRequest<SmallPriceShort> gsonRequest = new GsonRequest<SmallPriceShort>(mActivity);
                    // Any exception here, including one from an unparseable body or a null result,
                    // is caught below, and mICallBackAll is then not called.
                    ArrayList<SmallPriceShort> SPList = gsonRequest.GetGsonListRequest(result.toString(), new SmallPriceShort(), new TypeToken<ArrayList<SmallPriceShort>>() {
                    }.getType());
                    mICallBackAll.callback(SPList);
                } catch (Exception e) {
                    Log.e("HTTPSHelper", "getPromotionOfFrameFromServer(): " + e.getMessage());
                }
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {
            }

            @Override
            public void finishDownloading() {
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Looked up through the application context, and getActiveNetworkInfo returns null
                // when no network is active.
                return ((ConnectivityManager) mActivity.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
            }
        };
        mHttpsService = new HttpsService(mActivity, mCallback);
        mHttpsService.execute(SPObj);
    }

    public void setPromotionOnShoppingList(final SmallPrice Obj, Activity mActivity) {
        getPromotionDialogData(Obj, mActivity, new ICallBackAll<ArrayList<ResponsAllClass>>() {
            @Override
            public void callback(ArrayList<ResponsAllClass> mObjList) {
                try {
                    // An empty list leaves the shopping list untouched, and a null list throws
                    // inside the try and is only logged.
                    if (mObjList.size() > 0) {
                        for (ResponsAllClass mObj : mObjList) {
                            mObj.RN = Obj.ResellerName;
                        }
                        // Only the first promotion is added, after every entry in the list has
                        // received the reseller name.
                        GalleryHelper.mAppDashboard.addPromotionToShoppingList(mObjList.get(0));
                    }
                } catch (Exception e) {
                    Log.e("HTTPSHelper", "setPromotionOnShoppingList(): " + e.getMessage());
                }
            }
        });
    }
}
