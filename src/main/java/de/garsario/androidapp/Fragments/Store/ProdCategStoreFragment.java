/*
 * Shows a store's product categories as a drill-down list and, for a chosen group, its offers as
 * an endlessly paged grid. The category tree is fetched once from the BrowseStoreOffersQuick
 * endpoint. Deeper levels are then built in memory: the tree is searched for a group's children,
 * only groups whose cou is above zero are kept, they are sorted, and a PRODUCT_NAME row is put at
 * position 0 that stands for "all". Choosing a leaf or that row requests offers from
 * StoreOffersEndlessScroll, and scrolling to the end of the grid asks for the next page. A list of
 * ProdCategHelperClass entries serves as a back stack for the header and back-text clicks. Views
 * are looked up in the host activity rather than in the fragment's own view, so mFragmentActivity
 * must be set before any level is built.
 */
package de.garsario.androidapp.Fragments.Store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.Store.StoreProdCategLevelsAdapter;
import de.garsario.androidapp.Adapters.Store.StoreProdCategPromAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPriceShort;
import de.garsario.androidapp.Model.Store.Categories;
import de.garsario.androidapp.Model.Store.ProductGroup;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;

import java.util.ArrayList;
import java.util.Collections;

public class ProdCategStoreFragment extends Fragment
{
    /**
     * Used both as the log tag and as the tag getInstance looks the fragment up by.
     */
    public final static String TAG = "ProdCategStoreFragment";
    /**
     * getDataFromBundle reads all three keys, while getInstance writes only URL_KEY.
     */
    private static final String URL_KEY = "UrlKey";
    private static final String STORE_KEY = "StoreIdKey";
    private static final String STATE_LIST = "mListe";

    /**
     * Static, so every instance shares the last activity stored in onActivityCreated;
     * setUserVisibleHint does nothing until it is set, and all view lookups, toasts and
     * connectivity checks go through it.
     */
    private static FragmentActivity mFragmentActivity;

    private ArrayList<ResponsAllClass> RespAllList;
    private RecyclerView mRecyclerView;

    /**
     * Task and callback for the category request; mCallback holds the host activity from onAttach
     * until getCategoriesFromServer replaces it.
     */
    private HttpsService mHttpsService;
    private DownloadCallback mCallback;
    /**
     * Task and callback for offers requests; cancelDownload stops this task together with the
     * category task.
     */
    private HttpsService mPromHttpsService;
    private DownloadCallback mPromCallback;

    private boolean isLastLevel = false;
    /**
     * Store whose categories are shown; it is read from STORE_KEY, and nothing is loaded while it
     * is 0.
     */
    private int mStoreId = 0;
    /**
     * Group whose offers fill the grid; createLastLevel sets it only for positive ids, and the
     * scroll listeners reuse it to fetch further pages.
     */
    private int mGroupId = 0;
    private int mParentGroupId = 0;
    /**
     * Group the "all" row stands for: on the first level it is the first real group's parent, and
     * on deeper levels it is the group just opened.
     */
    private int mMyParentGroupId = 0;
    /**
     * Next offers page to request; setDefault and the back clicks reset it to 1, and each offers
     * response increments it.
     */
    private int mPage = 1;
    private String URL = "";
    /**
     * Paging threshold: the grid asks for more only once it holds at least this many items, so a
     * first page of 59 offers never pages further.
     */
    protected int MAX_DATA_COUNT = 60;
    /**
     * Keeps scroll events from starting overlapping page requests: a scroll-triggered request
     * clears it, and finishDownloading of the offers callback sets it again.
     */
    private boolean canLoadMore = true;
    private LinearLayout mProductCategoriesHeader = null;
    private ListView mListViewContent = null;
    private GridView mGridViewContent = null;
    /**
     * Filtered top-level tree from the server, kept so that back navigation can rebuild the first
     * level without a new request.
     */
    private Categories mCategories = null;
    /**
     * Back stack: the last entry describes the level currently shown, and getHelperClassData pops
     * it to find the level to go back to.
     */
    private ArrayList<ProdCategHelperClass> ProdCategHelperData = null;
    /**
     * Shared by the first and the deeper levels; it is created anew after setDefault and otherwise
     * refreshed with the new rows.
     */
    private StoreProdCategLevelsAdapter mStoreProdCategLevelsAdapter = null;
    private StoreProdCategPromAdapter PromotionsAdapter;
    private ProgressBar progressBarStoreProdCateg;
    private LinearLayout productCategoriesBase;
    private TextView mTextView;
    private SwipeRefreshLayout swipeContainer;

    public ProdCategStoreFragment() {}

    /**
     * When the fragment becomes visible, cached views are forgotten and the first level is
     * rebuilt, from the cached tree if there is one and from the server otherwise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) 
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mFragmentActivity != null) 
        {
        	setDefault();
        	if (mStoreId > 0)
        	{
        		if (mCategories != null)
        		{
        			createFirstLevel(mCategories);
        		}
        		else
        		{
        			createFirstLevel(mStoreId);
        		}
        	}   
        }
    }
    
    /**
     * Only a newly created fragment receives the url argument; a fragment found under TAG is
     * returned with its arguments unchanged.
     */
    public static ProdCategStoreFragment getInstance(FragmentManager fm, String url) 
    {
    	ProdCategStoreFragment fragment = (ProdCategStoreFragment)fm.findFragmentByTag(TAG);
        // If the Fragment is non-null, then it is currently being retained across a configuration change.
    	if (fragment == null) 
    	{
    		fragment = new ProdCategStoreFragment();
    		Bundle _args = new Bundle();
    		_args.putString(URL_KEY, url);
    		fragment.setArguments(_args);
        }
        return fragment;
    }

    /**
     * The cast throws ClassCastException if the host does not implement DownloadCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host Activity gewähren Callbacks von Threads.
        mCallback = (DownloadCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Stops any category or offers request still running before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
    	cancelDownload();
		super.onDestroy();
	}

    @Override
    public void onResume() 
    {
    	super.onResume();
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
    }

    /**
     * Restores the list, store id and url after recreation. onCreateView then applies the
     * arguments through the same method, so their values, or the defaults for missing keys,
     * replace the restored ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) 
        {
        	getDataFromBundle(savedInstanceState);
        }        
    }
     
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
    	// Every later view lookup depends on this assignment.
    	mFragmentActivity = getActivity();
    	// The back text is wired only while no group has been chosen and a store id is known.
    	if (isLastLevel == false && mParentGroupId == 0 && mGroupId == 0)
    	{
    		if (mStoreId > 0)
    		{
	    		setHeaderVisible(false);
				mTextView = (TextView) mFragmentActivity.findViewById(R.id.txtZurueck);
				mTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
	                public void onClick(View v)
	                {
	                	try 
	                	{
	                		// Each back step restarts offers paging at page 1.
	                		mPage = 1;
	            			// Pops the current level. If an entry remains, that level is rebuilt
	            			// from the cached tree; otherwise the view is reset and the first
	            			// level is reloaded from the server.
	            			ProdCategHelperClass pchc = getHelperClassData();
	            			if (pchc != null)
	            			{
	            				createNextLevel(pchc.GroupId, pchc.ParentGroupId, pchc.ProductGroupName);	                				
	            			}
	            			else
	            			{
	            				setDefault();
	            				setHeaderVisible(false);
	            				createFirstLevel(mStoreId);
	            			}
						}
	                	catch (Exception e) 
	                	{
							// Any exception from the back step is shown as a toast with its
							// message.
							Toast.makeText(mFragmentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
						}    		           	
	                }
	            });
				
    		}
    	}
    	// Reports the screen view through PiwikClass.
    	PiwikClass.Screen(mFragmentActivity.getApplication(), "Store Prod. Kategorie", "Store Prod. Kategorie");			
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// Arguments are read again on every view creation.
    	Bundle _args = getArguments();
		if (_args != null)
		{
			getDataFromBundle(_args);
		} 
		return inflater.inflate(R.layout.fragment_prod_categ_store, container, false);
    }

	/**
	 * Fetches the tree asynchronously and builds the level in the callback; errors there are only
	 * logged.
	 */
	private void createFirstLevel(int storeId) 
	{
		try 
		{
			getCategoriesFromServer(storeId, new ICallBackAll<Categories>() {
				
				@Override
				public void callback(Categories categories) 
				{
					try 
					{
						createFirstLevel(categories);
					}
					catch (Exception e) 
					{
						Log.e(TAG, "createFirstLevel()_2: " + e.getMessage());
					}
				}
			});
		} 
		catch (Exception e) 
		{
			setProgressBar(false);
			Log.e(TAG, "createFirstLevel(): " + e.getMessage());
		}
		
	}
    
	/**
	 * Builds the top level from a tree. When the tree or its group list is null nothing happens,
	 * and the progress bar keeps its current state.
	 */
	private void createFirstLevel(final Categories categories) 
	{
		try 
		{
			isLastLevel = false;
        	if (categories != null && categories.ProG != null)
	        {
	        	
				// mCategories becomes a new object that holds only top-level groups with cou above
				// zero; children are filtered later, when their level is opened.
				mCategories = getCategorieWithData(categories);
				if (mProductCategoriesHeader == null)
				{
					mProductCategoriesHeader = (LinearLayout) mFragmentActivity.findViewById(R.id.header_product_categories_linearlayout);
				}
				if (mProductCategoriesHeader != null)
				{
					mProductCategoriesHeader.setVisibility(View.VISIBLE);
				}
				// Views are looked up once and cached until setDefault clears them.
				if (mListViewContent == null)
				{
					mListViewContent = (ListView) mFragmentActivity.findViewById(R.id.listViewContent);
				}	
				mListViewContent.setVisibility(View.VISIBLE);
				if (mGridViewContent == null)
				{
					mGridViewContent = (GridView) mFragmentActivity.findViewById(R.id.gridViewContent);
				}	
				mGridViewContent.setVisibility(View.GONE);
				if (categories.ProG.size() > 0)
				{
					// Picks the first real group to read the "all" row's parent id, skipping a
					// leading PRODUCT_NAME row when more rows exist. Example: rows [PRODUCT_NAME,
					// group with ParGId 7] give index 1 and mMyParentGroupId 7, while a single row
					// gives index 0. This reads the unfiltered, unsorted server list.
					int firstIndex = (categories.ProG.size() > 1 && ProductGroup.PRODUCT_NAME.equals(categories.ProG.get(0).PrGName)) ? 1 : 0;
					mMyParentGroupId = categories.ProG.get(firstIndex).ParGId;
				}					
				mListViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	                {
						// The list is copied at click time, so it reflects mCategories after
						// sorting and after the row was inserted.
						ArrayList<ProductGroup> Categories = new ArrayList<ProductGroup>();
						Categories.addAll(mCategories.ProG);						
						setHeaderVisible(true);
						// Position 0 holds the PRODUCT_NAME row inserted below, so a click on it,
						// or on any out-of-range position, opens all offers of mMyParentGroupId.
						if (position > 0 && Categories.size() > position && position != 0)
						{
							ProductGroup prodGroup = Categories.get(position);
							// As on the sub levels: a leaf group goes straight to its offers.
							if (prodGroup.ChG.size() > 0)
							{
								// A group with children opens another list level and pushes a
								// back-stack entry.
								mMyParentGroupId = prodGroup.PrGId;
								createNextLevelAndBackData(prodGroup.PrGId, prodGroup.ParGId, prodGroup.PrGName);
							}
							else
							{
								// A leaf shows its name in the header, pushes an entry that uses
								// the store id as its parent, and loads offers page 1.
								headerInfoAndOnClick(prodGroup.PrGName);
								setProdCategClass(prodGroup.PrGId, mStoreId, prodGroup.PrGName);
								createLastLevel(prodGroup.PrGId, mStoreId, 1, false);
							}
						}
						else
						{
							headerInfoAndOnClick(getString(R.string.prod_categ_store_all));
							setProdCategClass(mMyParentGroupId, mStoreId, getString(R.string.prod_categ_store_all));
							createLastLevel(mMyParentGroupId, mStoreId, 1, false);
						}
	                }
	            });	
				// Sorting runs before the row is inserted, so on a first build the PRODUCT_NAME
				// row sits at position 0 with count 100000.
				Collections.sort(mCategories.ProG);
				// Set to true when the row already exists, for example when mCategories is rebuilt
				// from the cached tree: the row's count of 100000 passes the cou filter, so the
				// row is kept.
				boolean notExist = false;
				for (ProductGroup category : mCategories.ProG) 
				{
					if (category.PrGName.equals(ProductGroup.PRODUCT_NAME))
					{
						notExist = true;
					}
				}
				if (!notExist)
				{
					ProductGroup rabatteten = new ProductGroup();
					rabatteten.PrGName = ProductGroup.PRODUCT_NAME;
					rabatteten.cou = 100000;
					mCategories.ProG.add(0, rabatteten);
				}			
				if (mStoreProdCategLevelsAdapter == null)
                { 	            			              	
                	mStoreProdCategLevelsAdapter = new StoreProdCategLevelsAdapter(mFragmentActivity, mCategories.ProG);     	                	            
                	mListViewContent.setAdapter(mStoreProdCategLevelsAdapter);                            	            
                }
                else
                {
                	mStoreProdCategLevelsAdapter.RefreshStoreProdCategLevelsAdapter(mCategories.ProG);
                	mStoreProdCategLevelsAdapter.notifyDataSetChanged();
                }
				// On this function the progress bar is hidden only on the path that built rows.
				setProgressBar(false);
            }
		} 
		catch (Exception e) 
		{
			setProgressBar(false);
			Log.e(TAG, "createFirstLevel_2(): " + e.getMessage());
		}
		
	}
	
	/**
	 * Pushes the group onto the back stack, then builds its level; back navigation calls
	 * createNextLevel directly so that the entry already on the stack is not pushed twice.
	 */
	private void createNextLevelAndBackData(int groupId, int parentGroupId, String productGroupName)
    {
		setProdCategClass(groupId, parentGroupId, productGroupName);
    	createNextLevel(groupId, parentGroupId, productGroupName);	    	                    
    }
	
	/**
	 * Builds a sub-level in memory from the cached tree, without a network request.
	 */
	private void createNextLevel(int groupId, int parentGroupId, final String productGroupName)
    {
		try 
		{
			setProgressBar(true);
			isLastLevel = false;
	    	// Children of the group matching both ids, filtered to cou above zero. If no group
	    	// matches, setNextLevel returns null, categorieContainData shows a toast and returns
	    	// an empty list, and only mMyParentGroupId and the progress bar change.
	    	final ArrayList<ProductGroup> newPrivateProductGroup = categorieContainData(setNextLevel(mCategories.ProG, groupId, parentGroupId));
	    	// The "all" row reads this field when clicked, so it opens whichever group was opened
	    	// last.
	    	mMyParentGroupId = groupId;
	    	if (newPrivateProductGroup.size() > 0)
	    	{
	    		if (mProductCategoriesHeader == null)
	    		{
	    			mProductCategoriesHeader = (LinearLayout) mFragmentActivity.findViewById(R.id.header_product_categories_linearlayout);
	    		}
	    		if (mProductCategoriesHeader != null)
	    		{
	    			mProductCategoriesHeader.setVisibility(View.VISIBLE);
	    		}
	    		if (mListViewContent == null)
	    		{
	    			mListViewContent = (ListView) mFragmentActivity.findViewById(R.id.listViewContent);
	    		}
	    		mListViewContent.setVisibility(View.VISIBLE);
	    		if (mGridViewContent == null)
				{
					mGridViewContent = (GridView) mFragmentActivity.findViewById(R.id.gridViewContent);
				}			
				mGridViewContent.setVisibility(View.GONE);
				mListViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		            {
						// As on the first level, position 0 is the PRODUCT_NAME row.
						if (position > 0 && newPrivateProductGroup.size() > position && position != 0)
						{
							ProductGroup prodGroup = newPrivateProductGroup.get(position);	
							if (prodGroup.ChG.size() > 0)
							{
								mMyParentGroupId = prodGroup.PrGId;
								createNextLevelAndBackData(prodGroup.PrGId, prodGroup.ParGId, prodGroup.PrGName);
							}
							else
							{
								headerInfoAndOnClick(prodGroup.PrGName);
								setProdCategClass(prodGroup.PrGId, mStoreId, prodGroup.PrGName);
								// Unlike the first level, a leaf here passes the current mPage
								// rather than 1.
								createLastLevel(prodGroup.PrGId, mStoreId, mPage, false);
							}
						}							
						else
						{
							headerInfoAndOnClick(productGroupName + " / " + mFragmentActivity.getString(R.string.prod_categ_store_all));
							// The "all" entry is pushed with ids 0 and 0 and a combined header
							// text of the form "<group> / <all>".
							setProdCategClass(0, 0, productGroupName + " / " + mFragmentActivity.getString(R.string.prod_categ_store_all));
							createLastLevel(mMyParentGroupId, mStoreId, mPage, false);
						}
		            }
		        });
				// Same ordering as on the first level: sort first, then insert the PRODUCT_NAME
				// row at position 0.
				Collections.sort(newPrivateProductGroup);
				boolean notExist = false;
				for (ProductGroup category : newPrivateProductGroup) 
				{
					if (category.PrGName.equals(ProductGroup.PRODUCT_NAME))
					{
						notExist = true;
					}
				}
				if (!notExist)
				{
					ProductGroup rabatteten = new ProductGroup();
					rabatteten.PrGName = ProductGroup.PRODUCT_NAME;
					rabatteten.cou = 100000;
					newPrivateProductGroup.add(0, rabatteten);
				}	
				// Shows the opened group's name and rebinds the header click to back navigation.
				headerInfoAndOnClick(productGroupName);
				if (mStoreProdCategLevelsAdapter == null)
                { 	            			              	
                	mStoreProdCategLevelsAdapter = new StoreProdCategLevelsAdapter(mFragmentActivity, newPrivateProductGroup);     	                	            
                	mListViewContent.setAdapter(mStoreProdCategLevelsAdapter);                            	            
                }
                else
                {
                	mStoreProdCategLevelsAdapter.RefreshStoreProdCategLevelsAdapter(newPrivateProductGroup);
                	mStoreProdCategLevelsAdapter.notifyDataSetChanged();
                }    					    				
	    	}
	    	setProgressBar(false);
		} 
		catch (Exception e) 
		{
			setProgressBar(false);
			Log.e(TAG, "createNextLevel(): " + e.getMessage());
		}		
		
    }
    
	/**
	 * Hides the category list and requests one offers page; the grid is built only when the
	 * response arrives.
	 */
	private void createLastLevel(int groupId, int storeId, int page, boolean canAppend)
    {	    	
		try 
		{    			
			setProgressBar(true);	    			            
			// Only positive ids replace mGroupId, which the scroll listeners use for later pages.
			if (groupId > 0)
			{
				mGroupId = groupId;
			}
			if (mListViewContent != null)
			{
				mListViewContent.setVisibility(View.GONE);
			}    			
			getPromotionsFromServer(groupId, storeId, page, new ICallBackAll<ArrayList<SmallPriceShort>>() { 
				
				@Override
				public void callback(ArrayList<SmallPriceShort> obj) 
				{
					createLastLevel(obj);
				}
			});
		} 
		catch (Exception e) 
		{
			setProgressBar(false);
			Log.e(TAG, "createNextLevel(): " + e.getMessage());
		}    			
    	    	    	         
    }
	
	/**
	 * Shows a first page in a fresh adapter, replacing any earlier one, and attaches scroll
	 * paging.
	 */
	private void createLastLevel(final ArrayList<SmallPriceShort> promotions)
	{
		if (mListViewContent == null)
		{
			mListViewContent = (ListView) mFragmentActivity.findViewById(R.id.listViewContent);
		}
		mListViewContent.setVisibility(View.GONE);
		if (mGridViewContent == null)
		{
			mGridViewContent = (GridView) mFragmentActivity.findViewById(R.id.gridViewContent);
		}		
		mGridViewContent.setVisibility(View.VISIBLE);
		PromotionsAdapter = new StoreProdCategPromAdapter(promotions, mFragmentActivity);
		mGridViewContent.setAdapter(PromotionsAdapter);	 
		mGridViewContent.setOnScrollListener(new AbsListView.OnScrollListener() 
    	{
    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {}
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,
    							int visibleItemCount, int totalItemCount) 
    		{
	    		// True when the last visible item reaches the end. Example: first 52 plus visible
	    		// 8 against total 60 gives 60 >= 60, and because 60 reaches MAX_DATA_COUNT the
	    		// page in mPage is requested.
	    		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;	    			    			
	    		if (MAX_DATA_COUNT <= totalItemCount && loadMore && PromotionsAdapter != null && canLoadMore)
	    		{
	    			// Cleared before the request so that further scroll events do not start
	    			// another one.
	    			canLoadMore = false;
	    			setProgressBar(true);
	    			createNextLastLevel(mGroupId, mStoreId, mPage);
	    		}
    		}
    	}); 
	}
	
	/**
	 * Requests the next offers page for the grid that is already shown.
	 */
	private void createNextLastLevel(final int groupId, int storeId, int page)
    { 
		try 
		{    					       
			getPromotionsFromServer(groupId, storeId, page, new ICallBackAll<ArrayList<SmallPriceShort>>() { 
				
				@Override
				public void callback(ArrayList<SmallPriceShort> obj) 
				{
					createNextLastLevel(obj);
				}
			});
		} 
		catch (Exception e) 
		{
			setProgressBar(false);
			Log.e(TAG, "createNextLastLevel(): " + e.getMessage());
		}    			    	    	    	         
    }
	
	/**
	 * Puts a further page into the grid.
	 */
	private void createNextLastLevel(final ArrayList<SmallPriceShort> promotions)
	{
		try 
		{
			if (mListViewContent == null)
			{
				mListViewContent = (ListView) mFragmentActivity.findViewById(R.id.listViewContent);
			}
			mListViewContent.setVisibility(View.GONE);
			if (mGridViewContent == null)
			{
				mGridViewContent = (GridView) mFragmentActivity.findViewById(R.id.gridViewContent);
			}		
			mGridViewContent.setVisibility(View.VISIBLE);
			// The adapter normally exists from createLastLevel; the null branch builds one with
			// the same scroll paging, except that this listener does not show the progress bar.
			if (PromotionsAdapter == null)
	        { 	    					              	
				PromotionsAdapter = new StoreProdCategPromAdapter(promotions, mFragmentActivity);	
				mGridViewContent.setAdapter(PromotionsAdapter);	 
				mGridViewContent.setOnScrollListener(new AbsListView.OnScrollListener() 
    	    	{
    	    		@Override
    	    		public void onScrollStateChanged(AbsListView view, int scrollState) {}
    	    		@Override
    	    		public void onScroll(AbsListView view, int firstVisibleItem,
    	    							int visibleItemCount, int totalItemCount) 
    	    		{
    		    		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;	    			    			
    		    		if (MAX_DATA_COUNT <= totalItemCount && loadMore && PromotionsAdapter != null && canLoadMore)
    		    		{
    		    			canLoadMore = false;
    		    			createNextLastLevel(mGroupId, mStoreId, mPage);	    					
    		    		}
    	    		}
    	    	});      
	        }
	        else
	        {
	        	// The adapter decides whether the new page replaces the rows or extends them.
	        	PromotionsAdapter.RefreshStoreProdCategPromAdapter(promotions);
	        	PromotionsAdapter.notifyDataSetChanged();
	        	setProgressBar(false);
	        }
		} 
		catch (Exception e) 
		{
			setProgressBar(false);
			Log.e(TAG, "createNextLastLevel_2(): " + e.getMessage());
		}
		
	}
		
	
    /**
     * GET parameters for the category tree near the user's position; perimeter is the distance
     * times 1000, so 5 becomes 5000.
     */
    private HttpsServiceParameter serviceCategoriesParam(int storeId)
    {
    	HttpsServiceParameter param = new HttpsServiceParameter();
    	param.PostRequestMethod = false;
    	param.Url = AppObject.MAIN_API_URL() + "BrowseStoreOffersQuick";
    	param.ParameterList.put("storeId", storeId);
    	param.ParameterList.put("latitude", AppObject.Instance().getLatitude());
		param.ParameterList.put("longitude", AppObject.Instance().getLongitude());
		param.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);		
		
		// The authentication parameters depend on Helper.IsUserAutentificad.
		param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
		return param;
    }
	
	/**
	 * Shows the progress bar, cancels both running requests and starts the category download; the
	 * parsed tree goes to callback.
	 */
	private void getCategoriesFromServer(int storeId, final ICallBackAll<Categories> callback)
	{
		setProgressBar(true);
		cancelDownload();
		// Replaces the activity callback stored in onAttach with one that parses the tree.
		mCallback = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) 
            {
            	try 
            	{
            		// A parse error is only logged: callback is not called, and the progress bar
            		// stays visible.
            		Categories categories = new GsonRequest<Categories>(mFragmentActivity).GetGsonObjRequest(result, new Categories(), new TypeToken<Categories>(){}.getType());                   
					callback.callback(categories);
				}
            	catch (Exception e) 
            	{
					Log.e(TAG, "getCategoriesFromServer(): " + e.getMessage());
				}            	            	                  
            }
            @Override
            public void finishDownloading() {}
            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) 
            {}
            
            // Lets the download task check connectivity through the application context.
            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }
        };
		mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
        mHttpsService.execute(serviceCategoriesParam(storeId));
	}
	
	/**
	 * page is sent only from 2 upward, so the first-page request carries no page parameter.
	 */
	private HttpsServiceParameter servicePromotionsParam(int storeId, int groupId, int page)
    {
    	HttpsServiceParameter param = new HttpsServiceParameter();
    	param.PostRequestMethod = false;
    	param.Url = AppObject.MAIN_API_URL() + "StoreOffersEndlessScroll";
    	param.ParameterList.put("storeId", storeId);
    	param.ParameterList.put("groupId", groupId);
    	if (page > 1)
    	{
    		param.ParameterList.put("page", page);
    	}    	
    	param.ParameterList.put("latitude", AppObject.Instance().getLatitude());
		param.ParameterList.put("longitude", AppObject.Instance().getLongitude());
		param.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
		
		param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
		
		Helper.getPath(param);
		
		return param;
    }
    
    /**
     * Cancels both running requests, including a pending category download, before starting this
     * one.
     */
    private void getPromotionsFromServer(int groupId, int storeId, int page, final ICallBackAll<ArrayList<SmallPriceShort>> callback)
	{
		cancelDownload();
		mPromCallback = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) 
            {
            	try 
            	{   
            		ArrayList<SmallPriceShort> mSmallPriceShorts = new GsonRequest<SmallPriceShort>(mFragmentActivity)
    						.GetGsonListRequest(result, new SmallPriceShort(), new TypeToken<ArrayList<SmallPriceShort>>(){}.getType());	            	    	
	            	setProgressBar(false);
	            	// Afterwards mPage names the next page: the first request leaves it at 2, and
	            	// a scroll request for page 2 leaves it at 3.
	            	mPage++;
	            	callback.callback(mSmallPriceShorts);
            	}
        		catch(Exception e) 
            	{
        			setProgressBar(false);
        			Log.e(TAG, "getPromotionsFromServer(): " + e.getMessage());
        		}
            } 
            
            @Override
            public void finishDownloading() 
            {
            	// Re-enables scroll paging once the download reports that it has finished.
            	canLoadMore = true;
            }
            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) 
            {}
            
            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }
        };
		mPromHttpsService = new HttpsService(mFragmentActivity, mPromCallback, true);
		mPromHttpsService.execute(servicePromotionsParam(storeId, groupId, page));
	}
	
	/**
	 * Drops cached views and the level adapter, so the next build looks them up again and creates
	 * a new adapter; PromotionsAdapter and the back stack are kept.
	 */
	private void setDefault()
    {
		mStoreProdCategLevelsAdapter = null;
		mProductCategoriesHeader = null;
		mListViewContent = null;
		mGridViewContent = null;
		progressBarStoreProdCateg = null;
		productCategoriesBase = null;
		mPage = 1;
		setHeaderVisible(false);
    }

	/**
	 * myHeader is looked up once, and if the layout lacks it the call does nothing.
	 */
	private void setHeaderVisible(boolean isVisible)
	{
		if (productCategoriesBase == null)
		{
			productCategoriesBase = (LinearLayout) mFragmentActivity.findViewById(R.id.myHeader);
		}
		if (productCategoriesBase != null)
		{
			if (isVisible)
			{
				productCategoriesBase.setVisibility(View.VISIBLE);
			}
			else 
			{
				productCategoriesBase.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * Does nothing if the bar is missing, but mFragmentActivity must already be set.
	 */
	private void setProgressBar(boolean isVisible)
	{
		if (progressBarStoreProdCateg == null)
		{
			progressBarStoreProdCateg = (ProgressBar) mFragmentActivity.findViewById(R.id.progressBarStoreProdCateg);
		}
		if (progressBarStoreProdCateg != null)
		{
			if (isVisible)
			{
				progressBarStoreProdCateg.setVisibility(View.VISIBLE);
			}
			else 
			{
				progressBarStoreProdCateg.setVisibility(View.GONE);
			}
		}		
	}
    
    /**
     * Missing keys give a null list, store id 0 and a null url.
     */
    private void getDataFromBundle(Bundle bundle) 
    {
    	try 
    	{	    	
	    	if (bundle != null) 
	    	{
		    	RespAllList = (ArrayList<ResponsAllClass>) bundle.getSerializable(STATE_LIST);
		    	mStoreId = bundle.getInt(STORE_KEY);
		    	URL = bundle.getString(URL_KEY);
	    	}
		} 
    	catch (Exception e) 
    	{
			Log.e("ProductsStoreFragment", "getDataFromBundle()==>> " + e.getMessage());
		}
    }
	
	/**
	 * Never returns null: a null input gives an empty Categories, and an exception shows a toast
	 * and returns the partly filled object.
	 */
	private Categories getCategorieWithData(final Categories categories)
	{
		Categories returnCategories = new Categories();
		if (categories != null)
		{
			try 
			{
				returnCategories.GrWFav = categories.GrWFav;
				ArrayList<ProductGroup> pro = new ArrayList<ProductGroup>();
				for (ProductGroup pg : categories.ProG) 
				{
					if (pg.cou > 0)
					{
						pro.add(pg);
					}
				}
				returnCategories.ProG = pro;
			}
			catch (Exception e) 
			{
				Toast.makeText(mFragmentActivity, TAG + "/" + "getCategorieWithData(): " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}			
		}		
		return returnCategories;
	}
	
    /**
     * Depth-first search of the tree for the group matching both ids; it returns that group's own
     * ChG list, or null if no group matches.
     */
    protected ArrayList<ProductGroup> setNextLevel(ArrayList<ProductGroup> Categories, int groupId, int parentGroupId)
    {
    	ArrayList<ProductGroup> returnDataClinteFragment = null;
		try 
		{
			outer:
			for (ProductGroup product : Categories) 
	  		{    
				// Both ids must match, so a group with the same id under another parent is
				// skipped.
				if (product.PrGId == groupId && product.ParGId == parentGroupId)
				{
					returnDataClinteFragment = product.ChG;
					break outer;
				}
				else
				{
					if (product.ChG.size() > 0)
					{			  						
						// Subtrees are searched only while nothing has been found; once a result
						// exists, the next sibling with children ends the loop.
						if (returnDataClinteFragment == null)
						{								
							returnDataClinteFragment = setNextLevel(product.ChG, groupId, parentGroupId);						
						} 
						else 
						{
							break outer;
						}
					}
				}				
	  		}
		} 
		catch (Exception e) 
		{
			Toast.makeText(mFragmentActivity, TAG + "/" + "setNextLevel(): " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return returnDataClinteFragment;		
	}
    
    /**
     * Keeps groups with cou above zero; a null list is caught, shows a toast and yields an empty
     * list.
     */
    private ArrayList<ProductGroup> categorieContainData(ArrayList<ProductGroup> Categories)
	{
    	ArrayList<ProductGroup> returnCategories = new ArrayList<ProductGroup>();
    	try 
    	{
    		for (ProductGroup pG : Categories)
    		{
    			if (pG.cou > 0)
    			{
    				returnCategories.add(pG);
    			}
    		}
		} 
    	catch (Exception e) 
    	{
    		Toast.makeText(mFragmentActivity, TAG + "/" + "categorieContainData(): " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    	return returnCategories;		
	}
    
    /**
     * Writes the header text and rebinds the header click to step back. Unlike the back text, this
     * click rebuilds the first level from the cached tree when there is one.
     */
    protected void headerInfoAndOnClick(final String productGroupName)
    {    	
    	try 
    	{
    		//fetching data from product link and assign it headerProductCategName
			TextView headerProductCategName = (TextView) mFragmentActivity.findViewById(R.id.txtLink);
			
			if (mProductCategoriesHeader == null)
			{
				mProductCategoriesHeader = (LinearLayout) mFragmentActivity.findViewById(R.id.header_product_categories_linearlayout);
			}
			if (mProductCategoriesHeader != null)
			{
				mProductCategoriesHeader.setVisibility(View.VISIBLE);
			}
			// An empty name only shows the header, keeping the earlier text and click listener.
			if (!productGroupName.equals("") && headerProductCategName != null)
	        {
				mProductCategoriesHeader.setVisibility(View.VISIBLE);
				headerProductCategName.setVisibility(View.VISIBLE);
				headerProductCategName.setText(productGroupName);
				mProductCategoriesHeader.setOnClickListener(new View.OnClickListener() {
					
					@Override
		            public void onClick(View v)
		            {
		            	try 
		            	{
		            		mPage = 1;
		            		ProdCategHelperClass pchc = getHelperClassData();
		            		if (pchc != null)
		            		{
		            			createNextLevel(pchc.GroupId, pchc.ParentGroupId, pchc.ProductGroupName);
		            		} 
		            		else
		            		{
		            			setDefault();
		            			setHeaderVisible(false);
		            			if (mCategories != null)
		            			{
		            				createFirstLevel(mCategories);
		            			} 
		            			else
		            			{
		            				createFirstLevel(mStoreId);
		            			}		            			
		            		}	            		
						} 
		            	catch (Exception e) 
		            	{
		            		Toast.makeText(mFragmentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
						}	    		           	
		            }
		        });
	        }
		}
    	catch (Exception e) 
    	{
    		Toast.makeText(mFragmentActivity, TAG + "/" + "headerInfoAndOnClick(): " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    	   	
    }
    
    /**
     * Pops the current level and returns the new top entry, or null when nothing remains. On an
     * empty stack remove throws, the catch shows a toast, and the null result sends callers back
     * to the first level.
     */
    private ProdCategHelperClass getHelperClassData()
    {
    	try 
        {
        	if (ProdCategHelperData != null)
        	{
        		ProdCategHelperData.remove(ProdCategHelperData.size() - 1);	            			
    			if (ProdCategHelperData.size() > 0)
    			{
    				return ProdCategHelperData.get(ProdCategHelperData.size() - 1);	            				
    			}	            				
        	}
		} 
        catch (Exception e) 
        {
        	Toast.makeText(mFragmentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
        return null;
    }
    
    /**
     * Pushes an entry, creating the stack on first use; duplicate entries are allowed.
     */
    private void setProdCategClass(int groupId, int parentGroupId, String productGroupName)
    {
    	if (ProdCategHelperData == null)
			{
				ProdCategHelperData = new ArrayList<ProdCategHelperClass>();
			}
			ProdCategHelperClass prodCategHelperClass = new ProdCategHelperClass();
			prodCategHelperClass.GroupId = groupId;
			prodCategHelperClass.ParentGroupId = parentGroupId;
			prodCategHelperClass.ProductGroupName = productGroupName;
			ProdCategHelperData.add(prodCategHelperClass);
    }
    
    public void addDataToList(int recycler_order, boolean isAppend)
    {
    }
    
    /**
     * Calls cancel(true) on each of the two tasks that has been created.
     */
    public void cancelDownload() 
    {
        if (mHttpsService != null) 
        {
        	mHttpsService.cancel(true);
        }
        if (mPromHttpsService != null) 
        {
        	mPromHttpsService.cancel(true);
        }
    }
    
    /**
     * Back-stack entry holding a level's ids and header text; back navigation passes these to
     * createNextLevel.
     */
    class ProdCategHelperClass
    {
    	public int GroupId;
    	public int ParentGroupId;
    	public String ProductGroupName;
    }
}
