/*
 * Browses a tree of product groups loaded from the server and ends in a paged grid of prices for
 * one chosen group. The shown levels live in two parallel stacks, ProductLevelList and
 * ProductLevelName. onLevelClick pushes onto them through createNextLevel, and onBackPressed pops
 * them. mCurrentLevelList mirrors the shown level so that a tapped row maps to its group. Each
 * level normally gets a synthetic "All" entry at index 0, which opens the grid for the level's own
 * group. The grid swaps the RecyclerView to a GridLayoutManager and a second adapter and loads
 * further pages on scroll, and isLastLevel marks that state for back, tap and refresh handling.
 */
package de.garsario.androidapp.PrimalActivities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.ProductGroup.ProdCategLastLevelsAdapter;
import de.garsario.androidapp.Adapters.ProductGroup.ProdCategLevelsAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.RecyclerItemClickListener;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.Store.CategoriesFull;
import de.garsario.androidapp.Model.Store.ProductGroupFull;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class ProductGroupsActivity extends BaseActivity implements DownloadCallback,IReloadActivityData
{
    private boolean mDownloading = false;

    private RecyclerView mRecyclerView;
    private ProdCategLevelsAdapter mProdCategLevelsAdapter = null;
    private ProdCategLastLevelsAdapter mProdCategLastLevelsAdapter = null;
    private LinearLayoutManager mLinearLayoutManager;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private GridLayoutManager mGridLayoutManager = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Next page of the product grid to request; at 1 no page parameter is sent. Back, refresh and
     * the header back image reset it to 1, and it advances after each loaded page.
     */
    private int mPage = 1;

    private DownloadCallback mCallback;
    private DownloadCallback mCallbackLastLevel;

    private TextView mCategorie = null;
    private String mCategorieName = "";

    /**
     * Group id requested for the root level; groupId starts at it, and the header back image only
     * acts while groupId equals it.
     */
    private static int GROUP_ID_FIRST_LEVEL = 8;
    private int groupId = GROUP_ID_FIRST_LEVEL;

    /**
     * True while the product grid is shown instead of a group level; row taps are then ignored,
     * and back re-shows the level the grid came from.
     */
    private boolean isLastLevel=false;
    /**
     * True when the shown level is the root, so the next back press leaves the activity;
     * createNextLevel recomputes it from the stack depth.
     */
    private boolean isFirstLevel =true;

    /**
     * Group whose grid is shown or being loaded; endless scroll and reloadData request pages for
     * it.
     */
    private int mProductGroupId = 0;


    /**
     * Copy of the entries the level adapter shows, with the "All" entry at index 0; onLevelClick
     * maps the tapped row position into this list.
     */
    private ArrayList<ProductGroupFull> mCurrentLevelList = new ArrayList<>();
    private ArrayList<ProductGroupFull> mTempCurrentLevelList = new ArrayList<>();
    /**
     * Stack of shown levels, with the root at index 0 and the shown level on top. ProductLevelName
     * holds the matching header text at the same index, so both must be pushed and popped
     * together.
     */
    private ArrayList<ArrayList<ProductGroupFull>> ProductLevelList  = new ArrayList<>();
    private ArrayList<String> ProductLevelName  = new ArrayList<String>();

    /**
     * Requests in flight for levels and for the grid; cancelDownload cancels both before any new
     * request starts.
     */
    private HttpsService mHttpsService, mHttpsServiceLastLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Without saved state, the intent extras or an empty bundle are used, so the layout id can
        // be put in before the bundle reaches super.onCreate.
        try {
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                savedInstanceState = extras != null ? extras : new Bundle();
            }
            savedInstanceState.putInt("myActivitiID", R.layout.activity_product_groups);
            super.onCreate(savedInstanceState);
            ActivityName = "ProductGroupsActivity";
            // inflate the content into the container
            RelativeLayout container = (RelativeLayout) findViewById(R.id.ProductGroupsContainerId);
            // The content layout is inflated without a parent and added to the container, which is
            // looked up only after super.onCreate.
            View child = getLayoutInflater().inflate(R.layout.content_product_groups, null, false);
            container.addView(child);


            // set the Pull to Refresh Layout
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer_product_group);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadData();
                }
            });

            // colorize the pull to refresh widget
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // The spinner shows until the first level arrives; each load path below turns it off
            // once its data is handled.
            mSwipeRefreshLayout.setRefreshing(true);


            // create the first level
            if (!isLastLevel) {
                // groupId is still the root id here, so the root level is requested and, with
                // isFirst true, the list views are built around it.
                if (this.groupId == GROUP_ID_FIRST_LEVEL) {
                    createFirstLevel(groupId,true);
                 }
             }

            getSupportActionBar().setTitle(getResources().getString(R.string.page_prod_groups));
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/onCreate");
        }
    }

    /**
     * Loads the root level. With isFirst true, the RecyclerView and level adapter are built around
     * the answer. With false (header back image, root refresh), the answer goes through
     * createNextLevel as a pushed level. Callers passing false clear the stacks first, so the root
     * ends up as the only level.
     */
    private void createFirstLevel(int groupId, final boolean isFirst) {
        try {

            getCategoriesFromServer(groupId, new ICallBackAll<CategoriesFull>() {
                @Override
                public void callback(CategoriesFull categoriesFull) {
                    isLastLevel = false;

                    // Unless the server already sends an entry with id 0 or less first, a
                    // synthetic "All" entry for the root is put at index 0, because onLevelClick
                    // treats index 0 as that entry.
                    if (categoriesFull.ProductGroup.size()>0) {
                        String test = categoriesFull.ProductGroup.get(0).ProductGroupName;
                        if (categoriesFull.ProductGroup.get(0).ProductGroupId>0) {
                            categoriesFull.ProductGroup.add(0, getDefaultProductGroupFull(categoriesFull.ProductGroup,GROUP_ID_FIRST_LEVEL));
                        }
                    }


                    // mCurrentLevelList is refilled before the views change, so taps map to the
                    // new entries.
                    mCurrentLevelList.clear();
                    mCurrentLevelList.addAll(categoriesFull.ProductGroup);

                    // The root level's header uses the same text as the "All" entry.
                    mCategorieName = getResources().getText(R.string.prod_categ_store_all).toString();
                    setCategorie();
                    // on first call build the list, otherwise show it as the next level
                    if (isFirst)
                        createFirstLevel(categoriesFull, false);
                    else
                        createNextLevel(categoriesFull.ProductGroup, false);
                }
            });

        }
        catch (Exception ex)
        {
            Log.e("ProductGroupsActivity", "createFirstLevel(): " + ex.getMessage());
            errorLogging(ex,"ProductGroupsActivity/createFirstLevel");
        }

    }

    /**
     * Requests the child groups of groupId from the BrowseGroups endpoint as a GET. It sends the
     * perimeter (the stored distance times 1000, so 5 becomes 5000), the stored position and the
     * user's authentication. The parsed CategoriesFull is handed to mICallBackAll; a parse failure
     * or an exception thrown inside that callback is only logged.
     */
    private void getCategoriesFromServer(int groupId,final ICallBackAll mICallBackAll)
    {
        try {

            // Any running level or grid request is cancelled first.
            cancelDownload();

            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = false;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "BrowseGroups";
            mHttpsServiceParameter.ParameterList.put("groupId", groupId);
            mHttpsServiceParameter.ParameterList.put("perimeter", AppObject.Instance().getDistance()*1000);
            mHttpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            mHttpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(ProductGroupsActivity.this), AppObject.Instance());

            Log.e("ProductGroupsActivity", "Path: " + Helper.getPath(mHttpsServiceParameter));

            // Parses the answer string with Gson into CategoriesFull; kept in mCallback and handed
            // to the HttpsService below.
            mCallback = new DownloadCallback<String>() {
                @Override
                public void updateFromDownload(String result) {
                    try {
                        CategoriesFull categoriesFull = new GsonRequest<CategoriesFull>(ProductGroupsActivity.this).
                                GetGsonObjRequest(result, new CategoriesFull(), new TypeToken<CategoriesFull>(){}.getType());

                        mICallBackAll.callback(categoriesFull);

                    } catch (Exception ex) {
                        Log.e("ProdCategStoreFragment", "getCategoriesFromServer(): " + ex.getMessage());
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

            mHttpsService = new HttpsService(this, mCallback, true);
            mHttpsService.execute(mHttpsServiceParameter);
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/getCategoriesFromServer");
        }
    }

    /**
     * Builds the level view once, around the root answer, and pushes the root as the first stack
     * entry.
     */
    private void createFirstLevel(CategoriesFull categoriesFull, boolean isBack) {
        try
        {
            // The shopping list setup has its own try block, so its failure is shown in a toast
            // and the level list is still built.
            iniShoppingList();
        }
        catch (Exception ex)
        {
            Toast.makeText(ProductGroupsActivity.this, "iniShoppingList/Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("ProductGroupsActivity", "createFirstLevel()/iniShoppingList/Error:: " + ex.getMessage());
            errorLogging(ex,"ProductGroupsActivity/createFirstLevel_1");
        }
        try {

            // A null answer only stops the spinner; no view or stack changes.
            if (categoriesFull == null || categoriesFull.ProductGroup == null) {
                if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }

            // The adapter, layout manager and RecyclerView are each created only when missing.
            if (mProdCategLevelsAdapter == null)
                mProdCategLevelsAdapter = new ProdCategLevelsAdapter(categoriesFull.ProductGroup, this);

            if (mLinearLayoutManager == null) {
                mLinearLayoutManager = new LinearLayoutManager(this);
                mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            } else
                    Toast.makeText(ProductGroupsActivity.this, "Error: dataList = 0", Toast.LENGTH_SHORT).show();

            // The row and back-image handlers are attached only in this first RecyclerView setup,
            // so they are never attached twice.
            if (mRecyclerView == null) {
                mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_product_group);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mRecyclerView.setAdapter(mProdCategLevelsAdapter);
                setOnClickEvent();
                setOnClickBack();
            }


            if (!isBack) {
                ProductLevelList.add(categoriesFull.ProductGroup);
                ProductLevelName.add(mCategorieName);
            }

            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }
        catch(Exception ex)
        {
            Log.e("ProductGroupsActivity", "createFirstLevel()_V2: " + ex.getMessage());
            errorLogging(ex,"ProductGroupsActivity/createFirstLevel");
        }
    }

    /**
     * Shows the given groups in the level adapter. isBack false pushes them as a new level. isBack
     * true shows them as they are, the top of the stack after onBackPressed.
     */
    private void createNextLevel(ArrayList<ProductGroupFull> categoriesFull, boolean isBack) {

        try {
            // forceAdapterToRefresh puts the level adapter and linear layout manager back on the
            // RecyclerView, which is needed when the grid was shown before.
            forceAdapterToRefresh();
            mProdCategLevelsAdapter.clearDataList();
            isLastLevel = false;

            if (mProdCategLevelsAdapter != null) {
                // The list is copied into mCurrentLevelList rather than referenced, so clearing
                // mCurrentLevelList later leaves the stack entry intact.
                mCurrentLevelList.clear();
                mCurrentLevelList.addAll(categoriesFull);
                mProdCategLevelsAdapter.RefreshStoresAdapter(categoriesFull);
                mProdCategLevelsAdapter.notifyDataSetChanged();
            }

            setCategorie();

            if (!isBack) {
                ProductLevelList.add(categoriesFull);
                ProductLevelName.add(mCategorieName);
            }
            // When only the root remains, isFirstLevel is set, so the next back press leaves the
            // activity.
            isFirstLevel = ProductLevelList.size() == 1;

            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/createNextLevel");
        }

    }

    /**
     * Covers three cases. At the root it leaves the activity. From the grid it re-shows the level
     * beneath without popping. Otherwise it pops one level and shows the new top with isBack true,
     * so it is not pushed again. Example: with stack [root, A, B] showing B, back pops B and shows
     * A. Back again pops A, shows root and sets isFirstLevel. A third back leaves.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            // While the stack is empty, before the first level has loaded, back leaves the activity.
            if (ProductLevelList.size()>0){

                // leave the activity
                if (isFirstLevel && !isLastLevel){
                    super.onBackPressed();
                }
                else {
                    // go back to the previous level; the product grid is not on the stack, so from
                    // there the level it was opened from is shown again
                    if (!isLastLevel) {
                        // Both stacks are popped together, keeping each name aligned with its
                        // level.
                        ProductLevelList.remove(ProductLevelList.size() - 1);
                        ProductLevelName.remove(ProductLevelName.size() - 1);
                    }
                    ArrayList<ProductGroupFull> currentList = ProductLevelList.get(ProductLevelList.size()-1);
                    mCategorieName = ProductLevelName.get(ProductLevelName.size()-1);

                    // An empty top level is not shown; back then leaves the activity instead.
                    if(currentList.size()>0) {
                        // mPage returns to 1, so the next grid opened starts from its first page.
                        mPage = 1;
                        createNextLevel(currentList, true);
                    }
                    else
                        super.onBackPressed();
                }
            }
            else
                super.onBackPressed();
        }
        catch (Exception ex)
        {
            // Whatever failed, the press still falls back to the default back behaviour before the
            // error is logged.
            super.onBackPressed();
            errorLogging(ex,"ProductGroupsActivity/onBackPressed");
        }
    }

    /**
     * The activity's own DownloadCallback methods do nothing; the requests in this class are given
     * the anonymous callbacks built in getCategoriesFromServer and lastLevelDataFromServer.
     */
    @Override
    public void updateFromDownload(Object result) {

    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        return null;
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {

    }

    @Override
    public void finishDownloading() {

    }

    private void setOnClickEvent()
    {
        try
        {
            // A tap and a long press on a row do the same thing.
            if (mRecyclerView != null)
                mRecyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override public void onItemClick(View view, int position) {

                                onLevelClick(position);
                            }

                            @Override public void onItemLongClick(View view, int position) {
                                onLevelClick(position);

                            }
                        })
                );
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/setOnClickEvent");
        }
    }

    /**
     * Opens what a tapped row leads to; does nothing while the grid is shown.
     */
    private void onLevelClick(int position){
        try{
            if (!isLastLevel)
            {
                if (mSwipeRefreshLayout !=null)
                    mSwipeRefreshLayout.setRefreshing(true);

                mProductGroupId = mCurrentLevelList.get(position).ProductGroupId;

                mCategorieName = mCurrentLevelList.get(position).ProductGroupName;

                // Index 0 is taken as the "All" entry. Its ParentGroupId is the group of the shown
                // level, so it opens the grid for that whole group.
                if (position == 0) // click "All"
                {
                    mProductGroupId = mCurrentLevelList.get(position).ParentGroupId;
                }

                // A real entry with child groups opens them as the next level. A leaf entry or
                // "All" opens the product grid for mProductGroupId.
                if (mCurrentLevelList.get(position).ChildGroups.size()>0 && position > 0)
                {
                    String test = mCurrentLevelList.get(0).ProductGroupName;
                    // "All" is put into the model's own ChildGroups list, so it stays there on the
                    // stack. Because "All" has id 0, this check stops a second insert when the
                    // same group is opened again. Example: ChildGroups [x(12), y(13)] under group
                    // 5 becomes [All(parent 5), x, y].
                    if (mCurrentLevelList.get(position).ChildGroups.get(0).ProductGroupId>0)
                        mCurrentLevelList.get(position).ChildGroups.add(0,
                                getDefaultProductGroupFull(mCurrentLevelList.get(position).ChildGroups,mProductGroupId));

                    createNextLevel(mCurrentLevelList.get(position).ChildGroups, false);
                }
                else {
                    createLastLevel(mProductGroupId);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("ProductGroupsActivity", "onItemLongClick(): " + ex.getMessage());
            errorLogging(ex,"ProductGroupsActivity/onLevelClick");
        }
    }

    /**
     * The header back image resets to the root. Both stacks are cleared, the RecyclerView loses
     * its adapter and layout manager, and the root is requested again. createNextLevel then
     * reattaches the level adapter and pushes the root as the only level.
     */
    private void setOnClickBack()
    {
        try
        {
            ImageView img = (ImageView) findViewById(R.id.backImg);
            img.setClickable(true);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupId == GROUP_ID_FIRST_LEVEL) {
                        if(ProductLevelList!=null) {
                            ProductLevelList.clear();
                            ProductLevelName.clear();
                        }

                        mRecyclerView.setAdapter(null);
                        mRecyclerView.setLayoutManager(null);

                        isFirstLevel = true;
                        mPage = 1;
                        createFirstLevel(groupId,false);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/setOnClickBack");
        }
    }

    private void setEndlessScroll()
    {
        try
        {
            // set the new endless listener in place of the one of an earlier grid
            if (mScrollListener != null)
                mRecyclerView.removeOnScrollListener(mScrollListener);
            // Loads the next page of mProductGroupId when the grid is scrolled to its end. Outside
            // the grid the listener stays attached but does nothing, because of the isLastLevel
            // check.
            mScrollListener = new EndlessRecyclerOnScrollListener() {

                @Override
                public void onLoadMore(int current_page, int itemCount) {

                    if (isLastLevel)
                    {
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(true);

                        createNextLastLevel(mProductGroupId);
                    }
                }
            };
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/setEndlessScroll");
        }
    }

    /**
     * Pull-to-refresh and a changed location: the product grid is loaded again from its first page,
     * the levels again from the root.
     */
    @Override
    public void reloadData()
    {
        if (isLastLevel) {
            // Example: in the grid at mPage 4, it goes back to 1, so the request omits the page
            // parameter and the grid is rebuilt from the first page.
            mPage = 1;
            createLastLevel(mProductGroupId);
        }
        else if (ProductLevelList.size() > 1 && mCurrentLevelList.size() > 0) {
            // A sub level: its group (the parent of its "All" entry) is loaded again and replaces
            // the level that is shown.
            final int shownGroupId = mCurrentLevelList.get(0).ParentGroupId;
            // Example: a level opened from group 42 has All(parent 42) at index 0, so groupId 42
            // is requested. The answer gets its own "All" entry, replaces the top of the stack,
            // and is shown with isBack true, so the stack does not grow. The header name stays as
            // it was.
            getCategoriesFromServer(shownGroupId, new ICallBackAll<CategoriesFull>() {
                @Override
                public void callback(CategoriesFull categoriesFull) {
                    ArrayList<ProductGroupFull> groups = categoriesFull.ProductGroup;
                    if (groups.size() > 0 && groups.get(0).ProductGroupId > 0)
                        groups.add(0, getDefaultProductGroupFull(groups, shownGroupId));
                    ProductLevelList.set(ProductLevelList.size() - 1, groups);
                    createNextLevel(groups, true);
                }
            });
        }
        else {
            // At the root, or with an empty stack or an empty level, the stacks are cleared and
            // the root is loaded again as the only level.
            ProductLevelList.clear();
            ProductLevelName.clear();
            createFirstLevel(groupId, false);
        }
    }

    /**
     * Requests the products of group POGroupId for the page in mPage and builds the grid from the
     * answer.
     */
    private void createLastLevel(int POGroupId){
        try {

            lastLevelDataFromServer(POGroupId, new ICallBackAll<ArrayList<SmallPrice>>() {
                @Override
                public void callback(ArrayList<SmallPrice> smallPrice) {
                    createLastLevel(smallPrice);
                }
            });

        }
        catch (Exception ex)
        {
            Log.e("ProductGroupsActivity", "createLastLevel(): " + ex.getMessage());
            errorLogging(ex,"ProductGroupsActivity/createLastLevel");
        }
    }

    /**
     * Switches the RecyclerView to the product grid. An empty answer only stops the spinner, so
     * the level stays shown and isLastLevel stays false.
     */
    private void createLastLevel(ArrayList<SmallPrice> smallPrice){

        try
        {
            // The column count only matters when the GridLayoutManager is first created; a reused
            // manager keeps its earlier count.
            int nrOfColumns = Helper.CalculateNrOfColumns(getApplicationContext(), 150);
            boolean setCompact = UserSettingsObj.getCompactSymbol(ProductGroupsActivity.this);
            if (setCompact)
                nrOfColumns = Helper.CalculateNrOfColumns(getApplicationContext(), 150);

            if (smallPrice.size() > 0) {

                if (mGridLayoutManager == null)
                    mGridLayoutManager = new GridLayoutManager(this, nrOfColumns);


                // if Adapter is null than new else set data to datalist
                if (mProdCategLastLevelsAdapter ==null)
                    mProdCategLastLevelsAdapter = new ProdCategLastLevelsAdapter(smallPrice, this);
                else {
                    // A reused grid adapter is emptied before the new first page goes in, so no
                    // products of an earlier group remain.
                    mProdCategLastLevelsAdapter.clearDataList();
                    mProdCategLastLevelsAdapter.RefreshStoresAdapter(smallPrice);
                }

                // Detaching adapter and layout manager first lets the same RecyclerView take the
                // grid layout manager in place of the linear one.
                mRecyclerView.setAdapter(null);
                mRecyclerView.setLayoutManager(null);

                mRecyclerView.setLayoutManager(mGridLayoutManager);
                mRecyclerView.addItemDecoration(new de.garsario.androidapp.Adapters.DividerItemDecoration(1));
                mRecyclerView.setAdapter(mProdCategLastLevelsAdapter);

                // The endless listener is replaced on each grid build, so only one listener loads
                // further pages.
                setEndlessScroll();
                // mPage advances here and after each further page in createNextLastLevel.
                mPage++;
                setCategorie();
                // isLastLevel is set only once the grid is in place; from here on taps are ignored
                // and back re-shows the level underneath.
                isLastLevel = true;
            }

            if (mSwipeRefreshLayout !=null)
                mSwipeRefreshLayout.setRefreshing(false);

        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/createLastLevel");
        }
    }

    /**
     * Requests one page of products for productGroupId from the ViewGroupAdv endpoint as a GET. It
     * sends the same perimeter, position and authentication as the level request. The page
     * parameter goes out only from page 2 on. The answer is parsed with Gson into a SmallPrice
     * list and handed to mICallBackAll; failures while parsing or in the callback are only logged.
     */
    private void lastLevelDataFromServer(int productGroupId, final ICallBackAll mICallBackAll)
    {
        try {

            cancelDownload();

            HttpsServiceParameter.activity = this;
            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
            mHttpsServiceParameter.PostRequestMethod = false;
            mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "ViewGroupAdv";
            mHttpsServiceParameter.ParameterList.put("groupId", productGroupId);
            if (mPage > 1)
                mHttpsServiceParameter.ParameterList.put("page", mPage);
            mHttpsServiceParameter.ParameterList.put("perimeter", AppObject.Instance().getDistance()*1000);
            mHttpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            mHttpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(ProductGroupsActivity.this), AppObject.Instance());


            Log.e("ProductGroupsActivity", "Path: " + Helper.getPath(mHttpsServiceParameter));

            mCallbackLastLevel = new DownloadCallback<String>() {
                @Override
                public void updateFromDownload(String result) {
                    try {
                        ArrayList<SmallPrice> smallPriceList = new GsonRequest<SmallPrice>(ProductGroupsActivity.this).
                                GetGsonListRequest(result.toString(), new SmallPrice(), new TypeToken<ArrayList<SmallPrice>>() {
                                }.getType());
                        mICallBackAll.callback(smallPriceList);

                    } catch (Exception ex) {
                        Log.e("ProdCategStoreFragment", "getCategoriesFromServer(): " + ex.getMessage());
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

            mHttpsServiceLastLevel = new HttpsService(this, mCallbackLastLevel, true);
            mHttpsServiceLastLevel.execute(mHttpsServiceParameter);
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/lastLevelDataFromServer");
        }
    }

    /**
     * Loads the next page and appends it to the grid adapter, which, unlike in createLastLevel, is
     * not cleared first. Example: after the first page mPage is 2, so page=2 is requested and
     * mPage becomes 3.
     */
    private void createNextLastLevel(int productGroupId) {
        try {

            lastLevelDataFromServer(productGroupId, new ICallBackAll<ArrayList<SmallPrice>>() {
                @Override
                public void callback(ArrayList<SmallPrice> smallPrice) {

                    mProdCategLastLevelsAdapter.RefreshStoresAdapter(smallPrice);
                    mProdCategLastLevelsAdapter.notifyDataSetChanged();
                    // mPage advances even when the returned page is empty.
                    mPage++;

                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);

                }
            });


        }
        catch (Exception ex)
        {
            Log.e("ProductGroupsActivity", "createLastLevel(): " + ex.getMessage());
            errorLogging(ex,"ProductGroupsActivity/createNextLastLevel");
        }
    }

    /**
     * Shows mCategorieName in the header text view, which is looked up once and then kept.
     */
    private void setCategorie()
    {
        try
        {
            if (mCategorie == null)
                mCategorie = (TextView) findViewById(R.id.txtCategorie);

            mCategorie.setText(mCategorieName);
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/setCategorie");
        }
    }

    /**
     * Reattaches the level adapter and linear layout manager, so a RecyclerView that showed the
     * grid shows levels again; does nothing until both the RecyclerView and the level adapter
     * exist.
     */
    private void forceAdapterToRefresh()
    {
        try
        {
            if (mRecyclerView != null && mProdCategLevelsAdapter != null)
            {
                mRecyclerView.setAdapter(null);
                mRecyclerView.setLayoutManager(null);

                mRecyclerView.setAdapter(mProdCategLevelsAdapter);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);

                mProdCategLevelsAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/forceAdapterToRefresh");
        }
    }

    /**
     * Builds the synthetic "All" entry for a level. It gets id 0, the given parent group id, the
     * localized "all" text, and as children the joined child lists of every entry with id above 0.
     * Example: [A with a1, a2; B with b1] gives children [a1, a2, b1]. A null or empty list gives
     * null. onLevelClick never opens these children as a level, since index 0 goes to the grid.
     */
    private ProductGroupFull getDefaultProductGroupFull(ArrayList<ProductGroupFull> childGroups, int parentGroupId)
    {
        if (childGroups == null || childGroups.size() ==0)
            return null;

        ProductGroupFull productGroupFull = new ProductGroupFull();

        try {
            productGroupFull.ProductGroupId = 0;
            productGroupFull.ParentGroupId = parentGroupId;
            productGroupFull.ProductGroupName = getResources().getText(R.string.prod_categ_store_all).toString();
            productGroupFull.ChildGroups = new ArrayList<>();
            for (ProductGroupFull productGroupFull1 : childGroups) {
                if (productGroupFull1.ProductGroupId > 0)
                    productGroupFull.ChildGroups.addAll(productGroupFull1.ChildGroups);
            }

        }
        catch (Exception ex)
        {
            errorLogging(ex,"ProductGroupsActivity/getDefaultProductGroupFull");
        }

        return productGroupFull;
    }

    /**
     * Cancels both kinds of request. Both loaders call it first, so a level request also cancels a
     * running grid page, and the reverse.
     */
    public void cancelDownload() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }

        if (mHttpsServiceLastLevel != null) {
            mHttpsServiceLastLevel.cancel(true);
        }
    }
}
