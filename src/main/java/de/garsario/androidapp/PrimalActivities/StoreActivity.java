/*
 * Shows one store, passed in as a serialized QuickStore, as a screen with a summary header and a
 * three-page ViewPager of media, products and product categories. onCreate loads the store into
 * mObj, then fills the header in setStoreInfo and builds the pager fragments in InitializeUI; both
 * read mObj, so it must be loaded first. The public reload methods switch to the products page and
 * refresh it through the held ProductsStoreFragment. userStoreMissingInfo asks for confirmation
 * and then posts a notice about the store to the API through setApiStoreInfo, whose outstanding
 * request can be cancelled. While alive, the activity registers itself in a static GalleryHelper
 * slot, which onDestroy clears.
 */
package de.garsario.androidapp.PrimalActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.Fragments.Store.MediaStoreFragment;
import de.garsario.androidapp.Fragments.Store.ProdCategStoreFragment;
import de.garsario.androidapp.Fragments.Store.ProductsStoreFragment;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.R;
import de.garsario.androidapp.ViewPagers.StoreViewPagerAdapter;

public class StoreActivity extends BaseActivity implements DownloadCallback, IReloadActivityData {

    /**
     * Callback and service of the most recent notice request, kept so cancelDownloadApiData can
     * cancel that request before a new one starts.
     */
    private DownloadCallback mCallbackCheck;
    private HttpsService mHttpsServiceCheck;
    /**
     * Argument keys under which InitializeUI hands the store data to each of the three pager
     * fragments.
     */
    private static final String STORE_KEY = "StoreIdKey";
    private static final String OBJ_KEY = "ObjectKey";
    private static final String URL_KEY = "UrlKey";
    private static final String FLAG = "mFlag";
    private static final String STATE_RESELlER_NAME = "mResellerName";
    private static final String STATE_RESELlER_Filter = "mResellerFilter";
    private boolean mDownloading = false;
    /**
     * Target of reloadPicksData and reloadFavoritsData; set in InitializeUI, either to a new
     * instance or to one already held by the fragment manager.
     */
    private ProductsStoreFragment mProductsStoreFragment = null;
    /**
     * Kept as a field so the asynchronous server callback in userStoreMissingInfo can close the
     * dialog after the request returns.
     */
    private Dialog mDialog = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // With no saved state, the intent extras become the bundle, or an empty one if the
            // intent has no extras.
            if (savedInstanceState == null) savedInstanceState = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // The layout id is put into the bundle before super.onCreate, so the base class
            // receives it along with the rest of the state.
            savedInstanceState.putInt("myActivitiID", R.layout.activity_store);
            super.onCreate(savedInstanceState);
            ActivityName = "StoreActivity";

            if (savedInstanceState != null) {
                getDataFromBundle(savedInstanceState);
            }

            RelativeLayout container = (RelativeLayout) findViewById(R.id.StoreContainerId);
            LayoutInflater vi = getLayoutInflater();
            View v = vi.inflate(R.layout.content_app_store_v2, null, false);
            container.addView(v);
            getDataFromBundle();
            // Registers only when the slot is empty; onDestroy sets it back to null.
            if (GalleryHelper.mShoppingListActivity == null)
                GalleryHelper.mShoppingListActivity = this;

            InitializeUI(savedInstanceState);
            setStoreInfo();

            reloadThisActivity();
        } catch (Exception exc) {
            errorLogging(exc, "StoreActivity/onCreate");
        }
    }

    public void reloadPicksData(boolean primaPricks, String query) {
        // Index 1 is the products page, because InitializeUI adds media, products and categories
        // in that order.
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        }
        mProductsStoreFragment.reloadFragmentData(primaPricks, query);
    }

    public void reloadFavoritsData(boolean isFavorit, String query) {
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        }
        mProductsStoreFragment.reloadFavoritsData(isFavorit, query);
    }

    public void userStoreMissingInfo(String store) {
        try {
            // Builds the line shown in the dialog and sent as the notice body. For example, name
            // "A", street "B 1", zip "123" and city "C" give "A  B 1, 123 C".
            final String mFilialeInfo = mObj.ResN + "  " + mObj.Str + ", " + mObj.Zip + " " + mObj.City;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.store_filiale_melden_info));
            alertDialogBuilder
                    .setMessage(mFilialeInfo)
                    .setPositiveButton(getString(R.string.ja),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String subject = "Große Android App, Schließung " + mObj.ResN + ", " + mObj.City;
                                    // On a server reply, the dialog is closed through mDialog. If
                                    // the reply fails to parse, the callback is never invoked and
                                    // the dialog stays open.
                                    setApiStoreInfo(subject, mFilialeInfo, new ICallBackAll<Boolean>() {
                                        @Override
                                        public void callback(Boolean val) {
                                            mDialog.cancel();
                                        }
                                    });
                                }
                            }
                    );
            alertDialogBuilder.setNegativeButton(getString(R.string.nein), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            mDialog = alertDialogBuilder.create();
            mDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
            mDialog.show();
        } catch (Exception exc) {
            Helper.errorLogging(exc, "StoreActivity/userStoreMissingInfo", this);
        }
    }

    private void setApiStoreInfo(String subject, String content, final ICallBackAll<Boolean> callback) {
        try {
            // With empty content, no request is sent and the callback receives false at once. The
            // body built in userStoreMissingInfo always contains separator characters, so that
            // caller never reaches this branch.
            if (!content.equals("")) {
                HttpsServiceParameter.activity = this;
                HttpsServiceParameter parameter = new HttpsServiceParameter();
                parameter.PostRequestMethod = true;
                parameter.Url = AppObject.MAIN_API_URL() + "GeneralNotice";

                parameter.ParameterList.put("subject", subject);
                parameter.ParameterList.put("content", content);
                parameter.ParameterList.put("to", "");
                // Identifies the sender by the stored email and device UUID, both taken from
                // AppObject for this context.
                parameter.ParameterList.put("userAdress", "keine / {Email:" + AppObject.Instance().getEmail(this) + "/  UUID:" + AppObject.Instance().getUUID(this) + " }");

                Log.e("searchStoreOnServ/path:", Helper.getPath(parameter));
                // Cancels any earlier request first, so at most one notice request is tracked in
                // mHttpsServiceCheck.
                cancelDownloadApiData();
                mCallbackCheck = new DownloadCallback<String>() {

                    @Override
                    public void updateFromDownload(String result) {
                        try {
                            // The response body is expected to be a JSON boolean, which is passed
                            // on unchanged to the caller's callback.
                            Boolean res = new GsonRequest<Boolean>(StoreActivity.this).getGson().fromJson(result, Boolean.class);
                            callback.callback(res);
                        } catch (Exception exc) {
                            Log.e("StoreActivity", "setApiStoreInfo: " + exc.getMessage());
                        }
                    }

                    @Override
                    public NetworkInfo getActiveNetworkInfo() {
                        ConnectivityManager connectivityManager =
                                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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
                mHttpsServiceCheck = new HttpsService(this, mCallbackCheck, true);
                mHttpsServiceCheck.execute(parameter);
            } else {
                callback.callback(false);
            }
        } catch (Exception exc) {
            Helper.errorLogging(exc, "StoreActivity/searchStoreOnServer", this);
        }
    }



    @Override
    public void cancelDownloadApiData() {
        // Does nothing if no request has been started yet. Otherwise it asks the last started
        // service to cancel, with interruption allowed.
        if (mHttpsServiceCheck != null) {
            mHttpsServiceCheck.cancel(true);
        }
    }

    public void reloadThisActivity() {
        super.reloadThisActivity(this);

    }

    private void setStoreInfo() {
        try {
            // With no store loaded, the header keeps its layout defaults and the title is not set.
            if (mObj != null) {
                getSupportActionBar().setTitle(mObj.ResN);
                StoreActivity.this.ResellerGroupId = mObj.ResGId;
                TextView adresse = (TextView) findViewById(R.id.store_adresse);
                TextView stadt = (TextView) findViewById(R.id.store_stadt);
                TextView picks = (TextView) findViewById(R.id.store_picks);
                TextView angebote = (TextView) findViewById(R.id.store_angebote);

                String straße = mObj.Str;
                // Streets longer than 22 characters are cut to 20 characters plus "...". A
                // 25-character street therefore shows as 23 characters, while a 22-character one
                // shows in full.
                adresse.setText(mObj.Str.length() > 22 ? mObj.Str.substring(0, 20) + "..." : straße);
                stadt.setText("");
                // The parentheses make the three counts add as numbers before the empty string
                // turns the result into text. For example, 2, 3 and 4 show as "9", not "234".
                picks.setText("" + (mObj.GSC + mObj.SSC + mObj.BSC));
                angebote.setText("" + mObj.PrC + " " + getResources().getString(R.string.page_products));
                // The favourite icon is only changed when the store is a favourite. Otherwise the
                // icon's current state is left as it is.
                if (mObj.IsSFav != false) {
                    changeStoreFavoritsIcon(mObj.IsSFav);
                }
            }
        } catch (Exception exc) {
            errorLogging(exc, "StoreActivity/setStoreInfo");
        }
    }


    private void getDataFromBundle() {
        try {
            // Overwrites whatever the saved-state bundle provided. If the intent has no such
            // extra, mObj becomes null.
            mObj = (QuickStore) getIntent().getSerializableExtra("quick_store_obj");

        } catch (Exception exc) {
            Log.e("StoreActivity", "getDataFromBundle()==>> " + exc.getMessage());
            errorLogging(exc, "StoreActivity/getDataFromBundle");
        }
    }

    private void getDataFromBundle(Bundle savedInstanceState) {
        try {
            mObj = (QuickStore) savedInstanceState.getSerializable("quick_store_obj");
        } catch (Exception exc) {
            Log.e("StoreActivity", "getDataFromBundle()==>> " + exc.getMessage());
            errorLogging(exc, "StoreActivity/getDataFromBundle");
        }
    }


    private void InitializeUI(Bundle savedInstanceState) {
        try {
            viewPager = (ViewPager) findViewById(R.id.pager);

            // Fragments are created only when no adapter exists yet. All three share the same
            // arguments bundle, which holds the store id, the whole store object, an empty URL,
            // the reseller name and the icon name as filter.
            if (adapter_store == null) {
                adapter_store = new StoreViewPagerAdapter(this.getSupportFragmentManager(), mObj.StId, mObj.IcName);

                Bundle arguments = new Bundle();
                arguments.putInt(STORE_KEY, mObj.StId);
                arguments.putSerializable(OBJ_KEY, mObj);
                arguments.putString(URL_KEY, "");
                arguments.putString(STATE_RESELlER_NAME, mObj.ResN);
                arguments.putString(STATE_RESELlER_Filter, mObj.IcName);

                Fragment mediaStoreFragment = new MediaStoreFragment();
                mediaStoreFragment.setArguments(arguments);

                mProductsStoreFragment = new ProductsStoreFragment();
                mProductsStoreFragment.setArguments(arguments);

                Fragment prodCatStoreFragment = new ProdCategStoreFragment();
                prodCatStoreFragment.setArguments(arguments);

                adapter_store.addFragment(mediaStoreFragment, getString(R.string.frag_store_media));
                adapter_store.addFragment(mProductsStoreFragment, getString(R.string.frag_store_products));
                adapter_store.addFragment(prodCatStoreFragment, getString(R.string.frag_store_prod_categ));
            }

            // If the fragment manager already holds a ProductsStoreFragment, the field is pointed
            // at that instance, so the reload methods reach the attached fragment rather than a
            // newly built one. With several matches, the last one wins.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof ProductsStoreFragment) {
                    mProductsStoreFragment = (ProductsStoreFragment) restored;
                }
            }

            viewPager.setAdapter(adapter_store);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            iniShoppingList();
        } catch (Exception exc) {
            // Any failure here, including a null mObj, is shown to the user as a toast and logged;
            // the activity stays open.
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(exc, "StoreActivity/InitializeUI");
        }
    }


    @Override
    public NetworkInfo getActiveNetworkInfo() {
        // Returns null when Android reports no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo;

    }


    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {

    }

    @Override
    public void updateFromDownload(Object result) {

    }


    @Override
    public void finishDownloading() {
        mDownloading = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both static GalleryHelper references, so no activity is kept there after
        // destruction.
        GalleryHelper.mShoppingListActivity = null;
        GalleryHelper.mAppDashboard = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // The lists are emptied before iniShoppingList runs again, so it starts from empty
            // lists when the activity comes back to the foreground.
            store.clear();
            deptList.clear();
            iniShoppingList();
        } catch (Exception exc) {
            Toast.makeText(this, "StoreActivity/onRestart/Error:" + exc.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(exc, "StoreActivity/onRestart");
        }
    }

    @Override
    public void reloadData() {

    }
}
