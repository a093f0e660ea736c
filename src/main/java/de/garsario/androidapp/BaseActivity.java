/*
 * Base screen for the app's activities. onCreate wires the toolbar, a speed-dial button and both
 * navigation drawers. Speed-dial and menu actions act on state that subclasses fill in (store,
 * product, view pager) or on the activity the App reports as active. Shopping-list changes
 * inherited from ShoppingList are followed by a refresh of the options-menu icon, which needs the
 * menu captured in onCreateOptionsMenu. Error handling writes a stack trace to external storage,
 * opens the dashboard and can end the whole process. The findViewById calls in onCreate need a
 * content view in place; it is set here only when the saved state holds "myActivitiID".
 */
package de.garsario.androidapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import de.garsario.androidapp.DialogViews.ChangeLocationDialog;
import de.garsario.androidapp.DialogViews.LogInDialog;
import de.garsario.androidapp.DialogViews.ProductFilterDialog;
import de.garsario.androidapp.DialogViews.StoreSortDialog;
import de.garsario.androidapp.DialogViews.UserStoreFilterDialog;
import de.garsario.androidapp.Error.ExceptionReporting;
import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Fragments.CouponsFragment;
import de.garsario.androidapp.Fragments.ExtraProdFragment;
import de.garsario.androidapp.Fragments.MediaFragment;
import de.garsario.androidapp.Fragments.ProductsFragment;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.ChildInfo;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Intro.WelcomeActivity;
import de.garsario.androidapp.Maps.MapStoreActivity;
import de.garsario.androidapp.Maps.MapsActivity;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.Filter.ProductFilter;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.Product.ProductView;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.Model.TopFilterClass;
import de.garsario.androidapp.Model.UserLocation;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.PrimalActivities.ProductGroupsActivity;
import de.garsario.androidapp.PrimalActivities.PromotionActivity;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.PrimalActivities.StoresActivity;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.SaveData.SaveDataExtern;
import de.garsario.androidapp.SecundaryActivities.AGBActivity;
import de.garsario.androidapp.SecundaryActivities.HaefigeFragenActivity;
import de.garsario.androidapp.SecundaryActivities.SearchActivity;
import de.garsario.androidapp.ViewPagers.DashboardViewPagerAdapter;
import de.garsario.androidapp.ViewPagers.FavoritsViewPagerAdapter;
import de.garsario.androidapp.ViewPagers.ProductViewPagerAdapter;
import de.garsario.androidapp.ViewPagers.StoreViewPagerAdapter;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Extends ShoppingList, so the fields used here without a declaration (ActivityName, drawer, menu,
 * error, mEmailParameter and others) and errorLogging come from that parent.
 */
public class BaseActivity extends ShoppingList {

    /**
     * Holds the dashboard page found in the filter callback. Its runtime type decides which reload
     * runs after a new filter is picked.
     */
    protected Fragment visibleFragment = null;
    /**
     * Only viewPager and adapter are read in this class, by the AppDashboard filter callback,
     * which asks the adapter for the fragment at the pager's current position.
     */
    protected ViewPager viewPager;
    protected DashboardViewPagerAdapter adapter = null;
    protected StoreViewPagerAdapter adapter_store = null;
    protected ProductViewPagerAdapter adapter_product = null;
    protected FavoritsViewPagerAdapter adapter_favorits = null;
    /**
     * Store shown by a store screen. The speed-dial pick, favourite and missing-store actions read
     * its IcName, and the toolbar favourite action reads and flips its IsSFav.
     */
    protected QuickStore mObj = null;
    /**
     * Supplies the ProductID sent when a product favourite is added or removed.
     */
    protected FavoriteProduct favProdObj = null;
    /**
     * Its IsFavorite flag decides whether setProductToFavorit adds or removes the favourite, and
     * it is flipped after a successful call.
     */
    protected ProductView mProductView = null;
    /**
     * Activity recreated after a product favourite changes, so its views are rebuilt from the new
     * state.
     */
    protected Activity mProductActivity = null;
    /**
     * Sent to the store map as the "ResellerGroupIdValue" extra; stays -1 unless a subclass sets
     * it.
     */
    protected int ResellerGroupId = -1;

    /**
     * Toggle for the picks filter, flipped on every tap of the pick item: the first tap sends
     * true, the second false. The value lives on this activity instance only.
     */
    private Boolean filterStorePicks = false;
    /**
     * Same toggle pattern as filterStorePicks, for the store favourites filter.
     */
    private Boolean filterStoreFavoriten = false;
    protected NavigationView leftNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup up to the drawer toggle shares one try. A failure logs and skips the rest of
        // this block, while the drawer listeners set up after it still run.
        try {
            super.onCreate(savedInstanceState);

            // Stores this activity in the inherited mBaseActivity field.
            mBaseActivity = this;

            ExceptionReporting.registerExceptionReporter(this);
            // Restores a layout resource id saved under "myActivitiID"; without that key no
            // content view is set at this point.
            if (savedInstanceState != null && savedInstanceState.containsKey("myActivitiID")) {
                setContentView(savedInstanceState.getInt("myActivitiID"));
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            FabSpeedDial fabSpeedDial = (FabSpeedDial) findViewById(R.id.fabDashboard);
            // Speed-dial items are matched by comparing their titles with string resources, not by
            // item id. The menu titles and these strings must therefore stay identical. The checks
            // are separate ifs, so every branch is tested for each tap.
            if (fabSpeedDial != null) fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {

                    if (menuItem.getTitle().equals(getResources().getText(R.string.suche))) {
                        Intent myIntent = new Intent(BaseActivity.this, SearchActivity.class);
                        startActivity(myIntent);
                    }

                    // The filter item acts differently per screen, chosen by ActivityName; screens
                    // other than PromotionActivity and AppDashboard get no action.
                    if (menuItem.getTitle().equals(getResources().getText(R.string.filter))) {

                        // Promotions: the chosen ProductFilter is serialised to JSON and saved
                        // under PRODUCT_FILTER before it is applied. The stored copy is kept even
                        // if applying it to the active activity then fails.
                        if (ActivityName.equals("PromotionActivity")) {
                            ProductFilterDialog dialog = new ProductFilterDialog(BaseActivity.this);
                            // Colour 0 makes the dialog window background fully transparent, so
                            // only the dialog's own layout shows; the style adds the shared
                            // enter/exit animation.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                            dialog.show(new ICallBackAll<ProductFilter>() {
                                @Override
                                public void callback(ProductFilter returnValue) {
                                    try {
                                        GsonRequest gsonRequest = new GsonRequest(BaseActivity.this);
                                        String strJson = gsonRequest.GetGsonRequest(returnValue);
                                        SaveData saveData = SaveData.GetInstance(getApplicationContext());
                                        saveData.Save(ProductFilterDialog.PRODUCT_FILTER, strJson);

                                        App app = (App) getApplicationContext();
                                        // The activity to update comes from the App's
                                        // active-activity reference, not from this instance.
                                        PromotionActivity activity = (PromotionActivity) app.getActiveActivity();

                                        if (activity instanceof PromotionActivity) {
                                            activity.setFilterData(returnValue);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(BaseActivity.this, "BaseActivity/Filter PromotionActivity: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        errorLogging(e, "BaseActivity/onCreate1/Filter");
                                    }
                                }
                            });
                        }

                        if (ActivityName.equals("AppDashboard")) {
                            // The dialog is kept in the inherited FilterDialog field rather than a
                            // local variable.
                            FilterDialog = new UserStoreFilterDialog(getApplicationContext(), BaseActivity.this);
                            FilterDialog.show(new ICallBackAll<TopFilterClass>() {
                                @Override
                                public void callback(TopFilterClass _topFilterClass) {
                                    try {
                                        int position = viewPager.getCurrentItem();
                                        // instantiateItem returns the fragment the adapter holds
                                        // for the current page, so the filter reaches the page the
                                        // user is looking at.
                                        visibleFragment = (Fragment) adapter.instantiateItem(viewPager, position); // aktuellen fragment

                                        // Clears the static mTopFilterClass on the coupon,
                                        // extra-product and media fragments before any of them
                                        // reloads. Only the products fragment receives the new
                                        // filter, passed directly to GetApiData.
                                        CouponsFragment.mTopFilterClass = null;
                                        ExtraProdFragment.mTopFilterClass = null;
                                        MediaFragment.mTopFilterClass = null;

                                    } catch (Exception e) {
                                        Toast.makeText(BaseActivity.this, "BaseActivity/Filter AppDashboard: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        errorLogging(e, "BaseActivity/onCreate1/Filter TopSeite");
                                    }
                                    // These checks sit outside the try, so after an exception
                                    // above they run on whatever fragment visibleFragment held
                                    // before.
                                    if (visibleFragment != null && visibleFragment instanceof ProductsFragment) {
                                        ((ProductsFragment) visibleFragment).GetApiData(_topFilterClass, 1);
                                    }

                                    if (visibleFragment != null && visibleFragment instanceof CouponsFragment) {
                                        ((CouponsFragment) visibleFragment).reloadFragment();
                                    }

                                    if (visibleFragment != null && visibleFragment instanceof ExtraProdFragment) {
                                        ((ExtraProdFragment) visibleFragment).reloadFragment();
                                    }

                                    if (visibleFragment != null && visibleFragment instanceof MediaFragment) {
                                        ((MediaFragment) visibleFragment).reloadFragment();
                                    }
                                }
                            });

                        }

                        if (ActivityName.equals("StoreActivity")) {
                        }

                    }


                    // Sort choice is handed to the active activity when it is a StoresActivity.
                    if (menuItem.getTitle().equals(getResources().getText(R.string.menu_text_sort))) {
                        StoreSortDialog dialog = new StoreSortDialog(BaseActivity.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                        dialog.show(new ICallBackAll<AppEnum.StoreSortSetting>() {
                            @Override
                            public void callback(AppEnum.StoreSortSetting returnValue) {
                                try {
                                    App app = (App) getApplicationContext();

                                    StoresActivity activity = (StoresActivity) app.getActiveActivity();

                                    if (activity instanceof StoresActivity) {
                                        activity.setFilterData(returnValue);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(BaseActivity.this, "BaseActivity/Filter PromotionActivity: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    errorLogging(e, "BaseActivity/onCreate1/Sort StoreActivity");
                                }
                            }
                        });
                    }

                    if (menuItem.getTitle().equals(getResources().getText(R.string.menu_text_pick))) {
                        try {
                            App app = (App) getApplicationContext();
                            // The toggle is flipped before the active activity is checked, so it
                            // changes even when no StoreActivity receives it. An exception here
                            // (for example mObj still null) is caught, shown as a toast and
                            // logged.
                            filterStorePicks = !filterStorePicks;
                            StoreActivity activity = (StoreActivity) app.getActiveActivity();
                            if (activity instanceof StoreActivity) {
                                activity.reloadPicksData(filterStorePicks, mObj.IcName);
                            }
                        } catch (Exception e) {
                            Toast.makeText(BaseActivity.this, "BaseActivity/Filter Store Picks: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            errorLogging(e, "BaseActivity/onCreate1/Store Picks");
                        }
                    }
                    if (menuItem.getTitle().equals(getResources().getText(R.string.sort_favoriten))) {
                        try {
                            App app = (App) getApplicationContext();

                            // Flipped first, as with picks; the new value and the store's IcName
                            // go to reloadFavoritsData.
                            filterStoreFavoriten = !filterStoreFavoriten;
                            StoreActivity activity = (StoreActivity) app.getActiveActivity();

                            if (activity instanceof StoreActivity) {
                                activity.reloadFavoritsData(filterStoreFavoriten, mObj.IcName);
                            }
                        } catch (Exception e) {
                            Toast.makeText(BaseActivity.this, "BaseActivity/Filter Favoriten: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            errorLogging(e, "BaseActivity/onCreate1/Store Favoriten");
                        }
                    }
                    // Passes the current store's IcName to the active StoreActivity's report of a
                    // missing store.
                    if (menuItem.getTitle().equals(getResources().getText(R.string.store_filiale_melden))) {
                        try {
                            App app = (App) getApplicationContext();
                            StoreActivity activity = (StoreActivity) app.getActiveActivity();

                            if (activity instanceof StoreActivity) {
                                activity.userStoreMissingInfo(mObj.IcName);
                            }
                        } catch (Exception e) {
                            Toast.makeText(BaseActivity.this, "BaseActivity/Filter Filiale melden: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            errorLogging(e, "BaseActivity/onCreate1/Store Filiale melden");
                        }
                    }

                    // Adds or removes the current product as a favourite, depending on its present
                    // state.
                    if (menuItem.getTitle().equals(getResources().getText(R.string.menu_favorit))) {
                        setProductToFavorit();
                    }
                    // Opens the search screen in barcode mode through the "MODE_START" extra,
                    // while the plain search item above sends no extra.
                    if (menuItem.getTitle().equals(getResources().getText(R.string.barcode))) {

                        Intent myIntent = new Intent(BaseActivity.this, SearchActivity.class);
                        myIntent.putExtra("MODE_START", "Barcodes");
                        startActivity(myIntent);
                    }
                    // Returning false lets the speed dial carry on with its own handling after the
                    // action.
                    return false;
                }
            });

            // Layouts without the speed dial use the plain fab, whose click only shows a snackbar.
            if (fabSpeedDial == null) {
                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(view, "Error, no function available", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                });
            }

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's home button to the drawer, and syncState sets the
            // icon to match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

        } catch (Exception e) {
            errorLogging(e, "BaseActivity/onCreate1");
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }

        // inti Left Drawer Layout
        leftNavigationView = (NavigationView) findViewById(R.id.nav_left_view);
        // Set up outside the try above, so it runs even when the earlier setup failed. Every
        // branch closes the left drawer afterwards.
        leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                int id = item.getItemId();

                // The main screens are started with "isFirstStart" set to true; the FAQ, terms and
                // help screens below are started without it.
                if (id == R.id.nav_home) {
                    try {
                        Intent myIntent = new Intent(BaseActivity.this, AppDashboard.class);
                        myIntent.putExtra("isFirstStart", true);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_home");
                    }

                } else if (id == R.id.nav_angebote) {
                    try {
                        Intent myIntent = new Intent(getApplicationContext(), PromotionActivity.class);
                        myIntent.putExtra("isFirstStart", true);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_angebote");
                    }

                } else if (id == R.id.nav_maerkte) {
                    try {
                        Intent myIntent = new Intent(getApplicationContext(), StoresActivity.class);
                        myIntent.putExtra("isFirstStart", true);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_maerkte");
                    }
                } else if (id == R.id.nav_categories) {
                    try {
                        Intent myIntent = new Intent(getApplicationContext(), ProductGroupsActivity.class);
                        myIntent.putExtra("isFirstStart", true);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_categories");
                    }
                } else if (id == R.id.nav_karte) {
                    try {
                        Intent myIntent = new Intent(getApplicationContext(), MapsActivity.class);
                        myIntent.putExtra("isFirstStart", true);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_karte");
                    }
                } else if (id == R.id.nav_favoriten) {
                    try {
                        Intent myIntent = new Intent(getApplicationContext(), FavoritsActivity.class);
                        myIntent.putExtra("isFirstStart", true);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_favoriten");
                    }
                } else if (id == R.id.nav_fragen) {
                    try {
                        Intent myIntent = new Intent(getApplicationContext(), HaefigeFragenActivity.class);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_fragen");
                    }
                } else if (id == R.id.nav_nutzung) {
                    try {
                        Intent myIntent = new Intent(getApplicationContext(), AGBActivity.class);
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_nutzung");
                    }
                } else if (id == R.id.nav_hilfe) {
                    try {
                        // Help reopens the welcome screen with the "help" extra as the string
                        // "true", not a boolean.
                        Intent myIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
                        myIntent.putExtra("help", "true");
                        startActivity(myIntent);
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_nutzung");
                    }
                } else if (id == R.id.nav_einstellungen) {
                    try {
                        showSettingsDialog();
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation Einstellungen");
                    }
                } else if (id == R.id.nav_anmelden) {
                    try {
                        startRegistrierungsDialog();
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_anmelden_0");
                    }
                } else if (id == R.id.nav_beenden) {
                    try {
                        // If the close dialog cannot be shown, the process is ended directly
                        // instead.
                        dialogCloseApp();
                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation App Beenden");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }

                // Runs for every item, including ids that match no branch, and the true return
                // marks the item as handled.
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // nach drawer öffnung, aktualisisere ort-info
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Refreshes the location info only when the left drawer opens; the id check ignores the
        // right drawer, which shares this DrawerLayout.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    if (drawerView.getId() == R.id.nav_left_view) {
                        setLocationInfo();
                    }
                } catch (Exception e) {
                    errorLogging(e, "BaseActivity/onCreate/Ort-Info aktualisierung");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // init Right Drawer Layout
        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_right_view);
        // The right drawer is widened to the full screen width before its listener is set.
        setfullwidth(nvDrawer);
        nvDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                int id = item.getItemId();

                if (id == R.id.nav_settings) {
                    Toast.makeText(BaseActivity.this, "Right Drawer - Settings", Toast.LENGTH_SHORT).show();
                }
                else if (id == R.id.nav_logout) {
                    Toast.makeText(BaseActivity.this, "Right Drawer - Logout", Toast.LENGTH_SHORT).show();
                }
                else if (id == R.id.nav_help) {
                    Toast.makeText(BaseActivity.this, "Right Drawer - Help", Toast.LENGTH_SHORT).show();
                }
                else if (id == R.id.nav_about) {
                    Toast.makeText(BaseActivity.this, "Right Drawer - About", Toast.LENGTH_SHORT).show();
                }
                // Closes the END (right) drawer, while the left drawer's handler closes START.
                drawer.closeDrawer(GravityCompat.END);
                return true;

            }
        });
    }

    /**
     * A null email is replaced by "" before the dialog is built. In the callback the email is
     * cleared and the dialog dismissed, and a login error toast appears when login failed. In both
     * cases StartAppActivity is then launched and finishThisApp ends the process.
     */
    public void startRegistrierungsDialog() {
        try {
            if (mEmailParameter == null) mEmailParameter = "";
            LogInDialog mLogInDialog = new LogInDialog(this, mEmailParameter);
            mLogInDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mLogInDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
            mLogInDialog.show(new ICallBackAll<Boolean>() {
                @Override
                public void callback(Boolean isLogIn) {
                    try {
                        mEmailParameter = "";
                        mLogInDialog.dismiss();
                        if (!isLogIn) {
                            Toast.makeText(BaseActivity.this, getResources().getString(R.string.app_login_error), Toast.LENGTH_SHORT).show();
                        }

                        try {
                            Intent myIntent = new Intent(BaseActivity.this, StartAppActivity.class);
                            startActivity(myIntent);
                            finishThisApp();
                        } catch (Exception e) {
                            Log.e("BaseActivity", "User Anmelden" + e.getMessage());
                            Toast.makeText(BaseActivity.this, getResources().getString(R.string.app_login_error), Toast.LENGTH_SHORT).show();
                            errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_anmelden_2");
                        }
                    } catch (Exception e) {
                        Toast.makeText(BaseActivity.this, "BaseActivity/Filter PromotionActivity: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        errorLogging(e, "BaseActivity/onCreate/Links Navigation nav_anmelden_3");
                    }
                }
            });
        } catch (Exception e) {
            errorLogging(e, "BaseActivity/startRegistrierungsDialog");
        }
    }

    /**
     * Sets the drawer width to the default display's width in pixels, so a 1080 px wide screen
     * gives a 1080 px drawer. The cast needs the view to be a direct child of a DrawerLayout.
     */
    private void setfullwidth(NavigationView _nvDrawer) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenwidth = displaymetrics.widthPixels;
            // get screen width
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) _nvDrawer.getLayoutParams();
            params.width = screenwidth;//set navigation view width as screen width
            _nvDrawer.setLayoutParams(params);
        } catch (Exception e) {
            errorLogging(e, "BaseActivity/setfullwidth");
        }
    }

    private String getAuflosung() {
        String Resolution = "";
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int height = size.y;

            if (height >= 2020 && width >= 1080)
                Resolution = "XXHDPI";
            if (height >= 2094 && width >= 1080)
                Resolution = "FHD+";
            if (height >= 2960 && width >= 1140)
                Resolution = "FHD++";
        } catch (Exception e) {
            errorLogging(e, "BaseActivity/getAuflosung");
        }
        return Resolution;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        // Each return to the screen clears the left menu's checked items and reports a screen
        // view.
        super.onResume();

        remainsSelectedItem();

        // An empty ActivityName reports the full class name. AppDashboard, StoreActivity,
        // FavoritsActivity and ProductActivity report nothing here. Any other name is reported as
        // is, so "StoresActivity" gives Screen(app, "StoresActivity", "StoresActivity").
        if (ActivityName.equals("")) {
            PiwikClass.Screen(getApplication(), getClass().getName(), getClass().getName());
        } else {

            // these screens are not tracked here
            switch (ActivityName) {
                case "AppDashboard":
                    break;
                case "StoreActivity":
                    break;
                case "FavoritsActivity":
                    break;
                case "ProductActivity":
                    break;

                default:
                    PiwikClass.Screen(getApplication(), ActivityName, ActivityName);
                    break;
            }
        }
    }


    /**
     * Unchecks every left-drawer item, so no entry shows as selected when the user comes back to
     * this screen.
     */
    private void remainsSelectedItem() {
        try {
            for (int index = 0; index < leftNavigationView.getMenu().size(); index++) {
                leftNavigationView.getMenu().getItem(index).setChecked(false);
            }
        } catch (Exception e) {
            errorLogging(e, "BaseActivity/remainsSelectedItem");
        }
    }


//                                          BasisActivity - MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu in the inherited field; changeStoreFavoritsIcon and
        // updateIconShoppingList use it, so they need this method to have run first.
        this.menu = menu;
        //Ort Info im nav_header
        LinearLayout headerLinks = (LinearLayout) findViewById(R.id.navHeaderInfoLinks);
        if (headerLinks != null) {
            // onTouch fires for each motion event of a gesture (down, move, up), not once per tap.
            // It shows the progress bar and asks for the location, and returning false leaves the
            // event unconsumed.
            headerLinks.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    try {
                        pgsBar = (ProgressBar) findViewById(R.id.pBar);
                        pgsBar.setVisibility(View.VISIBLE);

                        BaseActivity.this.getLocation();

                    } catch (Exception e) {
                        errorLogging(e, "BaseActivity/onCreateOptionsMenu_1");
                    }

                    return false;
                }
            });
        }
        LinearLayout headerRechts = (LinearLayout) findViewById(R.id.navHeaderInfoRechts);
        if (headerRechts != null) {
            // The chosen location is applied to the app object, shown in the header and saved as
            // JSON under LOCATION_FILE. The drawer then closes and the callback registered through
            // reloadThisActivity reloads the screen. That callback must be registered before a
            // location is picked.
            headerRechts.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {

                        ChangeLocationDialog mChangeLocDialog = new ChangeLocationDialog(BaseActivity.this);
                        mChangeLocDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        mChangeLocDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                        mChangeLocDialog.show(new ICallBackAll<UserLocation>() {
                            @Override
                            public void callback(UserLocation locationData) {
                                try {
                                    setDataToAppObj(locationData);
                                    setLocationInfo();

                                    GsonRequest gsonRequest = new GsonRequest(BaseActivity.this);
                                    String strJson = gsonRequest.GetGsonRequest(locationData);
                                    SaveData saveData = SaveData.GetInstance(getApplicationContext());
                                    saveData.Save(MainActivity.LOCATION_FILE, strJson);

                                    closeDrawer();
                                    mIReloadActivityData.reloadData();
                                } catch (Exception e) {
                                    Toast.makeText(BaseActivity.this, "BaseActivity/Filter PromotionActivity: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    errorLogging(e, "BaseActivity/onCreateOptionsMenu_2");
                                }
                            }
                        });

                    } catch (Exception e) {
                        // A failure while building the dialog is only kept in the inherited error
                        // field, with no toast or log.
                        error = e.getMessage();
                    }

                    return false;
                }
            });
        }
        // Store screens get their own menu (main_store); all others use main.
        if (ActivityName.equals("StoreActivity"))
            getMenuInflater().inflate(R.menu.main_store, menu);
        else
            getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Registers the callback that the location dialog calls after a new location is saved.
     */
    protected void reloadThisActivity(IReloadActivityData mCallBack) {
        mIReloadActivityData = mCallBack;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        try {

            // Opens the right drawer and records an "Einkaufsliste"/"Open" event.
            if(id == R.id.action_openRight) {
                drawer.openDrawer(GravityCompat.END);
                PiwikClass.Event(getApplication(), "Einkaufsliste", "Open");
                return true;
            }

            if (id == R.id.action_store_favorit) {
                if (mObj != null) {
                    // IsSFav chooses delete or set. For a delete, a true result shows the plain
                    // icon; for a set, a true result shows the star. In both callbacks IsSFav is
                    // flipped whatever the result, so a delete reporting true turns IsSFav from
                    // true to false.
                    if (mObj.IsSFav) {
                        Favorit.getInstance().deleteStoreFavorit(BaseActivity.this, mObj, new ICallBackAll<Boolean>() {
                            @Override
                            public void callback(Boolean result) {
                                changeStoreFavoritsIcon(!result);
                                mObj.IsSFav = !mObj.IsSFav;
                            }
                        });

                    } else {
                        Favorit.getInstance().setStoreFavorit(BaseActivity.this, mObj, new ICallBackAll<Boolean>() {
                            @Override
                            public void callback(Boolean result) {
                                changeStoreFavoritsIcon(result);
                                mObj.IsSFav = !mObj.IsSFav;
                            }
                        });
                    }
                }
                return true;
            }

            // Opens the store map with this screen's ResellerGroupId.
            if (id == R.id.action_store_location) {
                try {
                    Intent myIntent = new Intent(getApplicationContext(), MapStoreActivity.class);
                    myIntent.putExtra("isFirstStart", true);
                    myIntent.putExtra("ResellerGroupIdValue", ResellerGroupId);
                    startActivity(myIntent);
                } catch (Exception e) {
                    errorLogging(e, "BaseActivity/onOptionsItemSelected/action_store_location");
                }

                return true;
            }
        } catch (Exception e) {
            errorLogging(e, "BaseActivity/onOptionsItemSelected");
        }
        // Ids not handled above, and the drawer toggle's home button, go to the parent.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only while the favourite action view is on screen, and sets the icon on menu item 0.
     * This relies on the store favourite being the first item of the store menu.
     */
    public void changeStoreFavoritsIcon(boolean value) {

        try {
            ActionMenuItemView view_store_favorits = (ActionMenuItemView) findViewById(R.id.action_store_favorit);
            if (view_store_favorits != null) {
                if (value) {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_blue));
                } else {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.menu_store_favorit));
                }
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "changeFavoritsIcon: " + e.getMessage());
            errorLogging(e, "BaseActivity/changeFavoritsIcon");
        }
    }

    public void setProductToFavorit() {

        try {
            // IsFavorite false adds the favourite, true removes it. Either call needs mProductView
            // and favProdObj set, and an exception is only logged.
            if (!mProductView.IsFavorite) {
                Favorit.getInstance().setFavorit(BaseActivity.this, favProdObj.ProductID, AppEnum.FavoritsEnum.Product, new ICallBackAll<Boolean>() {
                    @Override
                    public void callback(Boolean result) {
                        // Only on success: the local flag flips first, then the icon is drawn from
                        // the new flag and the product activity is recreated.
                        if (result) {
                            // UI Data
                            setProductFavoritData();
                            // UI Icon
                            setProductFavoritIcon(mProductView.IsFavorite);
                            // aktualisiere UI-View
                            mProductActivity.recreate();
                        }
                    }
                });
            } else {
                Favorit.getInstance().deleteFavorit(BaseActivity.this, favProdObj.ProductID, AppEnum.FavoritsEnum.Product, new ICallBackAll<Boolean>() {
                    @Override
                    public void callback(Boolean result) {
                        if (result) {
                            // UI Data
                            setProductFavoritData();
                            // UI Icon
                            setProductFavoritIcon(mProductView.IsFavorite);
                            // aktualisiere UI-View
                            mProductActivity.recreate();
                        }
                    }
                });

            }
        } catch (Exception e) {
            Log.e("mLLProdFav/onClick", e.getMessage());
        }
    }

    private void setProductFavoritData() {
        // Flips the cached flag rather than reloading it, so it stays in step with the server only
        // when the call before it succeeded.
        mProductView.IsFavorite = !mProductView.IsFavorite;
    }

    private void setProductFavoritIcon(boolean value) {
        // Blue star for a favourite, white star otherwise; nothing happens when the layout has no
        // btFavorit view.
        ImageView btFav = (ImageView) findViewById(R.id.btFavorit);
        if (btFav != null)
            if (value) btFav.setImageResource(R.drawable.star_blue);
            else
                btFav.setImageResource(R.drawable.star_white);
    }


//                                          MENU - SHOPPING LIST                                   //

    public void updateIconShoppingList() {
        // Passes the menu captured in onCreateOptionsMenu to the parent's icon update.
        super.updateIconShoppingList(menu);
    }

    @Override
    public void addPromotionToShoppingList(ResponsAllClass Obj) {
        // The list changes first so that the refreshed icon shows the list after the change.
        super.addPromotionToShoppingList(Obj);
        updateIconShoppingList();
    }

    @Override
    public void deletePromotionFromShoppingList(int index) {
        super.deletePromotionFromShoppingList(index);
        updateIconShoppingList();
    }

    /**
     * The ChildInfo overload goes to the parent's customer-entry delete, then refreshes the icon.
     */
    public void deletePromotionFromShoppingList(ChildInfo Obj) {
        super.deleteCustomerPromotionFromShoppingList(Obj);
        updateIconShoppingList();
    }

    @Override
    protected void iniShoppingList() {

        // A failed setup is kept in error, shown as a toast and logged instead of ending onCreate
        // of the caller.
        try {
            super.iniShoppingList();
        } catch (Exception e) {
            error = e.getMessage();
            Toast.makeText(BaseActivity.this, error, Toast.LENGTH_SHORT).show();
            errorLogging(e, "BaseActivity/iniShoppingList");
        }
    }

    @Override
    public void iniUserAddOnShoppLTextView() {
        super.iniUserAddOnShoppLTextView();
    }

    @Override
    public void addUserProduct(String sParameter) {
        // Adds the user's own entry, then refreshes the icon like the other list changes.
        super.addUserProduct(sParameter);
        updateIconShoppingList();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changing the menu, so the menu is shown as inflated.
        return true;
    }


//                                              ERROR


    public void myHandaling(Throwable e) {

        // Order matters: the report is written and the dashboard started before finishThisApp
        // finishes this activity and ends the process.
        isErrorRestartApp(e);
        finishThisApp();
    }


    public void isErrorRestartApp(Throwable mparameter) {

        try {
            // The stack trace is written to a string and prefixed with "Restart App at", the
            // current time and a line break. It is then saved through SaveForward with "Error",
            // "ErrorInfo" and ".txt".
            StringWriter errors = new StringWriter();
            mparameter.printStackTrace(new PrintWriter(errors));
            String sData = "Restart App at " + Calendar.getInstance().getTime() + " :" + "\n\r" + errors.toString();
            SaveDataExtern mSaveDataExtern= SaveDataExtern.GetInstance(this);
            mSaveDataExtern.SaveForward(sData, "Error", "ErrorInfo" , ".txt");

            // Reached only if saving worked; otherwise the catch shows a toast and the dashboard
            // is not started.
            Intent i = new Intent(this, AppDashboard.class);
            i.putExtra("isFirstStart", true);
            startActivity(i);

        } catch (Exception e) {
            error = e.getMessage();
            Toast.makeText(this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void finishThisApp() {

        // Finishes this activity, then ends the app's own process by its pid.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void _AlertShoppingOptimizer() {

        AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
        mAlert.setTitle("Options");

        List<String> dropdownItems = new ArrayList<String>();
        dropdownItems.add("RED");
        dropdownItems.add("BLUE");
        dropdownItems.add("GREEN");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, dropdownItems);

        mAlert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mAlert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mAlert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mAlert.show();

    }

}
