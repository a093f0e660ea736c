/*
 * Fetches the user's nearby stores from the server, shows them as a multi-choice list, and saves
 * the user's choice of which stores to include. Calls run in this order: show, then
 * getLocalStoresFromServer, then on reply prepareData and showDialog. negativList tracks the names
 * that are currently unchecked. The OK button turns that set into the smaller of two forms: the
 * unchecked names with false (negative mode) or the checked names with true (positive mode). That
 * map is saved as JSON under FILE_NAME, and the first entry's value tells readers which mode
 * applies. It also saves a TopFilterClass of the matching store IN values under FILTER_NAME and
 * returns it through the caller's callback.
 */
package de.garsario.androidapp.DialogViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.QuickFilterStoreObj;
import de.garsario.androidapp.Model.TopFilterClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserStoreFilterDialog {

    /**
     * Shared instance handed out by GetInstance; its maps and arrays carry over between dialogs.
     */
    private static UserStoreFilterDialog instance;

    //UserApiCall
    private HttpsService mHttpsService;
    private DownloadCallback mCallback;

    private ArrayList<QuickFilterStoreObj> mStoreList = null;

    public AlertDialog.Builder builder;
    /**
     * Names currently unchecked, always with value false. It is rebuilt from the saved map in
     * prepareData and changed by each checkbox click and by the select-all and deselect-all
     * buttons.
     */
    private Map<String, Boolean> negativList = null;
    /**
     * The persisted filter map. All its values share one flag, which gives the mode, and an entry
     * keyed "" acts as a placeholder when no real name is saved.
     */
    private Map<String, Boolean> savedList = null;
    /**
     * Parallel to mFilterData: index i is the checked state of the i-th store name.
     */
    private boolean[] checkedItems = null;
    private CharSequence[] mFilterData = null;
    private List<String> mFilterDataAdapter = null;
    private ArrayList mSelectedItems;

    private Gson gson = null;
    /**
     * Storage key of the name-to-flag map.
     */
    private String FILE_NAME ="CheckedStoreList";
    /**
     * Public storage key of the serialized TopFilterClass, so other code can read the saved
     * filter.
     */
    public static String FILTER_NAME ="UserStoreFilter";

    private TopFilterClass mTopFilterClass = null;

    private String[] Stores;

    /**
     * Only assigned here, from the size of the latest server list.
     */
    private int mStoreListCount = 0;

    private Context mContext;
    private Activity mActivity;

    /**
     * Lazy singleton: the context and activity of the latest call are used. Exceptions during
     * construction are swallowed, so null can be returned.
     */
    public static UserStoreFilterDialog GetInstance(Context context, Activity activity) {

        try {
            if (instance == null) {

                instance = new UserStoreFilterDialog(context, activity);
            } else {
                instance.mContext = context;
                instance.mActivity = activity;
            }
        }
        catch( Exception ex ) {}

        return instance;
    }

    public UserStoreFilterDialog(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * Each call fetches the store list again and builds a new dialog from it. mStoreList is
     * replaced by the new list. Lookups in createTopFilterClass
     * stop at the first name match.
     */
    public void show(final ICallBackAll<TopFilterClass> icallbackall) {

        try {
            getLocalStoresFromServer(new ICallBackAll<ArrayList<QuickFilterStoreObj>>() {
                @Override
                public void callback(final ArrayList<QuickFilterStoreObj> storeList) {
                    // mStoreList is filled in place rather than replaced, so createTopFilterClass
                    // always maps names against the latest reply.
                    mStoreListCount = storeList.size();
                    if (mStoreList == null) {
                        mStoreList = new ArrayList<>();
                    }
                    mStoreList.clear();
                    mStoreList.addAll(storeList);

                    // prepareData must run first, because showDialog reads the arrays and maps it
                    // builds.
                    prepareData(storeList);
                    showDialog(storeList, icallbackall);
                }
            });
        }catch (Exception e) { Log.e("gLocalStoresFrSer/Show", e.getMessage()); }

    }

    private void getLocalStoresFromServer(final ICallBackAll<ArrayList<QuickFilterStoreObj>> icallbackall) {
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
        mHttpsServiceParameter.PostRequestMethod = false;
        // GET request with the current position; the authentication parameters depend on whether
        // the user is logged in.
        mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "GetUserLocalStores";
        mHttpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        mHttpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());

        boolean bIsUserAuth = Helper.IsUserAutentificad(mActivity);
        mHttpsServiceParameter.SetAuthentifizierungsParam(bIsUserAuth, AppObject.Instance(), true);

        Log.e("gLocalStoresFrSer/Path:", Helper.getPath(mHttpsServiceParameter));
        //DownLoadData
        mCallback = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                // Update your UI here based on result of AsyncTask.
                try {

                    // Parses the JSON reply into a store list; a parse failure is only logged, so
                    // no dialog appears.
                    GsonRequest<QuickFilterStoreObj> gsonRequest = new GsonRequest<>(mActivity);
                    Type type = new TypeToken<ArrayList<QuickFilterStoreObj>>(){}.getType();
                    ArrayList<QuickFilterStoreObj>storeObjList = gsonRequest.GetGsonListRequest(result.toString(),new QuickFilterStoreObj(), type);

                    icallbackall.callback(storeObjList);

                } catch (Exception ex) {
                    Log.e("gLocalStoFrSer/upFDown", ex.getMessage());
                }

            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {

            }
        };
        mHttpsService = new HttpsService(mActivity, mCallback, true);
        mHttpsService.execute(mHttpsServiceParameter);
    }

    private void prepareData(ArrayList<QuickFilterStoreObj> storeList) {
        //Load save fields to View
        String savedData = SaveData.GetInstance(mActivity.getApplicationContext()).Read(FILE_NAME);
        // An empty string means nothing was saved. savedList then keeps its in-memory content from
        // an earlier call, or starts empty below.
        if (!savedData.equals("")) {
            if (gson == null) {
                gson = new Gson();
            }
            Type type = new TypeToken<Map<String, Boolean>>(){}.getType();
            savedList = gson.fromJson(savedData, type);
        }
        //localList
        if (savedList == null) {
            savedList = new HashMap<>();
        }
        if (negativList == null) {
            negativList = new HashMap<>();
        } else {
            negativList.clear();
        }

        // Rebuilt against the current store list, so saved names that the server no longer returns
        // drop out of the unchecked set.
        negativList.putAll(createNegativList(savedList, storeList));

        // Store names are taken in server order; index i here matches checkedItems[i] and the
        // dialog rows.
        mFilterData = new CharSequence[storeList.size()];
        mFilterDataAdapter = new ArrayList<>();
        int count = 0;
        for (QuickFilterStoreObj obj: storeList) {
            mFilterData[count] = obj.RN;
            mFilterDataAdapter.add(obj.RN);
            count++;
        }
        checkedItems = new boolean[count];
        // With no saved map, every store starts checked.
        Arrays.fill(checkedItems, true);
        if (savedList.size() > 0) {
            // The first entry's value gives the mode. Example with stores A, B, C: saved {A:true}
            // checks only A, giving [true,false,false], and saved {B:false} unchecks only B,
            // giving [true,false,true]. The placeholder {"":false} matches no name and leaves all
            // checked, while {"":true} leaves all unchecked.
            Map.Entry<String,Boolean> key = savedList.entrySet().iterator().next();
            boolean isPositiv = key.getValue();
            if (isPositiv) {
                for (int i=0; i < mFilterData.length; i++) {
                    if (istElementInList(mFilterData[i].toString(), savedList)) {
                        checkedItems[i] = true;
                    } else {
                        checkedItems[i] = false;
                    }
                }
            } else {
                for (int i=0; i < mFilterData.length; i++) {
                    if (istElementInList(mFilterData[i].toString(), savedList)) {
                        checkedItems[i] = false;
                    } else {
                        checkedItems[i] = true;
                    }
                }
            }
        }
    }

    private void showDialog(final ArrayList<QuickFilterStoreObj> storeList, final ICallBackAll<TopFilterClass> icallbackall) {


        // A new builder and dialog are made on each show, reading the current mFilterData and
        // checkedItems.
        builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.AlertDialogCustomTheme));
        // Touching outside does not close the dialog; the back key is handled by the key listener
        // below.
        builder.setCancelable(false);
        builder.setTitle(mActivity.getString(R.string.store_filter_info_header));

        // Keeps negativList in step with the rows: unchecking adds the name with false, and
        // checking an unchecked name removes it.
        builder.setMultiChoiceItems(mFilterData, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which,
                                boolean isChecked) {

                boolean isInList = false;
                for (Map.Entry<String, Boolean> e : negativList.entrySet()) {
                    if (mFilterData[which].equals(e.getKey())) {
                        isInList = true;
                        break;
                    }
                }
                if (!isInList) {
                    if (!isChecked)
                        negativList.put(mFilterData[which].toString(), isChecked);
                }
                if (isInList) {
                    if (isChecked)
                        negativList.remove(mFilterData[which]);
                }
            }


        });

        // The listener is empty on purpose. The real handler is set in onShow, and replacing the
        // button's click listener there stops the default dismiss, so the dialog stays open.
        builder.setNegativeButton(mActivity.getString(R.string.store_filter_button_abwaehlen),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setPositiveButton(mActivity.getString(R.string.menu_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Ist die Negativliste höchstens halb so groß wie die Liste, dann Werte mit false speichern, sonst Positivwerte mit true
                int neutralCount = storeList.size() ;
                int halfCount = neutralCount / 2;
                //savedList
                savedList.clear();
                // Chooses the smaller form to save, using integer division. With 10 stores, half
                // is 5: 3 unchecked are saved as those 3 with false, while 7 unchecked are saved
                // as the 3 checked names with true. With 5 stores, half is 2, so 3 unchecked
                // already switches to positive mode.
                if (negativList.size() <= halfCount ) {
                    savedList.putAll(negativList);
                    if (savedList.size() == 0) {
                        // The placeholder keeps the map non-empty so the first-entry lookup below
                        // always has a value; "" with false means nothing is excluded.
                        savedList.put("", false);
                    }

                } else {
                    savedList.putAll(createSaveList(negativList, storeList));
                    if (savedList.size() == 0) {
                        // Reached when every store is unchecked: positive mode with no names, so
                        // nothing is included.
                        savedList.put("", true);
                    }
                }
                GsonRequest<Map<String, Boolean>> localGson = new GsonRequest<>(mActivity);
                // Saved as JSON under FILE_NAME and read back by prepareData on the next show.
                String localData = localGson.GetGsonRequest(savedList);
                SaveData.GetInstance(mActivity.getApplicationContext()).Save(FILE_NAME, localData);

                // top Filter
                if (mTopFilterClass == null) {
                    mTopFilterClass = new TopFilterClass();
                }
                // Filter holds the IN value of each saved name. The "" placeholder matches no
                // store, so it adds nothing.
                mTopFilterClass.Filter.clear();
                mTopFilterClass.Filter.addAll(createTopFilterClass(savedList));
                // The mode flag is copied from the first saved entry, which works because all
                // entries share one value.
                Map.Entry<String,Boolean> key = savedList.entrySet().iterator().next();
                boolean isPositiv = key.getValue();
                mTopFilterClass.isFilterPositiv = isPositiv;

                GsonRequest<TopFilterClass> filterClass = new GsonRequest<>(mActivity);
                String filterData = filterClass.GetGsonRequest(mTopFilterClass);
                SaveData.GetInstance(mActivity.getApplicationContext()).Save(FILTER_NAME, filterData);

                // The callback runs before dismissing, and only on OK; back and outside taps never
                // reach it.
                icallbackall.callback(mTopFilterClass);
                dialog.dismiss();

            }
        });

        // Select-all button; its real handler is set in onShow for the same reason as
        // deselect-all.
        builder.setNeutralButton(mActivity.getString(R.string.store_filter_button_auswaehlen),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Buttons exist only after the dialog is shown, which is why their listeners are attached
        // in the show listener.
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button deselectButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                deselectButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // Deselect-all updates the checked array, the visible rows and
                            // negativList together, so a later OK sees every store as unchecked.
                            for (int i=0; i < mFilterData.length; i++) {
                                checkedItems[i] = false;
                                mAlertDialog.getListView().setItemChecked(i, false);
                                negativList.put(mFilterData[i].toString(), false);
                            }
                        } catch (Exception ex) {
                            Log.e("setNeutralButton:",ex.getMessage());
                        }

                    }
                });

                Button selectButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                selectButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // Select-all checks every row and empties negativList, so a later OK
                            // saves the "" placeholder with false.
                            for (int i=0; i < mFilterData.length; i++) {
                                checkedItems[i] = true;
                                mAlertDialog.getListView().setItemChecked(i, true);
                                negativList.clear();
                            }
                        } catch (Exception ex) {
                            Log.e("setNeutralButton:",ex.getMessage());
                        }

                    }
                });
            }
        });

        // Returning true consumes every key event. Back dismisses the dialog without saving and
        // without calling back.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        mAlertDialog.show();

    }

    /**
     * Entries whose name matches no store, such as the "" placeholder, add nothing. The result
     * order follows the map's iteration order, not the store list.
     */
    private ArrayList<String> createTopFilterClass(Map<String, Boolean> buildTopFilter) {
        ArrayList<String> defaultList = new ArrayList<>();
        for (Map.Entry<String, Boolean> pair : buildTopFilter.entrySet()) {
            for (int i=0; i < mStoreList.size(); i++) {
                if (mStoreList.get(i).RN.equals(pair.getKey())) {
                    defaultList.add(mStoreList.get(i).IN);
                    break;
                }
            }

        }
        return defaultList;
    }



    /**
     * Maps every store name to false, but gives an empty map when savedList is empty or the store
     * list is empty; savedList must be non-null.
     */
    private Map<String, Boolean> createNegativListAllNotChecked(ArrayList<QuickFilterStoreObj> storeList) {
        Map<String, Boolean> negativList = new HashMap<>();
        //alles auf falsch setzen
        if (savedList.size() != 0) {
            // don't loop through unecessary
            if (storeList.size() != 0) {
                for (QuickFilterStoreObj obj: storeList) {
                    negativList.put(obj.RN, false);
                }
            }
        }
        return negativList;
    }

    /**
     * Turns a saved map into the set of unchecked names. In negative mode these are the saved names
     * that match a listed store. In positive mode it is every store not listed, stored as false. An empty saved map
     * or an empty store list gives an empty map.
     */
    private Map<String, Boolean> createNegativList(Map<String, Boolean> buildFilter, ArrayList<QuickFilterStoreObj> storeList) {
        Map<String, Boolean> defaultList = new HashMap<>();
        if (buildFilter.size() != 0) {
            // don't loop through unecessary
            if (storeList.size() != 0) {
                Boolean bIsFilterPosiv = null;
                // The mode is read from the first entry and applied to the whole map, relying on
                // the OK handler writing a single flag for all entries.
                Map.Entry<String,Boolean> key = buildFilter.entrySet().iterator().next();
                bIsFilterPosiv = key.getValue();
                if (!bIsFilterPosiv) {
                    for (QuickFilterStoreObj obj: storeList) {
                        if (istElementInList(obj.RN, buildFilter)) {
                            defaultList.put(obj.RN, false);
                        }
                    }
                } else {
                    for (QuickFilterStoreObj obj: storeList) {
                        boolean isInList = istElementInList(obj.RN, buildFilter);

                        if (!isInList) {
                            defaultList.put(obj.RN, false);
                        }
                    }
                }
            }
        }
        return defaultList;
    }

    /**
     * Returns the stores missing from buildFilter, each with true. For example, stores A, B, C
     * with negativList {B} give {A:true, C:true}.
     */
    private Map<String, Boolean> createSaveList(Map<String, Boolean> buildFilter, ArrayList<QuickFilterStoreObj> storeList) {
        Map<String, Boolean> defaultList = new HashMap<>();
        if (buildFilter.size() != 0) {
            // don't loop through unecessary
            if (storeList.size() != 0) {
                for (QuickFilterStoreObj obj: storeList) {
                    boolean isInList = istElementInList(obj.RN, buildFilter);
                    if (!isInList) {
                        defaultList.put(obj.RN, true);
                    }
                }
            }
        }
        return defaultList;
    }

    /**
     * Linear scan comparing keys with equals; elementKey must not be null. An empty map gives
     * false.
     */
    private boolean istElementInList(String elementKey, Map<String, Boolean> source) {
        for (Map.Entry<String, Boolean> e : source.entrySet()) {
            if (elementKey.equals(e.getKey())) {
                return true;
            }
        }
        return false;
    }









}
