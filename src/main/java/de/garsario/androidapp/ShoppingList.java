/*
 * Drives a shopping-list screen: it fetches the list from the server, falls back to a locally
 * saved JSON copy when the reply cannot be parsed, appends customer entries from the gallery, and
 * groups entries by reseller into the store map and the deptList shown by the expandable list.
 * User actions (add, check, count, delete, optimize, share) change the local groups at once and
 * send a request, and most successful replies trigger updateDataForShoppingL, which reloads and
 * merges server ids, counts and check states by product name. store and deptList hold the same
 * GroupInfo objects and must change together; formingDataForShoppingList only appends, so callers
 * clear both first.
 */
package de.garsario.androidapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.ShoppingList.AlertShoppingListAdapter;
import de.garsario.androidapp.Adapters.ShoppingList.ShoppingListAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DrawingInPicture.DrawingShoppingLIcon;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.AppEnum.SealEnum;
import de.garsario.androidapp.Helper.ChildInfo;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.GroupInfo;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Gallery.RecyclingImageViewObj;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.MediaFrame;
import de.garsario.androidapp.Model.MyChart;
import de.garsario.androidapp.Model.OptimizationResult;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.ShoppingData;
import de.garsario.androidapp.Model.ShoppingListOneStore;
import de.garsario.androidapp.Model.ShoppingObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.SaveData.SaveDataExtern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract activity layer that relies on MainActivity for errorLogging, the error text and
 * ActivityName. Every init method looks views up with findViewById, which returns null before the
 * layout is set. Each one catches its own exceptions and only logs them, so a wrong call order
 * shows up as missing behaviour rather than a crash.
 */
public abstract class ShoppingList extends MainActivity
{
    /**
     * Cached by initObjects or initShoppListForFirstTime, whichever runs first; both reuse it once
     * it has been found.
     */
    private ExpandableListView mShoppListSimpleExpandableListView;
    /**
     * Stays null until iniSwipeContainer runs, which is why finishDownloading and
     * refreshShoppingListAndData check it before use.
     */
    private SwipeRefreshLayout mShoppListSwipeContainer;

    /**
     * Maps the raw reseller string, still containing %20, to its group. addProduct adds each new
     * group here and to deptList together, so the same GroupInfo object sits in both. Lookups must
     * use the raw form: "Store%20One" finds the group whose display name is "Store One".
     */
    protected LinkedHashMap<String, GroupInfo> store = new LinkedHashMap<String, GroupInfo>();
    /**
     * Ordered groups handed to the list adapter and re-sorted by store name after each change. It
     * is also the list saved to mFileName and the list scanned by every lookup by entry id or by
     * name.
     */
    protected ArrayList<GroupInfo> deptList = new ArrayList<GroupInfo>();
    private ShoppingListAdapter mShoppListAdapter;
    /**
     * Last ShoppingData produced by loadShoppingLData, replaced on every load; SharingShopping
     * reads it and returns early while it is still null.
     */
    private ShoppingData mShoppingData = null;
    /**
     * Reseller given to free-text entries that have neither a product reference nor a customer
     * image. Because it starts with a lowercase letter, sortArrayList places this group after
     * store names that begin with a capital letter.
     */
    public static String COSTUMER_HEADER_NAME ="x Mein Eintrag";
    /**
     * Looked up lazily in setSavingAndTotalPrice and hidden on the first data load.
     */
    private ProgressBar progressBarErsparnis;
    protected BaseActivity mBaseActivity;
    /**
     * This and the next three fields belong to the one-store optimizer picker and are all created
     * anew by createListForInOneStoreOptimizer; AlertStoresDialog stays null until that method has
     * run at least once.
     */
    private View AlertStoresPopupLayout = null;
    private ListView AlertStoresListView = null;
    private AlertShoppingListAdapter mAlertStoresShopLAdapter;
    private Dialog AlertStoresDialog = null;

    // fileName and dirname to saving and also ro reading Data local in Storen
    private String mDirName = "/ShoppingList";
    /**
     * Holds the grouped deptList as JSON. mFileNameAllData holds the whole ShoppingData as
     * received and is the fallback when a server reply cannot be parsed.
     */
    private String mFileName = "ShoppingListObj";
    private String mFileNameAllData = "ShoppingListAllData";

    /**
     * Each callback/task pair keeps only the most recent request of its kind. A new request
     * overwrites the field, so cancelDownloadApiData can reach only that latest task.
     */
    private DownloadCallback mCallbackShoppingL;
    private HttpsService mHttpsServiceShoppingL;
    private DownloadCallback mCallbackAddToShoppingL;
    private HttpsService mHttpsServiceAddToShoppingL;
    private DownloadCallback mCallbackAddUserProdToShoppingL;
    private HttpsService mHttpsServiceAddUserProdToShoppingL;
    private DownloadCallback mCallbackDeleteEntrys;
    private HttpsService mHttpsServiceDeleteEntrys;
    private DownloadCallback mCallbackDeleteAllEntrys;
    private HttpsService mHttpsServiceDeleteAllEntrys;
    private DownloadCallback mCallbackDeleteAllSelectedEntrys;
    private HttpsService mHttpsServiceDeleteAllselectedEntrys;
    private DownloadCallback mCallbackHowMany;
    private HttpsService mHttpsServiceHowMany;
    private DownloadCallback mCallbackCheck;
    private HttpsService mHttpsServiceCheck;
    private DownloadCallback mCallbackOptimizer;
    private HttpsService mHttpsServiceOptimizer;

    /**
     * Index picked in the delete dialog: 0 removes every entry, 1 removes the checked ones, and
     * any other value does nothing in deleteAllEntriesFromShoppL.
     */
    private int mWhichMoreOptions = 1;
    private int mWhichOptimizer = 1;

    /**
     * Retry counter for failed check-state saves. It is shared by all entries, so failures on
     * different entries add up in one count.
     */
    int mSaveCheckedEntryCount = 0;
    private Handler startHandler = null;
    private AlertDialog mOptimizerAlertDialog = null;
    /**
     * Options menu used to redraw the entry-count icon. It is not assigned here, and
     * updateIconShoppingList does nothing while it is null.
     */
    protected Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // A failure in the parent setup is logged and shown as a toast instead of finishing
            // the activity.
            super.onCreate(savedInstanceState);
        }
        catch (Exception ex)
        {
            errorLogging(ex, "ShoppingList/onCreate");
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the two-argument form with the progress indicator turned on.
     */
    protected void loadShoppingLData(final ICallBackAll<ShoppingData> mICallBackAll)
    {
        loadShoppingLData(mICallBackAll, true);
    }

    /**
     * Posts a ShoppingList request and hands the parsed ShoppingData to the callback. Parsing
     * falls back first to the locally saved copy and then to an empty object, so the callback is
     * never given null from this path. If the reply handling throws, the callback is skipped and
     * the error is only logged.
     */
    protected void loadShoppingLData(final ICallBackAll<ShoppingData> mICallBackAll, boolean isProgressBar)
    {
        try
        {
            // The activity is a static field of HttpsServiceParameter, so every request method in
            // this class sets it again before building its parameters.
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "ShoppingList";
            // The distance setting is multiplied by 1000, so a setting of 5 sends a perimeter of
            // 5000.
            mHttpsServiceParameter.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Log.e("loadShoppingLData/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackShoppingL = new DownloadCallback<Object>()
            {
                @Override public void updateFromDownload(Object result)
                {
                    try
                    {
                        GsonRequest <Object> mRequest = new GsonRequest<Object>(ShoppingList.this);
                        // A reply that GsonRequest cannot turn into ShoppingData leaves
                        // mShoppingData null, which selects the cache branch below.
                        mShoppingData = mRequest.GetGsonObjRequest(result.toString(), new ShoppingData(), new TypeToken<ShoppingData>(){}.getType());
                        boolean isFromCache = false;
                        if (mShoppingData == null)
                        {
                            // Reads the file written by SaveShoppingListAllDataLocal during an
                            // earlier load.
                            String data = SaveDataExtern.GetInstance(ShoppingList.this).ReadFromFile(mFileNameAllData + ".json", mDirName);
                            mRequest = new GsonRequest<Object>(ShoppingList.this);
                            mShoppingData = mRequest.GetGsonObjRequest(data, new ShoppingData(), new TypeToken<ShoppingData>(){}.getType());
                            isFromCache = mShoppingData != null;
                            if (mShoppingData == null)
                            {
                                // With neither source usable, the screen gets an empty list and an
                                // empty MyChart, so setSavingAndTotalPrice and
                                // formingDataForShoppingList still find non-null objects.
                                mShoppingData = new ShoppingData();
                                mShoppingData.ShoppingList = new ArrayList<>();
                                mShoppingData.MyChart = new MyChart();
                            }
                        }

                        // Customer entries from the gallery are not part of the server data. They
                        // are appended after the server data; a cached copy already holds them.
                        ArrayList<ShoppingObj> customerPromotions = getCustomerPromotionFromGallery();
                        if(customerPromotions.size() > 0 && !isFromCache)
                        {
                            mShoppingData.ShoppingList.addAll(customerPromotions);
                        }

                        // Whatever was chosen is written back to mFileNameAllData, including the
                        // empty fallback, which then replaces the earlier saved copy.
                        if(mShoppingData != null)
                            SaveShoppingListAllDataLocal(mShoppingData);
                        mICallBackAll.callback(mShoppingData);
                    }
                    catch (Exception e)
                    {
                        Log.e("ShopL/loadShoppingLData", e.getMessage());
                        errorLogging(e, "ShoppingList/loadShoppingLData/updateFromDownload");
                    }
                }

                // Lets HttpsService ask about connectivity through the application context; the
                // platform returns null when no network is active.
                @Override
                public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                // Only this request stops the pull-to-refresh animation, so a refresh started by
                // refreshShoppingListAndData ends when this load completes.
                @Override
                public void finishDownloading()
                {
                    if (mShoppListSwipeContainer != null)
                    {
                        mShoppListSwipeContainer.setRefreshing(false);
                    }
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }
            };

            // isProgressBar is passed on to HttpsService; every other request in this class passes
            // true.
            mHttpsServiceShoppingL = new HttpsService(this, mCallbackShoppingL, isProgressBar);
            mHttpsServiceShoppingL.execute(mHttpsServiceParameter);
        }
        catch (Exception ex)
        {
            errorLogging(ex, "ShoppingList/loadShoppingLData");
        }
    }

    /**
     * Appends every ShoppingObj to the groups through addProduct and then saves the grouped
     * result. It never clears first, so a caller that rebuilds must empty store and deptList
     * beforehand. The result turns true once any addProduct returns a non-negative group index; an
     * empty ShoppingList leaves it false, and a null list throws inside the try and also yields
     * false.
     */
    protected boolean formingDataForShoppingList(ShoppingData shoppingData)
    {
        boolean isUpdate = false;
        int chIndex;

        try
        {
            for (ShoppingObj shoppingobj : shoppingData.ShoppingList)
            {
                chIndex = addProduct(shoppingobj);
                if (chIndex >= 0)
                {
                    isUpdate = true;
                }
            }

            // An empty deptList is not saved, so the earlier mFileName copy survives a load that
            // yields no entries.
            if (deptList != null && deptList.size() > 0)
            {
                SaveShoppingListDataLocal(deptList);
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/formingDataForShoppingList");
        }

        return isUpdate;
    }

    /**
     * Listeners are attached after the adapter because initListeners does nothing until the list
     * view has been found.
     */
    protected void iniShoppingListView()
    {
        initObjects();
        initListeners();
    }

    /**
     * The adapter is built once from the deptList reference and re-attached on each call; later
     * changes reach the screen through notifyDataSetChanged in refreshShoppingList.
     */
    protected void initObjects()
    {
        try
        {
            if (mShoppListSimpleExpandableListView == null)
            {
                mShoppListSimpleExpandableListView = ((ExpandableListView) findViewById(R.id.simpleExpandableListView));
            }

            if (mShoppListAdapter == null)
            {
                mShoppListAdapter = new ShoppingListAdapter(mBaseActivity, deptList);
            }

            mShoppListSimpleExpandableListView.setAdapter(mShoppListAdapter);
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/initObjects");
            Log.e("ShopL/initObjects()", ex.getMessage());
        }
    }

    /**
     * Sets up the free-text field: suggestions come from the beliepte_prod string array, and
     * confirming the keyboard action adds the typed text as a user entry.
     */
    protected void iniUserAddOnShoppLTextView()
    {
        try
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, getResources().getStringArray(R.array.beliepte_prod));
            final AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.EinkaufLAddElement);

            // Suggestions appear after a single typed character.
            actv.setThreshold(1);
            actv.setAdapter(adapter);
            actv.setTextColor(Color.RED);

            actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, final int position, final long id)
                {
                    String item = parent.getItemAtPosition(position).toString();
                }
            });

            actv.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    // Done and Next are handled alike: the keyboard is hidden, the text goes to
                    // addUserProduct and the field is cleared. The text is passed on unchecked, an
                    // empty string included.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        String text = actv.getText().toString();
                        addUserProduct(text);
                        actv.setText("");
                        handled = true;
                    }

                    // Returning true consumes the action, so Next does not also move focus to
                    // another field.
                    return handled;
                }
            });

            actv.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Returning false lets normal touch handling, such as focus and cursor
                    // placement, continue after the dropdown opens.
                    actv.showDropDown();
                    return false;
                }
            });

        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/iniUserAddOnShoppLTextView");
        }
    }

    /**
     * Entry point for the screen. The first load sets the totals and builds the groups, then the
     * remaining controls are wired whether or not any entries came back.
     */
    protected void iniShoppingList()
    {
        try
        {
            loadShoppingLData(new ICallBackAll<ShoppingData>()
            {
                @Override
                public void callback(ShoppingData result)
                {
                    // Totals come straight from the ShoppingData, independent of the grouping
                    // built on the next line.
                    setSavingAndTotalPrice(result);
                    boolean isUpdate = formingDataForShoppingList(result);

                    // deptList is replaced with the saved mFileName copy only when it is null; the
                    // usual non-null list, even an empty one, skips this branch.
                    if (deptList == null)
                    {
                        // get Data from local Data
                        String sData = SaveDataExtern.GetInstance(ShoppingList.this).ReadFromFile(mFileName + ".json", mDirName);
                        GsonRequest<ArrayList<GroupInfo>> mRequest = new GsonRequest<ArrayList<GroupInfo>>(ShoppingList.this);
                        deptList = mRequest.GetGsonObjRequest(sData, new ArrayList<GroupInfo>(), new TypeToken<ArrayList<GroupInfo>>(){}.getType());
                    }
                    // The view and icon are set up only when at least one entry was added to a
                    // group. With an empty list the rest of the screen, pull-to-refresh included,
                    // is still wired below.
                    if (isUpdate)
                    {
                        sortArrayList(deptList);
                        iniShoppingListView();
                        expandAll();
                        updateIconShoppingList(menu);
                    }
                    // Pull-to-refresh gets its listener only here, after the first load has built
                    // the groups.
                    iniSwipeContainer();

                    iniUserAddOnShoppLTextView();
                    // iniDeleteAll, iniShoppingOptimizer and iniShoppingSharing run after
                    // iniShoppingListView, so they replace the toast listeners that initListeners
                    // put on the same three layouts.
                    iniDeleteAll();
                    iniShoppingOptimizer();
                    iniShoppingSharing();
                    setLocationInfo();
                }
            }, true);
        }
        catch (Exception ex)
        {
            errorLogging(ex, "ShoppingList/iniShoppingList");
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the delete-options dialog when DeleteAllLayout is tapped; a failure while opening it
     * is logged inside the click handler.
     */
    private void iniDeleteAll()
    {
        try
        {
            LinearLayout delete = (LinearLayout) findViewById(R.id.DeleteAllLayout);

            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        AlertWithMoreOptions();
                    }
                    catch (Exception ex)
                    {
                        errorLogging(ex, "ShoppingList/iniDeleteAll/setOnClickListener");
                        Log.e("DELETE onClick Error:", ex.getMessage());
                    }
                }
            });
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/iniDeleteAll");
        }
    }

    /**
     * Shows a single-choice delete dialog. mWhichMoreOptions is reset to 1 and item 1 is
     * preselected, so pressing OK without touching the list removes only the checked entries;
     * tapping item 0 first removes everything.
     */
    private void AlertWithMoreOptions()
    {
        String [] items = null;
        try
        {
            items = getResources().getStringArray(R.array.selection_delete_all_shopp_list);
            mWhichMoreOptions = 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustomTheme);
            // Not cancelable, so back presses and outside taps do not close it; only Close or OK
            // end the dialog.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.selection_delete_all_title));
            builder.setSingleChoiceItems(items, 1, new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    mWhichMoreOptions = which;
                }
            });
            builder.setNegativeButton(getString(R.string.menu_schliessen), new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.menu_ok), new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    // The index is read when OK is pressed, so the last tapped item wins.
                    deleteAllEntriesFromShoppL(mWhichMoreOptions);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/AlertWithMoreOptions");
        }
    }

    /**
     * Wires OptimiererLayout to AlertShoppingOptimizer, replacing the toast listener that
     * initListeners may have set on it.
     */
    private void iniShoppingOptimizer()
    {
        try
        {
            LinearLayout delete = (LinearLayout) findViewById(R.id.OptimiererLayout);

            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        AlertShoppingOptimizer();
                    }
                    catch (Exception ex)
                    {
                        errorLogging(ex, "ShoppingList/iniShoppingOptimizer/setOnClickListener");
                        Log.e("Optimizer onClick Err:", ex.getMessage());
                    }
                }
            });
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/iniShoppingOptimizer");
        }
    }

    /**
     * Wires TeilenLayout to SharingShopping. SharingShopping has no try of its own, so this
     * handler's catch is what logs any exception it raises.
     */
    private void iniShoppingSharing()
    {
        try
        {
            LinearLayout delete = (LinearLayout) findViewById(R.id.TeilenLayout);

            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        SharingShopping();
                    }
                    catch (Exception ex)
                    {
                        errorLogging(ex, "ShoppingList/iniShoppingSharing/setOnClickListener");
                        Log.e("Optimizer onClick Err:", ex.getMessage());
                    }
                }
            });
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/iniShoppingSharing");
        }
    }

    /**
     * Builds a plain-text copy of mShoppingData and offers it through the system share chooser.
     * Entries are sorted by Reseller, so each store's block starts with one header line carrying
     * the store total and continues with one line per entry giving count, name, price and
     * validity.
     */
    private void SharingShopping()
    {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> storeList = new ArrayList<String>();
        double priceGesamt = 0.0;

        if (mShoppingData == null)
            return;

        // Sorting reorders mShoppingData.ShoppingList in place, and that order stays after
        // sharing.
        sortShoppinglist(mShoppingData.ShoppingList);
        for (ShoppingObj shoppingobj: mShoppingData.ShoppingList)
        {
            // A header is written only for a reseller not yet in storeList, compared in lower
            // case, so each reseller heads one block.
            if (!storeList.contains(shoppingobj.Reseller.toLowerCase()))
            {
                priceGesamt = 0.0;
                String gesamtPrice = "";

                if (deptList != null)
                {
                    for (GroupInfo groupInfo : deptList)
                    {
                        // The entry's reseller is raw with %20 while group names carry spaces, so
                        // it is converted before comparing. Free-text entries match the
                        // COSTUMER_HEADER_NAME group because addProduct rewrote Reseller on these
                        // same objects when the groups were built.
                        if (shoppingobj.Reseller.replace("%20", " ").equals(groupInfo.getStoreName()))
                        {
                            ArrayList<ChildInfo> prod = groupInfo.getProductList();
                            double price = 0.0;
                            // The store total is the sum of price × count over the group's
                            // entries with a price (free text has -1), rounded to 2 decimals. For
                            // example, "1.49" × 2 plus "0.99" × 1 gives 3.97. A price string that
                            // is not a number throws and ends the whole method.
                            for (int jj = 0; jj < prod.size(); jj++)
                            {
                                price = Double.parseDouble(prod.get(jj).getPrice());
                                price = price * prod.get(jj).getHowMany();
                                if (price > 0)
                                    priceGesamt += price;
                            }
                        }
                    }
                    // Rounded to two places and formatted with the currency; when deptList is null
                    // gesamtPrice stays empty and the header shows empty parentheses.
                    priceGesamt = ShoppingListAdapter.getDecimalPositions(priceGesamt, 2);
                    gesamtPrice = getResources().getString(R.string.summe)+ ": " + ShoppingListAdapter.getPriceValuta(Helper.PriceFormat(priceGesamt), this);
                }
                stringBuilder.append("\n\r");
                // gesamtPrice already reads "Summe: 3.16 €".
                stringBuilder.append(shoppingobj.Reseller+ " (" + gesamtPrice + ")");
                stringBuilder.append("\n\r");
                storeList.add(shoppingobj.Reseller.toLowerCase());
            }

            // Each entry line starts with the count, as in " - 2x Apples".
            stringBuilder.append(" - ");
            stringBuilder.append(shoppingobj.Count);
            stringBuilder.append("x ");

            // A referenced product shows RefName and a free-text entry shows Text; with both empty
            // only the count appears.
            if (!shoppingobj.RefName.equals(""))
            {
                stringBuilder.append(shoppingobj.RefName);
            }
            else  if (!shoppingobj.Text.equals(""))
            {
                stringBuilder.append(shoppingobj.Text);
            }

            stringBuilder.append("  ");

            // Promotions show their own price when it is positive. Other entries prefer a min–max
            // range when both bounds are positive and differ; otherwise a positive price is
            // prefixed with sign_avg for products or shoppinhlist_ab for the rest.
            if (shoppingobj.ListEntryType_2 == AppEnum.ListEntryType.Promotion)
            {
                if (shoppingobj.Price > 0)
                {
                    String priceFormat = Helper.GetPriceInterval(shoppingobj.Price, shoppingobj.Price);
                    stringBuilder.append(priceFormat + "\u20AC");
                }
            }
            else if(shoppingobj.ListEntryType_2 != AppEnum.ListEntryType.Promotion)
            {
                if(shoppingobj.OtherPricesMaxValue > 0 && shoppingobj.OtherPricesMinValue > 0 && shoppingobj.OtherPricesMaxValue != shoppingobj.OtherPricesMinValue)
                {
                    String priceFormat = Helper.GetPriceInterval(shoppingobj.OtherPricesMinValue, shoppingobj.OtherPricesMaxValue);
                    stringBuilder.append(priceFormat);
                }
                else if(shoppingobj.Price > 0)
                {
                    if(shoppingobj.ListEntryType_2 == AppEnum.ListEntryType.Product)
                    {
                        stringBuilder.append(getString(R.string.sign_avg) + " " +  Helper.GetPriceInterval(shoppingobj.Price, shoppingobj.Price) + "\u20AC");
                    }
                    else
                    {
                        stringBuilder.append(getString(R.string.shoppinhlist_ab) + " " + Helper.GetPriceInterval(shoppingobj.Price, shoppingobj.Price) + "\u20AC");
                    }
                }
            }
            stringBuilder.append("\n\r");

            // The validity text is added only when it contains "ab" or "in"; an empty validity on
            // a promotion adds the nicht_mehr_gueltig line instead.
            String validDays = Helper.validDaysFromProduct(this, shoppingobj.ValidFrom, shoppingobj.ValidTo);
            if (validDays.contains("ab") || validDays.contains("in"))
            {
                stringBuilder.append("   ");
                stringBuilder.append("(" + validDays + ")");
                stringBuilder.append("\n\r");
            }

            if (validDays.equals("") && shoppingobj.ListEntryType_2 == AppEnum.ListEntryType.Promotion)
            {
                stringBuilder.append("   ");
                stringBuilder.append(getString(R.string.nicht_mehr_gueltig));
                stringBuilder.append("\n\r");
            }
        }

        // ACTION_SEND with text/plain lets any app that accepts plain text receive the list, and
        // createChooser always shows the picker.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GarsaRio Einkaufsliste");
        sendIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        startActivity(Intent.createChooser(sendIntent, "Shoppinglist"));
    }


    /**
     * Shows the optimizer choices and, on OK, makes the spinner visible and hands the selected
     * index to shoppingOptimizer. The spinner is looked up before the dialog so the OK handler can
     * capture it.
     */
    private void AlertShoppingOptimizer()
    {
        String [] items = null;
        try
        {
            items = getResources().getStringArray(R.array.shopping_optimizer);
            final ProgressBar mSpinnerOptimizer = (ProgressBar) findViewById(R.id.spinnerOptimizer);
            // The value is reset to 0 on every open, the item the dialog preselects, and a tap on
            // an item overwrites it with that item's index. The meaning of each index is decided
            // in shoppingOptimizer.
            mWhichOptimizer = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomTheme));
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.shopping_optimizer_info_header));
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    mWhichOptimizer = which;
                }
            });
            builder.setNegativeButton(getString(R.string.menu_schliessen), new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            // The spinner is shown before the request starts; the optimizer callbacks hide it
            // again.
            builder.setPositiveButton(getString(R.string.menu_ok), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    mSpinnerOptimizer.setVisibility(View.VISIBLE);
                    shoppingOptimizer(mWhichOptimizer, mSpinnerOptimizer);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/AlertShoppingOptimizer");
        }
    }

    /**
     * Creates a fresh adapter only when there is something to show, so with an empty deptList the
     * list view keeps whatever adapter it had, or none. Reached through refreshShoppingList when
     * no adapter exists yet.
     */
    protected void initShoppListForFirstTime()
    {
        try
        {
            if (deptList != null && deptList.size() > 0)
            {
                if (mShoppListSimpleExpandableListView == null)
                {
                    mShoppListSimpleExpandableListView = ((ExpandableListView) findViewById(R.id.simpleExpandableListView));
                }

                mShoppListAdapter = new ShoppingListAdapter(mBaseActivity, deptList);
                mShoppListSimpleExpandableListView.setAdapter(mShoppListAdapter);
            }
        }
        catch (Exception ex)
        {
            errorLogging(ex, "ShoppingList/initShoppListForFirstTime");
        }
    }

    /**
     * Attaches listeners only once the list view has been found. The three layout listeners set
     * here just show toasts and are replaced when iniShoppingList later calls iniDeleteAll,
     * iniShoppingOptimizer and iniShoppingSharing.
     */
    protected void initListeners()
    {
        try
        {
            if (mShoppListSimpleExpandableListView != null)
            {
                mShoppListSimpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
                {
                    public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                    {
                        // Returning false leaves child clicks to the list's default handling.
                        return false;
                    }
                });

                mShoppListSimpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
                {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                    {
                        // groupPosition indexes deptList directly, which lines up with the adapter
                        // as long as both use the same list. Returning false keeps the default
                        // expand and collapse.
                        GroupInfo headerInfo = deptList.get(groupPosition);
                        Toast.makeText(getBaseContext(), " Team Name :: " + headerInfo.getStoreName(), Toast.LENGTH_LONG).show();
                        return false;
                    }
                });

                LinearLayout optimierer = (LinearLayout) findViewById(R.id.OptimiererLayout);

                optimierer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Toast.makeText(getBaseContext(), " Optimierer Layout ", Toast.LENGTH_LONG).show();
                    }
                });
                LinearLayout delete = (LinearLayout) findViewById(R.id.DeleteAllLayout);

                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Toast.makeText(getBaseContext(), " Delete All Layout ", Toast.LENGTH_LONG).show();
                    }
                });

                LinearLayout teilen = (LinearLayout) findViewById(R.id.TeilenLayout);

                teilen.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Toast.makeText(getBaseContext(), " Delete All Layout ", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        catch (Exception ex)
        {
            Log.e("ShopL/initListeners()", ex.getMessage());
            errorLogging(ex, "ShoppingList/initListeners");
        }
    }

    /**
     * Registers the pull-to-refresh handler; the animation started by the swipe is stopped in
     * finishDownloading of the load callback.
     */
    protected void iniSwipeContainer()
    {
        try
        {
            mShoppListSwipeContainer = (SwipeRefreshLayout) findViewById( R.id.swipeContainerSoppL);

            // Setup refresh listener which triggers new data loading
            mShoppListSwipeContainer.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    refreshShoppingListAndData();
                }
            });

            // Configure the refreshing colors
            mShoppListSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/iniSwipeContainer");
        }
    }

    /**
     * Turns the refresh animation on, reloads, then rebuilds the groups from scratch. Unlike
     * iniShoppingList it does not set up the views, so it relies on an existing adapter, or on
     * refreshShoppingList creating one when deptList is not empty.
     */
    public void refreshShoppingListAndData()
    {
        try
        {
            if(mShoppListSwipeContainer != null)
            {
                mShoppListSwipeContainer.setRefreshing(true);
            }

            loadShoppingLData(new ICallBackAll<ShoppingData>() {
                @Override
                public void callback(ShoppingData result)
                {
                    // clean data
                    store.clear();
                    deptList.clear();
                    // formingDataForShoppingList appends, so the two clears above keep entries
                    // from showing twice; its result is not needed because the list is refreshed
                    // in any case.
                    boolean update = formingDataForShoppingList(result);
                    sortArrayList(deptList);
                    refreshShoppingList();
                    updateIconShoppingList(menu);
                }
            });
        }
        catch(Exception ex)
        {
            Log.e("ShopL/iniSwipeContainer", ex.getMessage());
            errorLogging(ex, "ShoppingList/refreshShoppingListAndData");
        }
    }

    /**
     * Passes the entry's own CustomerImagePath, so gallery entries keep their image path and
     * server entries without one get none.
     */
    private int addProduct(ShoppingObj shoppingobj)
    {
        return addProduct(shoppingobj, shoppingobj.CustomerImagePath);
    }

    /**
     * Adds one entry under its reseller group, creating the group in store and deptList on first
     * sight, and returns the group's index in deptList. On an exception it returns 0, which
     * callers treat like the first group.
     */
    private int addProduct(ShoppingObj shoppingobj, String customerImagePath)
    {
        int ch = 0;
        try
        {
            // Free text with no product reference and no customer image is moved to the
            // COSTUMER_HEADER_NAME group. This rewrites Reseller on the passed object itself.
            if(shoppingobj.RefName.equals("") && !shoppingobj.Text.equals("") && Helper.StringIsNullOrEmpty(shoppingobj.CustomerImagePath))
                shoppingobj.Reseller = COSTUMER_HEADER_NAME;

            GroupInfo headerInfo = store.get(shoppingobj.Reseller);
            if (headerInfo == null)
            {
                headerInfo = new GroupInfo();
                // The display name replaces %20 with spaces, while the map key keeps the raw
                // reseller.
                String storeName = shoppingobj.Reseller.replace("%20", " ");
                headerInfo.setStoreName(storeName);
                store.put(shoppingobj.Reseller, headerInfo);
                deptList.add(headerInfo);
            }

            ArrayList<ChildInfo> productList = headerInfo.getProductList();
            ch = productList.size();
            ChildInfo detailInfo = new ChildInfo();
            // An empty RefName marks a user entry and shows Text; otherwise RefName is shown.
            if(shoppingobj.RefName.equals(""))
            {
                detailInfo.setProductName(shoppingobj.Text);
                detailInfo.setIsUserEntry(true);
            }
            else
            {
                detailInfo.setProductName(shoppingobj.RefName);
            }
            detailInfo.setPrice(shoppingobj.Price + "");
            detailInfo.setRefId(shoppingobj.RefId + "");
            detailInfo.setEntrylistId(shoppingobj.ListEntryId);
            detailInfo.setHowMany(shoppingobj.Count);
            detailInfo.setIsEntryChecked(shoppingobj.Checked);
            detailInfo.setMediaId(shoppingobj.mediaId );
            detailInfo.setStoreId(shoppingobj.StoreId);
            detailInfo.setXY(shoppingobj.XY);
            detailInfo.setValidity(Helper.validDaysFromProduct(this, shoppingobj.ValidFrom, shoppingobj.ValidTo));
            if(!Helper.StringIsNullOrEmpty(customerImagePath))
                detailInfo.setCustomerImagePath(customerImagePath);

            // The seal checks run in this order and each overwrites the previous one, so an entry
            // with both gold and bronze counts ends up bronze.
            if(shoppingobj.GoldSealCount > 0)
                detailInfo.setSealEnum(SealEnum.GoldSeal);

            if(shoppingobj.SilverSealCount > 0)
                detailInfo.setSealEnum(SealEnum.SilverSeal);

            if(shoppingobj.BronzeSealCount > 0)
                detailInfo.setSealEnum(SealEnum.BronzeSeal);

            productList.add(detailInfo);

            headerInfo.setProductList(productList);
            // ch first holds the child position but is replaced by the group index, which is what
            // callers receive.
            ch = deptList.indexOf(headerInfo);
        }
        catch (Exception ex)
        {
            Log.e("addProduct/ShoppingObj", ex.getMessage());
            errorLogging(ex, "ShoppingList/addProduct");
            ch = 0;
        }
        return ch;
    }


    /**
     * Adds a promotion the same way, keyed by RN. No entry id is set; updateDataForShoppingL fills
     * it from the server reply while the local id is below 1. The three flags map to seals with
     * bronze winning when several are set.
     */
    private int addProduct(ResponsAllClass responsObj)
    {
        int ch = 0;
        try
        {
            GroupInfo headerInfo = store.get(responsObj.RN);
            if (headerInfo == null)
            {
                headerInfo = new GroupInfo();
                String storeName = responsObj.RN.replace("%20", " ");
                headerInfo.setStoreName(storeName);
                store.put(responsObj.RN, headerInfo);
                deptList.add(headerInfo);
            }

            ArrayList<ChildInfo> productList = headerInfo.getProductList();
            ch = productList.size();
            ChildInfo detailInfo = new ChildInfo();
            detailInfo.setProductName(responsObj.PFN);
            detailInfo.setPrice(responsObj.V + "");
            detailInfo.setRefId(responsObj.PId + "");
            detailInfo.setMediaId(responsObj.mId);
            detailInfo.setStoreId(responsObj.SId);
            detailInfo.setValidity(Helper.validDaysFromProduct(this, responsObj.VFr, responsObj.VTo));
            if(responsObj.HGS)
                detailInfo.setSealEnum(SealEnum.GoldSeal);

            if(responsObj.HSS)
                detailInfo.setSealEnum(SealEnum.SilverSeal);

            if(responsObj.HBS)
                detailInfo.setSealEnum(SealEnum.BronzeSeal);

            productList.add(detailInfo);

            headerInfo.setProductList(productList);
            ch = deptList.indexOf(headerInfo);
        }
        catch (Exception ex)
        {
            Log.e("addProduct/ResponsAllCl", ex.getMessage());
            errorLogging(ex, "ShoppingList/addProduct2");
            ch = 0;
        }

        return ch;
    }

    /**
     * Removes children with this listEntryId from the grouped lists and drops groups left empty.
     * Returns true if any child matched.
     */
    private boolean deleteProduct(int listEntryId)
    {
        boolean isDleted = false;
        List<String> removeFromStoreName = new ArrayList<String>();
        try
        {
            // iterate through the deptList and delete the item
            for (int i = 0; i < deptList.size(); i++)
            {
                GroupInfo headerInfo = deptList.get(i);
                ArrayList<ChildInfo> productList = headerInfo.getProductList();

                for (int k = 0; k < productList.size(); k++)
                {
                    ChildInfo ch2 = productList.get(k);
                    if (ch2.getEntrylistId() == listEntryId)
                    {
                        productList.remove(k);
                        isDleted = true;
                    }
                }

                // A group is dropped only after a removal has happened in this call; i-- keeps the
                // loop on the group that shifts into the freed slot.
                if (productList.size() == 0 && isDleted)
                {
                    deptList.remove(i--);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("deleteProduct/deptList", ex.getMessage());
            errorLogging(ex, "ShoppingList/deleteProduct");
        }

        // Second pass over the map. Groups made by addProduct are the same objects as in deptList,
        // so their children are already gone, and this pass mainly collects keys whose group is
        // now empty.
        try
        {
            //remove from the store LinkedHashMap
            Iterator<Map.Entry<String, GroupInfo>> ite = store.entrySet().iterator();
            while (ite.hasNext())
            {
                Map.Entry<String, GroupInfo> headerInfo = (Map.Entry<String, GroupInfo>) ite.next();
                GroupInfo gr = headerInfo.getValue();
                ArrayList<ChildInfo> productList2 = gr.getProductList();
                for (int k = 0; k < productList2.size(); k++)
                {
                    ChildInfo ch2 = productList2.get(k);
                    if (ch2.getEntrylistId() == listEntryId)
                    {
                        productList2.remove(k);
                    }
                }

                if (productList2.size() == 0)
                {
                    removeFromStoreName.add(headerInfo.getKey());
                }
            }

            // Keys are removed after the iteration because removing from the map inside the entry
            // loop would make the iterator throw ConcurrentModificationException.
            for (int i = 0; i < removeFromStoreName.size(); i++)
            {
                store.remove(removeFromStoreName.get(i));
            }
        }
        catch (Exception ex)
        {
            Log.e("deleteProduct/store", ex.getMessage());
            errorLogging(ex, "ShoppingList/deleteProduct2");
        }

        return isDleted;
    }

    /**
     * Removes every checked child, then removes groups whose list became empty by matching their
     * store name, and finally cleans the map the same way. Returns true when at least one child
     * was removed.
     */
    private boolean deleteCheckedProduct()
    {
        boolean isDleted = false;
        List<String> removeFromStoreName = new ArrayList<String>();
        List<String> storeNamenotExist = new ArrayList<String>();
        try
        {
            // iterate through the deptList and delete the checked items
            for (int i = 0; i < deptList.size(); i++)
            {
                GroupInfo headerInfo = deptList.get(i);
                ArrayList<ChildInfo> productList = headerInfo.getProductList();

                for (int k = 0; k < productList.size(); k++)
                {
                    ChildInfo ch2 = productList.get(k);
                    if (ch2.isEntryChecked())
                    {
                        productList.remove(k);
                        // Stepping back keeps the child that shifted into slot k from being
                        // skipped, so two adjacent checked children are both removed.
                        k--;
                        isDleted = true;
                    }
                }
            }

            // collect the stores whose product list is now empty
            for (int i = 0; i < deptList.size(); i++)
            {
                if(deptList.get(i).getProductList().size() == 0)
                {
                    // Names are gathered first and removed in a separate loop so that this index
                    // loop is not disturbed by removals.
                    storeNamenotExist.add(deptList.get(i).getStoreName());
                }
            }

            // this for two loops to remove a especial StoreName
            for (int i = 0; i < storeNamenotExist.size(); i++)
            {
                for (int j = 0; j < deptList.size(); j++)
                {
                    if(deptList.get(j).getStoreName().equals(storeNamenotExist.get(i)))
                    {
                        deptList.remove(j);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("deleteProduct/deptList", ex.getMessage());
            errorLogging(ex, "ShoppingList/deleteCheckedProduct");
        }

        try
        {
            //remove from the store LinkedHashMap
            Iterator<Map.Entry<String, GroupInfo>> ite = store.entrySet().iterator();
            while (ite.hasNext())
            {
                Map.Entry<String, GroupInfo> headerInfo = (Map.Entry<String, GroupInfo>) ite.next();
                GroupInfo gr = headerInfo.getValue();
                ArrayList<ChildInfo> productList2 = gr.getProductList();
                for (int k = 0; k < productList2.size(); k++)
                {
                    ChildInfo ch2 = productList2.get(k);
                    if (ch2.isEntryChecked())
                    {
                        productList2.remove(k);
                        k--;
                    }
                }

                if (productList2.size() == 0)
                {
                    removeFromStoreName.add(headerInfo.getKey());
                }
            }

            // Deferred for the same reason as in deleteProduct: the map cannot be changed while
            // its entries are being iterated.
            for (int i = 0; i < removeFromStoreName.size(); i++)
            {
                store.remove(removeFromStoreName.get(i));
            }
        }
        catch (Exception ex)
        {
            Log.e("deleteProduct/store", ex.getMessage());
            errorLogging(ex, "ShoppingList/deleteCheckedProduct2");
        }

        return isDleted;
    }

    /**
     * Saves a check-mark change. The local child is updated at once, the server call runs, and a
     * failed reply repeats the whole call after five seconds.
     */
    public void checkedEntryonShoppL(final int listEntryId, final boolean isChecked)
    {
        try
        {
            checkedEntryonShoppLOnServer(listEntryId, isChecked, new ICallBackAll<Boolean>()
            {
                @Override
                public void callback(Boolean result)
                {
                    if(!result)
                    {
                        // retry up to a few times before giving up
                        if(mSaveCheckedEntryCount <= 5)
                        {
                            // The counter starts at 0 and each failure at a count of 5 or less
                            // adds one, so a run of failures schedules six retries (counts 1 to 6)
                            // before the seventh failure resets the counter and shows the
                            // local-save toast.
                            mSaveCheckedEntryCount++;
                            // A Handler made without arguments posts to the current thread's
                            // looper; 5000 ms is the delay between attempts.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    checkedEntryonShoppL(listEntryId, isChecked);
                                }
                            }, 5000);
                        }
                        else
                        {
                            mSaveCheckedEntryCount = 0;
                            Toast.makeText(ShoppingList.this, getResources().getText(R.string.shopp_list_save_data_local), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(ShoppingList.this, getResources().getText(R.string.menu_ok), Toast.LENGTH_SHORT).show();
                        mSaveCheckedEntryCount = 0;
                        updateDataForShoppingL();
                        // On success the data is reloaded and the local flag is set again, so the
                        // shown state matches what was sent.
                        setCheckUncheckOnDataList(listEntryId, isChecked);
                    }
                }
            });

            // Runs right after the request starts, before any reply, so the list reflects the tap
            // immediately.
            setCheckUncheckOnDataList(listEntryId, isChecked);
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/checkedEntryonShoppL");
        }
    }

    /**
     * Sends ListEntryId and isChecked to SetEntryChecked and reports through the callback whether
     * a usable reply came back.
     */
    public void checkedEntryonShoppLOnServer(final int listEntryId, final boolean isChecked, final ICallBackAll<Boolean> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "SetEntryChecked";
            mHttpsServiceParameter.ParameterList.put("ListEntryId", listEntryId);
            mHttpsServiceParameter.ParameterList.put("isChecked", isChecked);
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Log.e("DELETE_ShoppingL/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackCheck = new DownloadCallback<String>()
            {
                @Override public void updateFromDownload(String result)
                {
                    try
                    {
                        Boolean response = false;
                        // Any reply text containing "true" or "false" counts as success, so a
                        // literal false reply also yields true; other text yields false.
                        if (result.contains("true") || result.contains("false"))
                        {
                            response = true;
                        }
                        mICallBackAll.callback(response);
                    }
                    catch (Exception ex)
                    {
                        Log.e("ShopL/loadShoppingLData", ex.getMessage());
                        errorLogging(ex, "ShoppingList/checkedEntryonShoppLOnServer/mCallbackCheck");
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceCheck = new HttpsService(this, mCallbackCheck, true);
            mHttpsServiceCheck.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/checkedEntryonShoppLOnServer");
        }
    }

    /**
     * Adds a promotion unless an entry with the same product name is already listed. The server
     * request starts first, then the entry is added locally, sorted and shown without waiting for
     * the reply; a successful reply reloads to pick up the new entry id.
     */
    public void addPromotionToShoppingList(ResponsAllClass responsObj)
    {
        try
        {
            if(!checkExistPromotion(responsObj))
            {
                Toast.makeText(this, getResources().getText(R.string.shopp_list_add_elem), Toast.LENGTH_SHORT).show();
                // Records the add as a tracking event with the product name as its label.
                PiwikClass.Event(this.getApplication(), "Einkaufsliste", "Add", responsObj.PFN);
                addPromotionToShoppingListOnServer(responsObj, new ICallBackAll<Boolean>()
                {
                    @Override
                    public void callback(Boolean result)
                    {
                        if(!result)
                        {
                            // A failed server add leaves the local entry in place and only informs
                            // the user.
                            Toast.makeText(ShoppingList.this, getResources().getText(R.string.shopp_list_save_data_local), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            updateDataForShoppingL();
                        }
                    }
                });

                // Added locally after the request has started, so the list shows the promotion
                // whatever the reply turns out to be.
                addProduct(responsObj);
                sortArrayList(deptList);
                refreshShoppingList();
                expandAll();
            }
            else
            {
                Toast.makeText(this, getResources().getText(R.string.shopp_list_prod_in_list), Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception ex)
        {
            Log.e("ShopL/addPromToShopL", ex.getMessage());
            errorLogging(ex, "ShoppingList/addPromotionToShoppingList");
        }
    }

    /**
     * Sends the promotion to CreateListEntry with reseller, store, location, perimeter and unit
     * price; the reply must be a boolean, bare or in quotes.
     */
    private void addPromotionToShoppingListOnServer(final ResponsAllClass responsObj, final ICallBackAll<Boolean> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "CreateListEntry";
            mHttpsServiceParameter.ParameterList.put("refId", responsObj.PId);
            mHttpsServiceParameter.ParameterList.put("reseller", responsObj.RN);
            // The unit price is V divided by U, so V 2.98 and U 2 send 1.49; with U equal to 0 the
            // double division gives Infinity or NaN instead of throwing.
            double productPrice = responsObj.V / responsObj.U;
            mHttpsServiceParameter.ParameterList.put("price", Helper.PriceFormat(productPrice));
            mHttpsServiceParameter.ParameterList.put("info_PPPriceId", responsObj.IppId);
            mHttpsServiceParameter.ParameterList.put("StoreId", responsObj.SId);
            mHttpsServiceParameter.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
            mHttpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            mHttpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Helper.convertPriceTypeToListEntryType(responsObj.getPriceProdType());
            // refTyp is the list entry type derived from the promotion's price type.
            mHttpsServiceParameter.ParameterList.put("refTyp", Helper.convertPriceTypeToListEntryType(responsObj.getPriceProdType()));
            Log.e("ADD_ShoppingL/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackAddToShoppingL = new DownloadCallback<String>()
            {
                @Override public void updateFromDownload(String result)
                {
                    try
                    {
                        Boolean response;
                        // Quotes are stripped before parsing, so a quoted true becomes true; any
                        // other text, an error message included, becomes false.
                        response = Boolean.parseBoolean(result.replaceAll("\"",""));
                        mICallBackAll.callback(response);
                    }
                    catch (Exception e)
                    {
                        Log.e("ShopL/loadShoppingLData", e.getMessage());
                        errorLogging(e, "ShoppingList/addPromotionToShoppingListOnServer/mCallbackAddToShoppingL");
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceAddToShoppingL = new HttpsService(this, mCallbackAddToShoppingL, true);
            mHttpsServiceAddToShoppingL.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            Log.e("ShopL/addPromToShopL", ex.getMessage());
            errorLogging(ex, "ShoppingList/addPromotionToShoppingListOnServer");
        }
    }

    /**
     * Adds a customer-marked gallery item locally only; nothing is sent to the server. With a
     * non-empty customerPath, addProduct keeps the item under its reseller rather than the
     * COSTUMER_HEADER_NAME group, and the category becomes its Text.
     */
    public void addCustomerProductToShoppingList(RecyclingImageViewObj mRecyclingImageViewObj, int page, String category, String customerPath, String XY)
    {
        try
        {
            String productName = "";
            ShoppingObj shoppingobj = new ShoppingObj();
            shoppingobj.Reseller = mRecyclingImageViewObj.mResellerName;
            productName = category;
            shoppingobj.Text = productName;
            shoppingobj.mediaId = mRecyclingImageViewObj.mMediaID;
            shoppingobj.CustomerImagePath = customerPath;
            shoppingobj.StoreId = mRecyclingImageViewObj.mStoreId;
            shoppingobj.XY = XY;
            addProduct(shoppingobj, customerPath);
            sortArrayList(deptList);
            refreshShoppingList();
            expandAll();
            PiwikClass.Event(this.getApplication(), "Einkaufsliste", "Add(Customer)", mRecyclingImageViewObj.mResellerName + " Page: " + page + " Customer Artikel: " + productName);
        }
        catch(Exception ex)
        {
            Log.e("ShopL/addUserProduct", ex.getMessage());
            errorLogging(ex, "ShoppingList/addCustomerProductToShoppingList");
        }
    }

    /**
     * Turns each customer frame saved in the gallery into a ShoppingObj so these entries can be
     * merged with the server list. An exception stops the loop and returns the entries built so
     * far.
     */
    private ArrayList<ShoppingObj> getCustomerPromotionFromGallery()
    {
        ArrayList<ShoppingObj> shoppingList = new ArrayList<>();
        try
        {
            List<MediaFrame> customerFrames = GalleryHelper.getAllGalleryCustomerData(this);
            for (MediaFrame mFrame : customerFrames)
            {
                ShoppingObj shoppingobj = new ShoppingObj();
                shoppingobj.Reseller = mFrame.CustomerReseller;
                shoppingobj.Text = mFrame.CustomerArtikel;
                shoppingobj.CustomerImagePath = mFrame.CustomerImagePath;
                shoppingobj.mediaId = mFrame.MediaId;
                shoppingobj.StoreId = mFrame.StoreId;
                // X and Y are joined without a separator, so 12 and 34 give "1234";
                // refreshCustomerDataInDeptAndStoreList compares this string when deleting.
                shoppingobj.XY = mFrame.CustomerX + "" + mFrame.CustomerY;
                shoppingList.add(shoppingobj);
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/getCustomerPromotionFromGallery");
        }

        return shoppingList;
    }

    /**
     * Deletes one server entry: the request starts, then the local child is removed without
     * waiting. A failed reply only shows a toast and the local removal stays; success reloads the
     * list.
     */
    public void deletePromotionFromShoppingList(final int listEntryId)
    {
        try
        {
            deletePromotionFromShoppingListOnServer(listEntryId, new ICallBackAll<Boolean>()
            {
                @Override
                public void callback(Boolean result)
                {
                    if(!result)
                    {
                        Toast.makeText(ShoppingList.this, getResources().getText(R.string.shopp_list_prod_detete_list), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        updateDataForShoppingL();
                    }
                }
            });

            if(deleteProduct(listEntryId))
            {
                sortArrayList(deptList);
                refreshShoppingList();
                expandAll();
            }
        }
        catch(Exception ex)
        {
            Log.e("ShopL/deletePromFrShopL", ex.getMessage());
            errorLogging(ex, "ShoppingList/deletePromotionFromShoppingList");
        }
    }

    /**
     * Posts ListEntryId to Delete and reads the reply as a bare or quoted boolean; if handling the
     * reply throws, the callback is not called.
     */
    private void deletePromotionFromShoppingListOnServer(final int listEntryId, final ICallBackAll<Boolean> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "Delete";
            mHttpsServiceParameter.ParameterList.put("ListEntryId", listEntryId);
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Log.e("DELETE_ShoppingL/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackDeleteEntrys = new DownloadCallback<String>()
            {
                @Override public void updateFromDownload(String result)
                {
                    try
                    {
                        Boolean response;
                        response = Boolean.parseBoolean(result.replaceAll("\"", ""));
                        mICallBackAll.callback(response);
                    }
                    catch (Exception ex)
                    {
                        Log.e("ShopL/loadShoppingLData", ex.getMessage());
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceDeleteEntrys = new HttpsService(this, mCallbackDeleteEntrys, true);
            mHttpsServiceDeleteEntrys.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            Log.e("ShopL/deletePromFrShopL", ex.getMessage());
            errorLogging(ex, "ShoppingList/deletePromotionFromShoppingListOnServer");
        }
    }

    /**
     * Customer entries live in the gallery data, so deletion goes there instead of to the server;
     * the local groups change only when the gallery removal reports success.
     */
    public void deleteCustomerPromotionFromShoppingList(ChildInfo childInfo)
    {
        try
        {
            if(GalleryHelper.deleteCustomerEntryFromShoppingList(childInfo, this))
            {
                if(refreshCustomerDataInDeptAndStoreList(childInfo))
                {
                    sortArrayList(deptList);
                    refreshShoppingList();
                    expandAll();
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("ShoppingList", "deleteCustomerPromotionFromShoppingList()"+ ex.getMessage());
            errorLogging(ex, "ShoppingList/deleteCustomerPromotionFromShoppingList");
        }
    }

    /**
     * Finds the first child equal to childInfo by XY, image path and name, removes it, and removes
     * its group from deptList and the map when that leaves the group empty. Returns true whenever
     * no exception occurred, even if nothing matched.
     */
    private boolean refreshCustomerDataInDeptAndStoreList(ChildInfo childInfo)
    {
        boolean isOK = false;
        int  counterstoreName = -1;
        String storeNameRemove = "";
        try
        {
            boolean removeStoreIfProductListzero = false;
            for (GroupInfo groupinfo: deptList)
            {
                counterstoreName++;
                boolean isNotfind = false;
                int i = -1;
                for (ChildInfo info :groupinfo.getProductList())
                {
                    // A null XY, image path or name on childInfo makes equals throw, which the
                    // catch turns into a false result.
                    if (childInfo.getXY().equals(info.getXY()) &&
                        childInfo.getCustomerImagePath().equals(info.getCustomerImagePath()) &&
                        childInfo.getProductName().equals(info.getProductName()))
                    {
                        // i counts the positions visited; incrementing before the break leaves it
                        // on the match, so a match at the third child gives i = 2.
                        i++;
                        isNotfind = true;
                        break;
                    }
                    i++;
                }

                if (isNotfind)
                {
                    groupinfo.getProductList().remove(i);
                    // if the store has no products left, remove the store as well
                    if(groupinfo.getProductList().size() == 0)
                    {
                        removeStoreIfProductListzero = true;
                        storeNameRemove = groupinfo.getStoreName();
                    }
                    break;
                }
            }
            // counterstoreName still holds the matched group's index because the outer loop broke
            // right after the removal.
            if(removeStoreIfProductListzero && !Helper.StringIsNullOrEmpty(storeNameRemove))
            {
                GroupInfo removedGroup = deptList.remove(counterstoreName);
                // values().remove drops the first map entry whose value is this group, keeping the
                // map in step with deptList.
                store.values().remove(removedGroup);
            }
            isOK = true;
        }
        catch(Exception ex)
        {
            Log.e("ShoppingList", "refreshCustomerDataInDeptAndStoreList()"+ ex.getMessage());
            errorLogging(ex, "ShoppingList/refreshCustomerDataInDeptAndStoreList");
        }
        return isOK;
    }

    /**
     * Runs the option chosen in AlertWithMoreOptions: 0 clears the whole list, 1 removes checked
     * entries. The local lists change right after the request starts, without waiting for its
     * reply.
     */
    protected void deleteAllEntriesFromShoppL(int whichMoreOptions)
    {
        try
        {
            if(whichMoreOptions == 0)
            {
                try
                {
                    deleteAllEntriesFromShoppLOnServer(new ICallBackAll<Boolean>()
                    {
                        @Override
                        public void callback(Boolean result)
                        {
                            if(!result)
                            {
                                Toast.makeText(ShoppingList.this, getResources().getText(R.string.shopp_list_prod_detete_list), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                updateDataForShoppingL();
                                // menu can still be null before the options menu exists, so it is
                                // checked before redrawing the icon.
                                if(ShoppingList.this.menu != null)
                                    updateIconShoppingList(menu);
                            }
                        }
                    });
                }
                catch(Exception ex)
                {
                    Log.e("ShopL/delAllEntriesFrSL", ex.getMessage());
                    errorLogging(ex, "ShoppingList/deleteAllEntriesFromShoppL");
                }

                // clean data after delete All Entry from LOcal and calling api
                try
                {
                    // Both collections are cleared together so no lookup finds a group the list no
                    // longer shows.
                    store.clear();
                    deptList.clear();
                    refreshShoppingList();
                }
                catch (Exception ex)
                {
                    errorLogging(ex, "ShoppingList/deleteAllEntriesFromShoppL3");
                }
            }
            else if(whichMoreOptions == 1)
            {
                try
                {
                    deleteAllSelectedEntriesFromShoppLOnServer(new ICallBackAll<Boolean>()
                    {
                        @Override
                        public void callback(Boolean result)
                        {
                            if(!result)
                            {
                                Toast.makeText(ShoppingList.this, getResources().getText(R.string.shopp_list_prod_detete_list), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                updateDataForShoppingL();
                            }
                        }
                    });
                }
                catch(Exception ex)
                {
                    Log.e("ShopL/delAllEntriesFrSL", ex.getMessage());
                    errorLogging(ex, "ShoppingList/deleteAllEntriesFromShoppL2");
                }

                if(deleteCheckedProduct())
                {
                    sortArrayList(deptList);
                    refreshShoppingList();
                    expandAll();
                }
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/deleteAllEntriesFromShoppL3");
        }
    }

    /**
     * Posts to AllEntriesToHHB with only the authentication parameters; a bare or quoted boolean
     * reply goes to the callback.
     */
    private void deleteAllEntriesFromShoppLOnServer(final ICallBackAll<Boolean> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "AllEntriesToHHB";
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Log.e("DELETE_All_ShL/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackDeleteAllEntrys = new DownloadCallback<String>()
            {
                @Override public void updateFromDownload(String result)
                {
                    try
                    {
                        Boolean response;
                        response = Boolean.parseBoolean(result.replaceAll("\"", ""));
                        mICallBackAll.callback(response);
                    }
                    catch (Exception ex)
                    {
                        Log.e("ShopL/loadShoppingLData", ex.getMessage());
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }
                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceDeleteAllEntrys = new HttpsService(this, mCallbackDeleteAllEntrys, true);
            mHttpsServiceDeleteAllEntrys.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/deleteAllEntriesFromShoppLOnServer");
        }
    }

    /**
     * Posts to EntriesToHHB with only the authentication parameters and no entry ids; the boolean
     * reply goes to the callback.
     */
    private void deleteAllSelectedEntriesFromShoppLOnServer(final ICallBackAll<Boolean> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "EntriesToHHB";
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Log.e("DELETE_All_Se_ShL/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackDeleteAllSelectedEntrys = new DownloadCallback<String>() {
                @Override public void updateFromDownload(String result)
                {
                    try
                    {
                        Boolean response;
                        response = Boolean.parseBoolean(result.replaceAll("\"", ""));
                        mICallBackAll.callback(response);
                    }
                    catch (Exception e)
                    {
                        Log.e("ShopL/loadShoppingLData", e.getMessage());
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }
                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceDeleteAllselectedEntrys = new HttpsService(this, mCallbackDeleteAllSelectedEntrys, true);
            mHttpsServiceDeleteAllselectedEntrys.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/deleteAllSelectedEntriesFromShoppLOnServer");
        }
    }

    /**
     * Sends a count change for one entry. The local list is not changed here; any integer reply
     * triggers a reload that copies the new count into the matching children.
     */
    public void updatePriceCount(String listEntryId, int count, boolean isAdd)
    {
        try
        {
            String sCount = count + "";
            updatePriceCountOnServer(listEntryId, sCount, isAdd, new ICallBackAll<Integer>()
            {
                @Override
                public void callback(Integer result)
                {
                    updateDataForShoppingL();
                }
            });
        }
        catch(Exception ex)
        {
            Log.e("ShopL/updatePriceCount", ex.getMessage());
            errorLogging(ex, "ShoppingList/updatePriceCount");
        }
    }

    private void updatePriceCountOnServer(final String listEntryId, final String count, boolean isAdd, final ICallBackAll<Integer> mICallBackAll)
    {
        // isAdd picks the endpoint, Add when true and Remove otherwise; the same count parameter
        // goes to both.
        String url = isAdd ? "Add" : "Remove";
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + url;
            mHttpsServiceParameter.ParameterList.put("ListEntryId", listEntryId);
            mHttpsServiceParameter.ParameterList.put("count", count);
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Log.e("upHowManyShopL/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackHowMany = new DownloadCallback<String>()
            {
                @Override public void updateFromDownload(String result)
                {
                    try
                    {
                        Integer response;
                        // The reply must be a plain integer; anything else, quoted text included,
                        // throws here, the callback is not called and no reload happens.
                        response = Integer.parseInt(result);
                        mICallBackAll.callback(response);
                    }
                    catch (Exception e)
                    {
                        Log.e("ShopL/loadShoppingLData", e.getMessage());
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }
                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceHowMany = new HttpsService(this, mCallbackHowMany, true);
            mHttpsServiceHowMany.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/updatePriceCountOnServer");
        }
    }

    /**
     * Starts one of four optimizations and empties the local lists right away, since the optimized
     * list is rebuilt from a fresh load. Index 3 first fetches candidate stores and shows them in
     * a picker; the others post directly and then show the result summary.
     */
    protected void shoppingOptimizer(final int whichMoreOptions, final ProgressBar mSpinner)
    {
        // Index 1 gives OptimizeStores, 2 OptimizeFavourite and 3 EditShoppingListOneStore; 0 and
        // any other index keep OptimizePrice from the ternary.
        String Url = whichMoreOptions == 1 ? "OptimizeStores" : "OptimizePrice" ;
        if(whichMoreOptions == 2)
            Url = "OptimizeFavourite";
        if(whichMoreOptions == 3)
            Url = "EditShoppingListOneStore";

        try
        {
            if(whichMoreOptions != 3) // 3 = optimize in one store
            {
                shoppingOptimizerOnServer(0, Url, true, new ICallBackAll<OptimizationResult>()
                {
                    @Override
                    public void callback(OptimizationResult result)
                    {
                        if(result == null)
                        {
                            Toast.makeText(ShoppingList.this, getResources().getText(R.string.optimizer_info_err), Toast.LENGTH_SHORT).show();
                            mSpinner.setVisibility(View.GONE);
                            // On failure the spinner is hidden and a full reload restores the list
                            // that was cleared below.
                            refreshShoppingListAndData();
                        }
                        else
                        {
                            updateOptimizedDataForShoppingL(mSpinner);
                        }
                        // Called for both outcomes; with a null result OptimizerInfoAlert throws
                        // on the first field access and logs it, so no summary appears.
                        OptimizerInfoAlert(result);
                    }
                });
            }
            else
            {
                getStoresFromServer(new ICallBackAll<ArrayList<ShoppingListOneStore>>()
                {
                    @Override
                    public void callback(ArrayList<ShoppingListOneStore> result)
                    {
                        if (result == null)
                        {
                            Toast.makeText(ShoppingList.this, getResources().getText(R.string.optimizer_info_err), Toast.LENGTH_SHORT).show();
                            mSpinner.setVisibility(View.GONE);
                            refreshShoppingListAndData();
                        }
                        else
                        {
                            // Any non-null list, even an empty one, opens the store picker.
                            createListForInOneStoreOptimizer(result, mSpinner);
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            Log.e("ShopL/delAllEntriesFrSL", ex.getMessage());
            errorLogging(ex, "ShoppingList/shoppingOptimizer");
        }

        // clean data in Local
        store.clear();
        // updateOptimizedDataForShoppingL appends through formingDataForShoppingList, so it relies
        // on these collections being empty when the optimizer reply is handled.
        deptList.clear();
        refreshShoppingList();
    }

    /**
     * Runs the one-store optimization for the given adapterPosition: AlertStoresDialog is
     * dismissed, the spinner shown, and the position is sent as storeId with a GET request. The
     * dialog must already exist from createListForInOneStoreOptimizer; otherwise dismiss throws
     * and the failure is only logged.
     */
    public void OptimizeShoppingLInOneStore(final int adapterPosition)
    {
        try
        {
            AlertStoresDialog.dismiss();
            final ProgressBar mSpinner = (ProgressBar) findViewById(R.id.spinnerOptimizer);
            mSpinner.setVisibility(View.VISIBLE);
            shoppingOptimizerOnServer(adapterPosition, "EditShoppingListOneStore", false, new ICallBackAll<OptimizationResult>()
            {
                @Override
                public void callback(OptimizationResult result)
                {
                    if (result == null)
                    {
                        mSpinner.setVisibility(View.GONE);
                        Toast.makeText(ShoppingList.this, getResources().getText(R.string.optimizer_info_err), Toast.LENGTH_SHORT).show();
                        refreshShoppingListAndData();
                    }
                    else
                    {
                        updateOptimizedDataForShoppingL(mSpinner);
                    }
                    OptimizerInfoAlert(result);
                }
            });
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/OptimizeShoppingLInOneStore");
        }
    }

    /**
     * Shared by the general and the one-store optimizer: builds the request, parses the reply into
     * OptimizationResult and passes it on. Both callers treat a null result as an error.
     */
    private void shoppingOptimizerOnServer(int rListEntryId, String Url, boolean isPost, final ICallBackAll<OptimizationResult> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = isPost;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + Url;
            // storeId is sent only when positive, so the general optimizer, which passes 0, sends
            // none, and a position of 0 from the one-store path is left out as well.
            if(rListEntryId > 0)
                mHttpsServiceParameter.ParameterList.put("storeId", rListEntryId);
            mHttpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            mHttpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance(), true);
            Log.e("ShoppLOptimizer/path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackOptimizer = new DownloadCallback<Object>()
            {
                @Override public void updateFromDownload(Object result)
                {
                    try
                    {
                        OptimizationResult optimizationResult;
                        GsonRequest<Object> mRequest = new GsonRequest<Object>(ShoppingList.this);
                        optimizationResult = mRequest.GetGsonObjRequest(result.toString(), new OptimizationResult(),
                            new TypeToken<OptimizationResult>(){}.getType());
                        mICallBackAll.callback(optimizationResult);
                    }
                    catch (Exception ex)
                    {
                        Log.e("ShoppLOptimOnServer/Err", ex.getMessage());
                        errorLogging(ex,"ShoppingList/shoppingOptimizerOnServer/mCallbackOptimizer");
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }
                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceOptimizer = new HttpsService(this, mCallbackOptimizer, true);
            mHttpsServiceOptimizer.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/shoppingOptimizerOnServer");
        }
    }

    /**
     * Fetches the stores offered for one-store optimization with a GET and passes the parsed list
     * to the callback.
     */
    public void getStoresFromServer(final ICallBackAll<ArrayList<ShoppingListOneStore>> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = false;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "EditShoppingListOneStore";
            mHttpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            mHttpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance(), true);
            Log.e("getStoresFromSer/path:", Helper.getPath(mHttpsServiceParameter));
            // Reuses the optimizer callback and task fields, so starting this replaces the
            // reference to any optimizer request still running, and cancelDownloadApiData reaches
            // only the newer one.
            mCallbackOptimizer = new DownloadCallback<Object>()
            {
                @Override public void updateFromDownload(Object result)
                {
                    try
                    {
                        ArrayList<ShoppingListOneStore> mShoppingListOneStore;
                        GsonRequest<Object> mRequest = new GsonRequest<Object>(ShoppingList.this);
                        mShoppingListOneStore = mRequest.GetGsonObjRequest(result.toString(), new ArrayList<>(),
                            new TypeToken<ArrayList<ShoppingListOneStore>>(){}.getType());
                        mICallBackAll.callback(mShoppingListOneStore);
                    }
                    catch (Exception ex)
                    {
                        Log.e("ShoppLOptimOnServer/Err", ex.getMessage());
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceOptimizer = new HttpsService(this, mCallbackOptimizer, true);
            mHttpsServiceOptimizer.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/getStoresFromServer");
        }
    }


    /**
     * Shows the optimizer summary: the number of changed articles, the savings before and after,
     * and an icon for the direction of the change.
     */
    protected void OptimizerInfoAlert(OptimizationResult result)
    {
        try
        {
            AlertDialog.Builder optimizerDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustomTheme);
            LayoutInflater inflaterImg = getLayoutInflater();
            View layoutImg = inflaterImg.inflate(R.layout.optimizer_info_dialog, null);
            optimizerDialog.setView(layoutImg);

            TextView txtArtgeandert = (TextView) layoutImg.findViewById(R.id.txtArtGeaendert);
            // Only a count of exactly 1 uses the singular sentence; 0 and 2 or more use the plural
            // one.
            if (result.ChangeCount == 1)
            {
                txtArtgeandert.setText("Es wurde " + result.ChangeCount + " Artikel ge\u00E4ndert");
            }
            else
            {
                txtArtgeandert.setText("Es wurden " + result.ChangeCount + " Artikel ge\u00E4ndert");
            }

            TextView txtBeforA = (TextView) layoutImg.findViewById(R.id.txtVorherNumer);
            txtBeforA.setText(Helper.PriceFormat(result.SavingsBeforeOptimization) + " " + getString(R.string.waehrung));
            TextView txtafterA = (TextView) layoutImg.findViewById(R.id.txtNachherNumer);
            txtafterA.setText(Helper.PriceFormat(result.SavingsAfterOptimization) + " " + getString(R.string.waehrung));
            ImageView imgAfterB = (ImageView) layoutImg.findViewById(R.id.vorherNachherImg);
            Drawable fooDrawable = null;
            // For ordinary numbers exactly one of the three comparisons holds; 3.50 before and
            // 4.20 after selects the plus icon.
            if(result.SavingsBeforeOptimization < result.SavingsAfterOptimization)
                fooDrawable = getResources().getDrawable(R.drawable.icon_plus_white_small);
            if(result.SavingsBeforeOptimization == result.SavingsAfterOptimization )
                fooDrawable = getResources().getDrawable(R.drawable.icon_forward_white_small);
            if(result.SavingsBeforeOptimization > result.SavingsAfterOptimization )
                fooDrawable = getResources().getDrawable(R.drawable.icon_minus_white_small);
            imgAfterB.setImageDrawable(fooDrawable);

            ImageView closeDialog = (ImageView) layoutImg.findViewById(R.id.imgClosePromDialog);
            closeDialog.setClickable(true);
            closeDialog.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // mOptimizerAlertDialog is read at click time, after create below has assigned
                    // it.
                    mOptimizerAlertDialog.cancel();
                }
            });

            mOptimizerAlertDialog = optimizerDialog.create();
            // A transparent window background lets the custom layout define the visible shape of
            // the dialog.
            mOptimizerAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mOptimizerAlertDialog.show();
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/OptimizerInfoAlert");
        }
    }

    /**
     * Builds the store picker for the one-store optimizer. A fresh layout is inflated each time,
     * but the adapter is replaced only for a non-empty result, so an empty result shows the
     * previous adapter's stores, or nothing if none was made.
     */
    protected void createListForInOneStoreOptimizer(ArrayList<ShoppingListOneStore> mShoppingListOneStore, ProgressBar spinner)
    {
        try
        {
            LayoutInflater mInflater = getLayoutInflater();
            AlertStoresPopupLayout = mInflater.inflate(R.layout.content_alert_shopping_store, null);
            AlertStoresListView = AlertStoresPopupLayout.findViewById(R.id.ShoppListStoreContent);

            if (mShoppingListOneStore != null && mShoppingListOneStore.size() > 0)
            {
                mAlertStoresShopLAdapter = new AlertShoppingListAdapter(mShoppingListOneStore, getApplicationContext(), this);
            }
            AlertStoresListView.setAdapter(mAlertStoresShopLAdapter);

            AlertStoresDialog = new Dialog(this);
            AlertStoresDialog.setTitle("Titel");
            AlertStoresDialog.setContentView(AlertStoresPopupLayout);
            AlertStoresDialog.setCancelable(true);
            // Cancelling reloads from the server because shoppingOptimizer has already emptied the
            // local lists.
            AlertStoresDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override public void onCancel(DialogInterface dialog)
                {
                    refreshShoppingListAndData();
                }
            });
            // The spinner is hidden once the picker appears, since the next step waits on the
            // user's choice.
            spinner.setVisibility(View.GONE);
            AlertStoresDialog.show();
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/createListForInOneStoreOptimizer");
        }
    }

    /**
     * Adds a typed product: it is shown locally first, then sent to AddUserData, and whatever the
     * reply, the callback reloads so the new entry gets its server id.
     */
    protected void addUserProduct(String productName)
    {
        try
        {
            ShoppingObj shoppingobj = new ShoppingObj();
            shoppingobj.RefName = "";
            shoppingobj.Text = productName;
            // With RefName empty and no image path, addProduct files this entry under
            // COSTUMER_HEADER_NAME.
            addProduct(shoppingobj);
            sortArrayList(deptList);
            refreshShoppingList();
            expandAll();
            addUserProductOnServer(productName, new ICallBackAll<Boolean>()
            {
                @Override
                public void callback(Boolean result)
                {
                    updateDataForShoppingL();
                }
            });
            PiwikClass.Event(this.getApplication(), "Einkaufsliste", "Add(Customer)", " Customer Artikel: " + productName);
        }
        catch(Exception ex)
        {
            Log.e("ShopL/addUserProduct", ex.getMessage());
            errorLogging(ex, "ShoppingList/createListForInOneStoreOptimizer");
        }
    }

    /**
     * Posts the product text to AddUserData; the boolean reply is parsed, but the caller reloads
     * regardless of its value.
     */
    private void addUserProductOnServer(String productName, final ICallBackAll<Boolean> mICallBackAll)
    {
        try
        {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = true;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "AddUserData";
            mHttpsServiceParameter.ParameterList.put("Product", productName);
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Log.e("AddUserProdShopL/Path:", Helper.getPath(mHttpsServiceParameter));
            mCallbackAddUserProdToShoppingL = new DownloadCallback<String>()
            {
                @Override public void updateFromDownload(String result)
                {
                    try
                    {
                        Boolean response;
                        response = Boolean.parseBoolean(result.replaceAll("\"", ""));
                        mICallBackAll.callback(response);
                    }
                    catch (Exception ex)
                    {
                        Log.e("ShopL/loadShoppingLData", ex.getMessage());
                    }
                }

                @Override public NetworkInfo getActiveNetworkInfo()
                {
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }
                @Override
                public void onProgressUpdate(int progressCode, int percentComplete)
                {
                }

                @Override
                public void finishDownloading()
                {
                }
            };

            mHttpsServiceAddUserProdToShoppingL = new HttpsService(this, mCallbackAddUserProdToShoppingL, true);
            mHttpsServiceAddUserProdToShoppingL.execute(mHttpsServiceParameter);
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/addUserProductOnServer");
        }
    }

    /**
     * Reloads from the server and merges into the existing groups instead of rebuilding them: each
     * local child whose name equals a server entry's RefName or Text takes that entry's count and
     * check state. Nothing is added or removed here; those changes come from the action that
     * called it.
     */
    private void updateDataForShoppingL()
    {
        try
        {
            loadShoppingLData(new ICallBackAll<ShoppingData>()
            {
                @Override
                public void callback(ShoppingData ShopLData)
                {
                    setSavingAndTotalPrice(ShopLData);
                    // An empty server list skips the merge but still re-sorts, refreshes and saves
                    // the current groups.
                    if (ShopLData.ShoppingList.size() > 0)
                    {
                        for (ShoppingObj obj : ShopLData.ShoppingList)
                        {
                            for (int i = 0; i < deptList.size(); i++)
                            {
                                ArrayList<ChildInfo> productList = deptList.get(i).getProductList();
                                GroupInfo headerInfo = deptList.get(i);

                                for (int j = 0; j < productList.size(); j++)
                                {
                                    // match local entries to server entries by product name
                                    if(productList.get(j).getProductName().equals(obj.RefName) || productList.get(j).getProductName().equals(obj.Text))
                                    {
                                        // Only an id below 1 is filled in, so a locally added
                                        // entry gets its server ListEntryId: local Milk with id 0
                                        // and server Milk with id 42 and Count 2 ends as id 42,
                                        // count 2. Children sharing a name all take the values of
                                        // the last matching server entry.
                                        if (productList.get(j).getEntrylistId() < 1)
                                        {
                                            productList.get(j).setEntrylistId(obj.ListEntryId);
                                        }
                                        productList.get(j).setHowMany(obj.Count);
                                        productList.get(j).setIsEntryChecked(obj.Checked);
                                    }
                                }
                            }
                        }
                    }

                    sortArrayList(deptList);
                    refreshShoppingList();
                    expandAll();
                    // The merged groups are saved to mFileName after every update.
                    SaveShoppingListDataLocal(deptList);
                }
            }, true);
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/updateDataForShoppingL");
        }
    }

    /**
     * Rebuilds the groups after an optimization from a fresh load; it appends through
     * formingDataForShoppingList and so relies on shoppingOptimizer having cleared store and
     * deptList.
     */
    private void updateOptimizedDataForShoppingL(final ProgressBar mSpinner)
    {
        try
        {
            loadShoppingLData(new ICallBackAll<ShoppingData>()
            {
                @Override
                public void callback(ShoppingData result)
                {
                    setSavingAndTotalPrice(result);
                    boolean isUpdate = formingDataForShoppingList(result);
                    if (isUpdate)
                    {
                        sortArrayList(deptList);
                        mSpinner.setVisibility(View.GONE);
                        refreshShoppingList();
                        expandAll();
                    }
                }
            }, true);
        }
        catch (Exception ex)
        {
            errorLogging(ex, "ShoppingList/updateOptimizedDataForShoppingL");
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws the menu icon with the number of listed entries. It returns early while the
     * action_openRight view does not exist yet, and it sets item 2 on StoreActivity and item 0
     * elsewhere.
     */
    public void updateIconShoppingList(Menu menu)
    {
        try
        {
            if (menu != null)
            {
                int NotificationNo = getShoppingListCount();
                if (NotificationNo >= 0)
                {
                    ActionMenuItemView shoppListMenu = (ActionMenuItemView) findViewById(R.id.action_openRight);
                    if(shoppListMenu == null)
                    {
                        return;
                    }

                    // The count is drawn into a bitmap sized for the device resolution and
                    // density, then wrapped as a drawable for the menu item.
                    Bitmap bitmap = DrawingShoppingLIcon.getInstance(getApplication(), this).editIcon("" + NotificationNo, Helper.getDeviceResolution(this), Helper.getDensity(this));
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    if (ActivityName.equals("StoreActivity"))
                    {
                        menu.getItem(2).setIcon(bitmapDrawable);
                    }
                    else
                    {
                        menu.getItem(0).setIcon(bitmapDrawable);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("ShoppingL/updateIconShL", ex.getMessage());
            errorLogging(ex, "ShoppingList/updateIconShoppingList");
        }
    }

    /**
     * Returns true when any listed child's name equals the promotion's PFN in any store group, so
     * the same name from another store counts as already listed.
     */
    private boolean checkExistPromotion(ResponsAllClass responsObj)
    {
        Boolean result = false;
        try
        {
            for (GroupInfo groupInfo : deptList)
            {
                ArrayList<ChildInfo> listChildren = groupInfo.getProductList();
                for (int i = 0; i < listChildren.size(); i++)
                {
                    ChildInfo childInfo = listChildren.get(i);
                    if (responsObj.PFN.equals(childInfo.getProductName()))
                    {
                        result = true;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/checkExistPromotion");
        }

        return result;
    }

    /**
     * Sets the check flag on every child with this entry id, across all groups.
     */
    private void setCheckUncheckOnDataList(final int ListEntryId, boolean isCheck)
    {
        try
        {
            for (int i = 0; i < deptList.size(); i++)
            {
                ArrayList<ChildInfo> productList = deptList.get(i).getProductList();
                for (int j = 0; j < productList.size(); j++)
                {
                    if (productList.get(j).getEntrylistId() == ListEntryId)
                    {
                        productList.get(j).setIsEntryChecked(isCheck);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("deleteProduct/deptList", ex.getMessage());
            errorLogging(ex, "ShoppingList/setCheckUncheckOnDataList");
        }
    }

    /**
     * Expands every group the adapter reports; before an adapter exists the call throws on the
     * null adapter and is only logged.
     */
    protected void expandAll()
    {
        try
        {
            int count = mShoppListAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mShoppListSimpleExpandableListView.expandGroup(i);
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/expandAll");
        }
    }

    /**
     * Collapses every group; like expandAll it needs an adapter and only logs the failure
     * otherwise.
     */
    protected void collapseAll()
    {
        try
        {
            int count = mShoppListAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mShoppListSimpleExpandableListView.collapseGroup(i);
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex,"ShoppingList/collapseAll");
        }
    }

    /**
     * runOnUiThread runs the body at once when already on the UI thread and posts it otherwise.
     * With an adapter it notifies and re-expands; without one it tries to create it, which needs a
     * non-empty deptList.
     */
    protected void refreshShoppingList()
    {
        try
        {
            ShoppingList.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mShoppListAdapter != null)
                    {
                        mShoppListAdapter.notifyDataSetChanged();
                        expandAll();
                    }
                    else if(mShoppListAdapter == null)
                    {
                        initShoppListForFirstTime();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.e("ShopList/updateShop()", ex.getMessage());
            errorLogging(ex, "ShoppingList/refreshShoppingList");
        }
    }

    /**
     * Serializes the whole ShoppingData to JSON and saves it as mFileNameAllData; a failed save
     * shows a toast and returns false.
     */
    protected boolean SaveShoppingListAllDataLocal(ShoppingData shoppingData)
    {
        boolean save = false;

        try
        {
            GsonRequest<ShoppingData> mRequest = new GsonRequest<ShoppingData>(this);
            String rMendpoint = mRequest.GetGsonRequest(shoppingData);
            save = SaveDataExtern.GetInstance(this).Save(rMendpoint, mFileNameAllData, mDirName);

            if (!save)
            {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.shopp_list_save_data_local), Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/SaveShoppingListDataLocal");
        }

        return save;
    }

    /**
     * Serializes the grouped deptList to JSON under mFileName; iniShoppingList reads it back only
     * when deptList is null.
     */
    protected boolean SaveShoppingListDataLocal(ArrayList<GroupInfo> shoppingList)
    {
        boolean save = false;

        try
        {
            GsonRequest<ArrayList<GroupInfo>> mRequest = new GsonRequest<ArrayList<GroupInfo>>(this);
            String rMendpoint = mRequest.GetGsonRequest(shoppingList);
            save = SaveDataExtern.GetInstance(this).Save(rMendpoint, mFileName, mDirName);

            if (!save)
            {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.shopp_list_save_data_local), Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/SaveShoppingListDataLocal");
        }

        return save;
    }

    /**
     * Orders groups with String.compareTo, which is case-sensitive: capitals sort before
     * lowercase, so "Zeta" comes before "alpha", and the COSTUMER_HEADER_NAME group follows
     * capitalized names. A null store name throws and is logged.
     */
    protected void sortArrayList(ArrayList<GroupInfo> deptList2)
    {
        try
        {
            Collections.sort(deptList2, new Comparator<GroupInfo>()
            {
                @Override
                public int compare(final GroupInfo object1, final GroupInfo object2)
                {
                    return object1.getStoreName().compareTo(object2.getStoreName());
                }
            });
        }
        catch (Exception ex)
        {
            errorLogging(ex, "ShoppingList/sortArrayList");
        }
    }

    /**
     * Orders entries by raw Reseller; unlike sortArrayList it has no catch, so a null Reseller
     * throws to the caller.
     */
    protected void sortShoppinglist(ArrayList<ShoppingObj> shoppingList)
    {
        Collections.sort(shoppingList, new Comparator<ShoppingObj>()
        {
            @Override
            public int compare(final ShoppingObj object1, final ShoppingObj object2)
            {
                return object1.Reseller.compareTo(object2.Reseller);
            }
        });
    }

    /**
     * Fills the savings and total fields from the loaded data: savings from MyChart.Saving and the
     * total computed by Helper over all entries. A null MyChart throws and is logged after the
     * progress bar has already been hidden.
     */
    protected void setSavingAndTotalPrice(ShoppingData shoppingData)
    {
        try
        {
            if (progressBarErsparnis == null)
            {
                progressBarErsparnis = (ProgressBar) findViewById(R.id.pBarersparnis);
            }
            progressBarErsparnis.setVisibility(View.GONE);
            TextView txt1 = (TextView) findViewById(R.id.EinkaufLErsparnis);
            TextView txt2 = (TextView) findViewById(R.id.EinkaufLGesammt);
            txt1.setText(getResources().getString(R.string.shoppinglist_ersparnis) + ": " + Helper.PriceFormat(shoppingData.MyChart.Saving));
            txt2.setText(getResources().getString(R.string.shoppinglist_gesamt_betrag) + ": " + Helper.CalculateShoppingLSume(shoppingData.ShoppingList));
        }
        catch (Exception ex)
        {
            errorLogging(ex, "ShoppingList/setSavingAndTotalPrice");
        }
    }

    /**
     * Counts the children across all groups, which equals the sum of the product list sizes.
     */
    private int getShoppingListCount()
    {
        int Count = 0;
        try
        {
            for (int i = 0; i < deptList.size(); i++)
            {
                ArrayList<ChildInfo> productList = deptList.get(i).getProductList();
                for (int j = 0; j < productList.size(); j++)
                {
                    Count++;
                }
            }
        }
        catch(Exception ex)
        {
            errorLogging(ex, "ShoppingList/getShoppingListCount");
        }

        return Count;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Pending requests are cancelled before the parent's teardown runs.
     */
    @Override
    public void onDestroy()
    {
        cancelDownloadApiData();
        super.onDestroy();
    }

    /**
     * Cancels each kept task. Each field holds only its latest request, so an earlier request of
     * the same kind is not reached, and the shared optimizer field covers whichever of
     * shoppingOptimizerOnServer or getStoresFromServer ran last.
     */
    public void cancelDownloadApiData()
    {
        if (mHttpsServiceShoppingL != null)
        {
            mHttpsServiceShoppingL.cancel(true);
        }
        if(mHttpsServiceAddToShoppingL != null)
        {
            mHttpsServiceAddToShoppingL.cancel(true);
        }
        if(mHttpsServiceHowMany != null)
        {
            mHttpsServiceHowMany.cancel(true);
        }
        if(mHttpsServiceAddUserProdToShoppingL != null)
        {
            mHttpsServiceAddUserProdToShoppingL.cancel(true);
        }
        if(mHttpsServiceDeleteEntrys != null)
        {
            mHttpsServiceDeleteEntrys.cancel(true);
        }
        if(mHttpsServiceDeleteAllEntrys != null)
        {
            mHttpsServiceDeleteAllEntrys.cancel(true);
        }
        if(mHttpsServiceDeleteAllselectedEntrys != null)
        {
            mHttpsServiceDeleteAllselectedEntrys.cancel(true);
        }

        if(mHttpsServiceCheck != null)
        {
            mHttpsServiceCheck.cancel(true);
        }

        if(mHttpsServiceOptimizer != null)
        {
            mHttpsServiceOptimizer.cancel(true);
        }
    }
}
