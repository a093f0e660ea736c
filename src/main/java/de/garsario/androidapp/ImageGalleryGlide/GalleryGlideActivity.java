/*
 * Shows a paged image gallery for one media item, which comes from the launching Intent or from
 * saved state. onCreate resets the shared GalleryHelper state, then starts a chain of asynchronous
 * requests. The media-info response feeds iniPagesData. That method fetches the frames for the
 * start page and then calls showPicker, which builds the ViewPager adapter and requests related
 * media for the final page. Much of the state sits in static GalleryHelper fields and static pager
 * fields, so up and back navigation call clearGalleryHelper to reset it. The toolbar menu shows or
 * hides a horizontal thumbnail strip, shares the current page image through Picasso and switches
 * the click markers on or off.
 */
package de.garsario.androidapp.ImageGalleryGlide;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.garsario.androidapp.App;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.ImageGalleryGlide.CustomViewPager.ImageViewPager;
import de.garsario.androidapp.ImageGalleryGlide.Drawee.RecyclingImageView;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Gallery.ImageViewerObj;
import de.garsario.androidapp.Model.Gallery.OtherMediaClass;
import de.garsario.androidapp.Model.Gallery.RecyclingImageViewObj;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.MediaFrame;
import de.garsario.androidapp.Model.MediaPage;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveDataExtern;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class GalleryGlideActivity extends AppCompatActivity implements App.IMemoryInfo {

    /**
     * Notified by the marker toggle in onOptionsItemSelected after the image URLs are rebuilt; the
     * flag asks the receiver to move to the last page.
     */
    public interface MyCustomObjectListener {
        public void onMenuClick(boolean isMoveToLastPage);
    }

    /**
     * These keys name both the launching Intent extras and the saved-instance Bundle entries, so
     * both getDataFromBundle overloads read the same names that onSaveInstanceState writes.
     */
    public static String MEDIA_OBLEKT="media_class";
    public static String START_PAGE="start_data_page";
    public static String MARKING_CIRCLE_WITH="marking_with_circle";

    /**
     * Reset to null in onCreate and assigned only through setCustomObjectListener.
     */
    private MyCustomObjectListener listener;

    /**
     * Each request kind keeps its own callback and HttpsService pair, so starting a request of
     * that kind can first cancel the previous one of the same kind.
     */
    private DownloadCallback mCallbackMedia = null;
    private HttpsService mHttpsServiceMedia = null;

    private DownloadCallback mCallbackPages = null;
    private HttpsService mHttpsServicePages = null;

    private DownloadCallback mCallbackMediaLastPage = null;
    private HttpsService mHttpsServiceMediaLastPage = null;

    /**
     * One-based page requested by the caller; -1 means none, and then showPicker leaves the pager
     * on its first item.
     */
    private int mStartDataPage = -1;

    boolean mMarkingWithCircle=false;
    /**
     * Stays 0 in this class and is copied into mRecyclingImageViewObj when that object is built.
     */
    private int mPromotionNumber=0;


    // Helper Objekte
    private ResponsMedia                mResponsMediaObj=null;
    private ArrayList<MediaFrame>       mFramelistHelp=null;
    /**
     * Frames for the start page. The same list object is handed to ImageViewerObj and to the
     * adapter, so the page callback clears and refills it in place instead of replacing it.
     */
    private ArrayList<MediaFrame>       mCurentFramelist=null;

    private ImageViewerObj mImageViewerObj;
    private RecyclingImageViewObj mRecyclingImageViewObj;
    /**
     * Filled by iniPagesData, which appends to it; horisontalScroller sizes the thumbnail strip
     * from it, so the strip needs the media-info response to have arrived.
     */
    private ArrayList<MediaPage> mMediaPageList;

    /**
     * Null until showPicker runs; the marker toggle calls notifyDataSetChanged on it.
     */
    private SlidingImage_Adapter adapter=null;
    /**
     * Kept in a field so the Target stays reachable while Picasso loads it, and so onDestroy can
     * cancel the request.
     */
    private Target target=null;
    /**
     * File and directory under which SaveDataExtern stores the bitmap being shared; the file's
     * extension also decides the MIME type in share.
     */
    private String mFileName="Image-Gallery-Share.jpg";
    private String mDirName="/ImageShare";

    private Toolbar mTopToolbar;

    /**
     * Request code for the share intent; onActivityResult ignores whatever comes back.
     */
    static final int PICK_CONTACT_REQUEST = 1;

    /**
     * Static, so the value is shared across instances. iniPagesData sets it from the page list
     * size, and showPicker then overwrites it with the URL array length.
     */
    private static int NUM_PAGES;
    /**
     * Referenced only in curentItem.
     */
    private static int currentPage = 0;
    /**
     * Static and assigned in showPicker; it stays null until then, which horisontalScroller checks
     * before resizing.
     */
    private static ImageViewPager mPager;
    /**
     * Null until onCreateOptionsMenu runs; updateMenuTitles reads it.
     */
    private Menu menu=null;
    /**
     * Added to or removed from the pager height as raw pixels, with no density scaling.
     */
    private int mHorisomtalLayoutHeight=380;

    private List<Data> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_glide);

        try {

            // A fresh start reads the Intent extras. A recreation reads the saved Bundle, which
            // onSaveInstanceState filled with the same three values.
            if (savedInstanceState == null) {
                getDataFromBundle();
            }

            if (savedInstanceState != null){
                getDataFromBundle(savedInstanceState);
            }

            mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(mTopToolbar);

            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The static frame list left over from a previous gallery is emptied before this one
            // loads.
            GalleryHelper.clearCurentFramelist();

            // When Pages is 0 or less, the URLs are added later, in the media-info callback, once
            // the response gives the page count.
            if (mResponsMediaObj.Pages>0)
            {
                GalleryHelper.addImageUrls(mResponsMediaObj);
            }


            listener = null;

            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryClass();

            // Glide's memory cache is emptied and its memory category raised to HIGH while the
            // gallery runs; onDestroy restores NORMAL.
            Glide.get(getApplicationContext()).clearMemory();
            Glide.get(getApplicationContext()).setMemoryCategory(MemoryCategory.HIGH);

            // iniMediaData only starts the asynchronous chain, so iniClickSymbol runs at once,
            // before any response arrives.
            iniMediaData();
            iniClickSymbol();

            PiwikClass.Screen(getApplication(), "Gallery", "Gallery " + mResponsMediaObj.RN);

        } catch (Exception ex) {
            // Any exception here, including one from a missing media object, is logged and the
            // activity stays on the bare layout with no pager.
            Helper.errorLogging(ex,"GalleryGlideActivity/onCreate",GalleryGlideActivity.this);
        }
    }

    /**
     * Toggled from the menu; horisontalScroller reads it to decide whether the pager shrinks or
     * grows.
     */
    private boolean isHorisontalGallery=false;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_gallery, menu);
            // Kept so updateMenuTitles can set the header later. If showPicker runs before this,
            // updateMenuTitles finds menu null and only logs the exception.
            this.menu = menu;

        }catch (Exception ex){
            Helper.errorLogging(ex,"GalleryGlideActivity/onCreateOptionsMenu",GalleryGlideActivity.this);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            int id = item.getItemId();

            if (id == R.id.action_horisontal_gallery) {
                // The flag is flipped before horisontalScroller runs, so the resize follows the
                // new state.
                isHorisontalGallery=!isHorisontalGallery;
                horisontalScroller();
                return true;
            }
            else if (id == android.R.id.home || id == android.R.id.home) {
                // Up navigation resets the shared static gallery state before finishing, as
                // onBackPressed does.
                clearGalleryHelper();
                finish();
                return true;
            }
            else if (id == R.id.action_share) {
                share();
                return true;
            }
            else if (id == R.id.action_klick_marker) {
                // Flips the global marker flag, then rebuilds the static URL arrays. The adapter
                // is notified once after clearing and again after refilling, and the listener is
                // then asked to move to the last page.
                if (UserSettingsObj.MediaSymbolAn)
                {
                    UserSettingsObj.MediaSymbolAn=false;
                    Toast.makeText(this,"Marker abgeschaltet", Toast.LENGTH_LONG).show();
                }
                else
                {
                    UserSettingsObj.MediaSymbolAn=true;
                    Toast.makeText(this,"Marker eingeschaltet", Toast.LENGTH_LONG).show();
                }

                GalleryHelper.clearImageUrls();

                adapter.notifyDataSetChanged();

                // Same guard as in onCreate: the URLs are only rebuilt when a page count is known.
                if (mResponsMediaObj.Pages>0)
                {
                    GalleryHelper.addImageUrls(mResponsMediaObj);
                }

                adapter.notifyDataSetChanged();

                listener.onMenuClick(true);

                return true;
            }

        } catch (Exception ex) {
            Helper.errorLogging(ex, "GalleryGlideActivity/onOptionsItemSelected", GalleryGlideActivity.this);
        }

        // Items not handled above, and items whose handling threw, fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the zoom image of the current page through Picasso. Once the bitmap is decoded it is
     * saved and sent with an ACTION_SEND intent; failed loads do nothing.
     */
    private void share() {
        try{
            target = new Target(){

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from){

                    // Save reports whether the bitmap was written as mFileName under mDirName.
                    Boolean rtr=SaveDataExtern.GetInstance(GalleryGlideActivity.this).Save(bitmap,mFileName,mDirName);

                    boolean isBitdata=false;
                    Uri bmpUri=null;

                    // If saving failed, the bitmap is inserted into the MediaStore and that
                    // content Uri is sent instead. rtr is then forced to true so the sharing block
                    // below still runs.
                    if (rtr!=true)
                    {
                        bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, "title", null));
                        isBitdata=true;
                        rtr=true;
                    }

                    if (rtr==true){
                        try {

                            // The saved file is looked up even in the MediaStore case, because its
                            // name supplies the extension for the MIME type.
                            File f=SaveDataExtern.GetInstance(GalleryGlideActivity.this).Get(mFileName,mDirName);

                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            Intent newIntent = new Intent(Intent.ACTION_SEND);
                            // For "Image-Gallery-Share.jpg" the text after the last dot is "jpg",
                            // which MimeTypeMap maps to "image/jpeg".
                            String mimeType = myMime.getMimeTypeFromExtension(f.getName().substring(f.getName().lastIndexOf(".") + 1));
                            newIntent.setType(mimeType);

                            if(isBitdata)
                                newIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            else
                                newIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));

                            // The process VM policy is replaced by one built from an empty
                            // builder, which enables no detections, before the file Uri is passed
                            // to another app.
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            startActivityForResult(newIntent, PICK_CONTACT_REQUEST);

                        } catch (Exception e) {
                            // Failures while building or starting the share intent appear only as
                            // a short toast with the exception message.
                            Toast t = Toast.makeText(GalleryGlideActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                            t.show();
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };

            // Shares the page shown in the pager (zero-based, as imageUrlsZoom).
            Picasso.get().load(GalleryHelper.imageUrlsZoom[mPager.getCurrentItem()]).into(target);
        }
        catch (Exception e) {
            Helper.errorLogging(e,"GalleryGlideActivity/share",GalleryGlideActivity.this);
        }
    }

    /**
     * Results from the share intent are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Entry point of the load chain: the media-info response is passed on to iniPagesData.
     */
    private void iniMediaData() {
        try {

            getMediaDataFromServer(new ICallBackAll<ArrayList<MediaPage>>() {
                @Override
                public void callback(ArrayList<MediaPage> list) {
                    iniPagesData(list);
                }
            });
        }
        catch (Exception ex)
        {
            Log.e("GalleryActivity", "iniMediadata():>>>" + ex.getMessage());
            Helper.errorLogging(ex,"GalleryGlideActivity/iniMediaData",GalleryGlideActivity.this);
        }
    }

    private void getMediaDataFromServer(final ICallBackAll<ArrayList<MediaPage>> mICallBackAll)
    {
        try {

            // Any earlier media-info request is cancelled first, so only one callback of this kind
            // delivers.
            cancelDownloadApiMediaData();

            // HttpsServiceParameter.activity is a static field and is set to this activity before
            // each request is built.
            HttpsServiceParameter.activity=this;
            HttpsServiceParameter https = new HttpsServiceParameter();
            https.PostRequestMethod = false;
            https.Url = AppObject.MAIN_API_URL() + "GetMediaInfoQuick";
            https.ParameterList.put("mediaid", mResponsMediaObj.medId);
            https.SetAuthentifizierungsParam(false, AppObject.Instance(), false);
            Log.e("GalleryActivity/Path:", Helper.getPath(https));

            mCallbackMedia = new DownloadCallback<String>() {
                @Override
                public void updateFromDownload(String json) {
                    try {
                        GsonRequest<MediaPage> mGsonRequest = new GsonRequest<MediaPage>(GalleryGlideActivity.this);
                        ArrayList<MediaPage> list = mGsonRequest.GetGsonListRequest(json.toString(), new MediaPage(),
                                new TypeToken<ArrayList<MediaPage>>() {}.getType());

                        if (mResponsMediaObj.Pages<=0)
                        {
                            mResponsMediaObj.Pages=list.size();
                            GalleryHelper.addImageUrls(mResponsMediaObj);
                        }

                        // Reached only when parsing succeeds. A parse error is logged and the
                        // chain stops here, so no pager is built.
                        mICallBackAll.callback(list);

                    } catch (Exception ex2) {
                        Log.e("gLocalStoFrSer/upFDown", ex2.getMessage());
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

            mHttpsServiceMedia = new HttpsService(this, mCallbackMedia, true);
            mHttpsServiceMedia.execute(https);

        } catch (Exception ex) {

            Helper.errorLogging(ex, "GalleryGlideActivity/getMediaDataFromServer", GalleryGlideActivity.this);
        }
    }

    /**
     * Stores the page list and builds the two view-model objects on the first call only. It then
     * requests the frames for the start page and hands them to showPicker.
     */
    private void iniPagesData(ArrayList<MediaPage> mediaPageList){

        try{

            if (mMediaPageList==null)
                mMediaPageList=new ArrayList<MediaPage>();

            // addAll appends, so a second call would add to the pages already held, while
            // NUM_PAGES counts only the latest list.
            mMediaPageList.addAll(mediaPageList);
            NUM_PAGES = mediaPageList.size();

            // A start page of -1 means none was given and is treated as page 1, which the frame
            // request and the header then use.
            if (mResponsMediaObj.StartPage==-1)
                mResponsMediaObj.StartPage=1;

            if (mCurentFramelist==null)
                mCurentFramelist = new ArrayList<MediaFrame>();

            // Built only once. ImageViewerObj holds references to mMediaPageList and
            // mCurentFramelist, so later changes to those lists show through it.
            if (mImageViewerObj==null)
            {
                mImageViewerObj=new ImageViewerObj();
                mImageViewerObj.mMediaInfoList=mMediaPageList;
                mImageViewerObj.mFramelist=mCurentFramelist;
            }

            if (mRecyclingImageViewObj==null)
            {
                mRecyclingImageViewObj = new RecyclingImageViewObj();
                mRecyclingImageViewObj.mStoreId= mResponsMediaObj.StId;
                mRecyclingImageViewObj.mPromotionNumber = mPromotionNumber;
                // The promotion page field receives the total page count, not a page index.
                mRecyclingImageViewObj.mPromotionPage = mResponsMediaObj.Pages;
                mRecyclingImageViewObj.mImagePath = mResponsMediaObj.imgPath;
                mRecyclingImageViewObj.mMediaID = mResponsMediaObj.medId;
                mRecyclingImageViewObj.mPriceCount =  mResponsMediaObj.MedCount;
                mRecyclingImageViewObj.mResellerName = mResponsMediaObj.RN;
            }

            try {

                getPagesInfoFromServer(new ICallBackAll<ArrayList<MediaFrame>>() {
                    @Override
                    public void callback(ArrayList<MediaFrame> frameList) {

                        if (mCurentFramelist == null)
                            mCurentFramelist = new ArrayList<MediaFrame>();

                        mCurentFramelist.clear();
                        mCurentFramelist.addAll(frameList);

                        // The frames are also passed to GalleryHelper together with the start
                        // page, so the static helper knows which page they belong to.
                        GalleryHelper.addCurentFramelist(frameList, mResponsMediaObj.StartPage);

                        // The pager is built only after the frame response arrives, so it never
                        // starts without frame data.
                        showPicker(mResponsMediaObj.StartPage, mImageViewerObj, mRecyclingImageViewObj, mCurentFramelist);
                    }
                });
            }
            catch (Exception ex)
            {
                Log.e("GalleryGlideActivity", "iniPagesData()==>> " + ex.getMessage());
                Helper.errorLogging(ex, "GalleryGlideActivity/iniPagesData_1", GalleryGlideActivity.this);
            }
        }
        catch (Exception ex)
        {
            Helper.errorLogging(ex, "GalleryGlideActivity/iniPagesData", GalleryGlideActivity.this);
        }

    }

    /**
     * Uses the media object's StartPage as the page to request.
     */
    public void getPagesInfoFromServer(ICallBackAll<ArrayList<MediaFrame>> mICallBackAll)
    {
        getPagesInfoFromServer( mResponsMediaObj.StartPage,mICallBackAll);
    }

    public void getPagesInfoFromServer(int page,final ICallBackAll<ArrayList<MediaFrame>> mICallBackAll)
    {
        try {

            // Cancels any pending frame request so that callbacks from two pages cannot overlap.
            cancelDownloadApiPagesData();

            HttpsServiceParameter.activity=this;
            HttpsServiceParameter https = new HttpsServiceParameter();
            https.PostRequestMethod = false;
            https.Url = AppObject.MAIN_API_URL() + "GetPageInfoQuick";
            https.ParameterList.put("mediaid", mResponsMediaObj.medId);
            https.ParameterList.put("storeId", mResponsMediaObj.StId);
            https.ParameterList.put("page", page);
            https.SetAuthentifizierungsParam(false, AppObject.Instance(), false);

            Log.e("GalleryActivity/Path:", "getPagesInfoFromServer()==>> " + Helper.getPath(https));

            mCallbackPages = new DownloadCallback<String>() {
                @Override
                public void updateFromDownload(String json) {
                    try {
                        ArrayList<MediaFrame> list = new ArrayList<MediaFrame>();
                        // GalleryHelper.GetFrameList converts the JSON array, and its result is
                        // copied into a new list that the callback receives.
                        list.addAll(GalleryHelper.GetFrameList(new JSONArray(json)));
                        mICallBackAll.callback(list);

                    } catch (Exception ex2) {
                        Log.e("gLocalStoFrSer/upFDown", ex2.getMessage());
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

            mHttpsServicePages = new HttpsService(this, mCallbackPages, true);
            mHttpsServicePages.execute(https);

        } catch (Exception ex) {

            Helper.errorLogging(ex, "GalleryGlideActivity/getPagesInfoFromServer", GalleryGlideActivity.this);

        }
    }

    /**
     * Builds the pager adapter from the loaded objects and wires page-change tracking. It then
     * starts the related-media request, updates the header and jumps to the requested page.
     */
    protected void showPicker(int startPage, ImageViewerObj mImageViewerObj,RecyclingImageViewObj recyclingImageViewObj,ArrayList<MediaFrame> aFrame ) {

        try{

            mPager = (ImageViewPager) findViewById(R.id.pager);

            adapter = new SlidingImage_Adapter(this, mPager,mImageViewerObj,recyclingImageViewObj,aFrame,mStartDataPage);
            mPager.setAdapter(adapter);

            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        Thread.sleep(100);

                        PiwikClass.Event(GalleryGlideActivity.this.getApplication(),"Gallery "+recyclingImageViewObj.mResellerName+" Seite:"+position+ "/"+NUM_PAGES, "Slide");
                    }
                    catch (Exception e) {
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });


            // Gives the media id to GalleryHelper; clearGalleryHelper later resets it with 0.
            GalleryHelper.setMediaIDAndOverviewData(mResponsMediaObj.medId,this);

            // The related-media request starts only once the pager exists.
            getLastPageMediaData();

            final float density = getResources().getDisplayMetrics().density;

            // Overwrites NUM_PAGES with the URL array length, which can differ from the page list
            // size set in iniPagesData.
            NUM_PAGES = GalleryHelper.imageUrls.length;

            // For start page 1 and 12 URLs, the header reads the reseller header followed by
            // "1/12".
            updateMenuTitles(recyclingImageViewObj.mResellerName,NUM_PAGES,startPage);

            // mStartDataPage is one-based, so page 3 selects pager item 2; values of 0 or -1 leave
            // item 0 selected.
            if (mStartDataPage>0) {
                if (mMarkingWithCircle)
                    mPager.setCurrentItem(mStartDataPage - 1);
                else
                    mPager.setCurrentItem(mStartDataPage - 1);
            }

        } catch (Exception ex) {
            Helper.errorLogging(ex,"GalleryGlideActivity/showPicker",GalleryGlideActivity.this);

        }
    }

    /**
     * The related-media result is stored in GalleryHelper, where other code in the program reads
     * it.
     */
    private void getLastPageMediaData(){

        try {
            getLastPageMediaDataFromServer(new ICallBackAll<OtherMediaClass>() {
                @Override
                public void callback(OtherMediaClass omc) {
                    GalleryHelper.setOtherMediaClass(omc);
                }
            });
        }
        catch (Exception ex)
        {
            Log.e("GalleryActivity", "iniMediadata():>>>" + ex.getMessage());
            Helper.errorLogging(ex,"GalleryGlideActivity/getLastPageMediaData",GalleryGlideActivity.this);
        }
    }

    /**
     * Requests up to two related media items, sending the device latitude and longitude, and
     * passes the parsed object to the callback.
     */
    private void getLastPageMediaDataFromServer(final ICallBackAll<OtherMediaClass> mICallBackAll)
    {
        try {

            // Cancels any earlier related-media request before starting a new one.
            cancelDownloadApiLastPagesData();

            HttpsServiceParameter.activity=this;
            HttpsServiceParameter https = new HttpsServiceParameter();
            https.PostRequestMethod = false;
            https.Url = AppObject.MAIN_API_URL() + "OtherMedia";
            https.ParameterList.put("mediaid", mResponsMediaObj.medId);
            https.ParameterList.put("storeId", mResponsMediaObj.StId);
            https.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            https.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            https.ParameterList.put("maxItems", 2);
            https.SetAuthentifizierungsParam(false, AppObject.Instance(), true);

            Log.e("GalleryActivity/Path:", "getLastPageMediaDataFromServer(): " + Helper.getPath(https));

            mCallbackMediaLastPage = new DownloadCallback<String>() {
                @Override
                public void updateFromDownload(String json) {
                    try {
                        GsonRequest<OtherMediaClass> mGsonRequest = new GsonRequest<OtherMediaClass>(GalleryGlideActivity.this);
                        // Unlike the media-info request, the response here is parsed as a single
                        // object, not a list.
                        OtherMediaClass omc = mGsonRequest.GetGsonObjRequest(json.toString(),new OtherMediaClass(),
                                new TypeToken<OtherMediaClass>() {}.getType());

                        mICallBackAll.callback(omc);

                    } catch (Exception ex2) {
                        Log.e("gLocalStoFrSer/upFDown", ex2.getMessage());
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

            mHttpsServiceMediaLastPage = new HttpsService(this, mCallbackMediaLastPage, true);
            mHttpsServiceMediaLastPage.execute(https);

        } catch (Exception ex) {

            Helper.errorLogging(ex, "GalleryGlideActivity/getLastPageMediaDataFromServer", GalleryGlideActivity.this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The boolean and the int are stored with putSerializable as boxed values. getBoolean and
        // getInt in the Bundle overload still read them, because the Bundle keeps them as Boolean
        // and Integer.
        savedInstanceState.putSerializable(MEDIA_OBLEKT,mResponsMediaObj);
        savedInstanceState.putSerializable(MARKING_CIRCLE_WITH,mMarkingWithCircle);
        savedInstanceState.putSerializable(START_PAGE,mStartDataPage);
    }

    /**
     * Reads the launch extras with defaults of -1 and false; the media object is null if the extra
     * is absent.
     */
    private void getDataFromBundle() {

        try {

            mStartDataPage = getIntent().getIntExtra(START_PAGE, -1);
            mMarkingWithCircle = getIntent().getBooleanExtra(MARKING_CIRCLE_WITH, false);
            mResponsMediaObj=(ResponsMedia) getIntent().getSerializableExtra(MEDIA_OBLEKT);

        } catch (Exception ex) {

            Helper.errorLogging(ex,"GalleryGlideActivity/getDataFromBundle_1",GalleryGlideActivity.this);
        }
    }

    /**
     * Restores the three values saved by onSaveInstanceState, using the same defaults as the
     * Intent overload.
     */
    private void getDataFromBundle(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            try {

                mStartDataPage = savedInstanceState.getInt(START_PAGE, -1);
                mMarkingWithCircle = savedInstanceState.getBoolean(MARKING_CIRCLE_WITH, false);
                mResponsMediaObj =(ResponsMedia)savedInstanceState.getSerializable(MEDIA_OBLEKT);

            } catch (Exception ex) {

                Helper.errorLogging(ex,"GalleryGlideActivity/getDataFromBundle_2",GalleryGlideActivity.this);
            }
        }
    }

    /**
     * The NUM_PAGES parameter hides the static field of the same name, and the title uses the
     * argument.
     */
    public void updateMenuTitles(String mResellerName,int NUM_PAGES,int startPage) {

        try {
            int currentPageNumber = startPage;
            MenuItem show_store_name = menu.findItem(R.id.show_store_name);
            show_store_name.setTitle(GalleryHelper.GalleryHeaderReseller(mResellerName) + " " + currentPageNumber + "/" + NUM_PAGES);
        }
        catch (Exception ex)
        {
            Helper.errorLogging(ex,"GalleryGlideActivity/updateMenuTitles",GalleryGlideActivity.this);
        }
    }

    /**
     * Memory callback from App. It is registered in onResume, unregistered in onStop and does
     * nothing here.
     */
    @Override
    public void goodTimeToReleaseMemory() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister call in onStop.
        App.registerMemoryListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Glide's memory cache is emptied each time the activity stops.
        Glide.get(this).clearMemory();

        try {
            // Exceptions while unregistering are ignored.
            App.unregisterMemoryListener(this);
        }
        catch(Exception ex){}
    }

    @Override
    public void onDestroy() {

        try {
            // Restores the memory category raised in onCreate and empties the cache again.
            Glide.get(getApplicationContext()).setMemoryCategory(MemoryCategory.NORMAL);
            Glide.get(getApplicationContext()).clearMemory();

            if (target != null) {
                // Cancels a share load that is still pending, so onBitmapLoaded cannot run after
                // destruction.
                Picasso.get().cancelRequest(target);
            }

            // Cancel download API data
            cancelDownloadApiData();

            if (GalleryHelper.mAppDashboard!=null) {
                // Drops the static dashboard reference held by GalleryHelper.
                GalleryHelper.mAppDashboard = null;
            }

        } catch (Exception ex) {
            Helper.errorLogging(ex,"GalleryGlideActivity/onDestroy",GalleryGlideActivity.this);
        }

        // Runs after cleanup even when cleanup threw, because the catch ends before it.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The superclass handles back first, then the static gallery state is reset.
        clearGalleryHelper();
    }

    /**
     * Resets the static GalleryHelper state: the media id becomes 0, and the frames, URLs and oval
     * frame list are cleared.
     */
    private void clearGalleryHelper() {

        try {
            GalleryHelper.setMediaIDAndOverviewData(0,this);
            GalleryHelper.clearCurentFramelist();
            GalleryHelper.clearImageUrls();

            GalleryHelper.deleteOvalFrameList(this);

        } catch (Exception ex) {
            Helper.errorLogging(ex,"GalleryGlideActivity/clearGalleryHelper",GalleryGlideActivity.this);
        }
    }

    public void cancelDownloadApiData(){
        cancelDownloadApiMediaData();
        cancelDownloadApiPagesData();
    }

    /**
     * The service is null until the first request; true is passed on to the service's cancel.
     */
    public void cancelDownloadApiMediaData(){
        if (null != mHttpsServiceMedia) {
            mHttpsServiceMedia.cancel(true);
        }
    }

    public void cancelDownloadApiPagesData(){
        if (null != mHttpsServicePages) {
            mHttpsServicePages.cancel(true);
        }
    }

    public void cancelDownloadApiLastPagesData(){
        if (null != mHttpsServiceMediaLastPage) {
            mHttpsServiceMediaLastPage.cancel(true);
        }
    }

    RecyclerView horizontal_recycler_view;
    HorizontalAdapter horizontalAdapter;

    /**
     * Changes the pager height by mHorisomtalLayoutHeight and binds a new thumbnail adapter. It is
     * called right after isHorisontalGallery is flipped.
     */
    private void horisontalScroller(){

        try{

            if (mPager!=null) {

                // With a 1500 px pager, showing the strip sets the height to 1120 and hiding it
                // sets it to 1880; both use the height measured now, before this change.
                final int viewPagerHigth = mPager.getHeight();
                ViewGroup.LayoutParams layoutparams=mPager.getLayoutParams();

                if (isHorisontalGallery) {
                    layoutparams.height =viewPagerHigth - mHorisomtalLayoutHeight;
                }
                else {
                    layoutparams.height =viewPagerHigth + mHorisomtalLayoutHeight;
                }

                mPager.requestLayout();

                // A new adapter is built on every toggle, with one item per page in
                // mMediaPageList.
                horizontalAdapter = new GalleryGlideActivity.HorizontalAdapter(mMediaPageList.size(),getApplication());

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

                horizontal_recycler_view = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
                horizontal_recycler_view.setLayoutManager(linearLayoutManager);
                horizontal_recycler_view.setAdapter(horizontalAdapter);

                LinearLayout base=(LinearLayout)findViewById(R.id.horisontal_base_scroller);
                LinearLayout scroller=(LinearLayout)findViewById(R.id.horisontal_scroller);

                // The strip is moved to the front of its parent and its translationZ is animated
                // to 100 over 2000 ms, so it draws above its siblings.
                base.bringChildToFront(scroller);

                ObjectAnimator mover = ObjectAnimator.ofFloat(scroller, "translationZ", 100);
                mover.setDuration(2000);
                mover.start();

            }
        }
        catch (Exception ex)
        {
            Helper.errorLogging(ex,"GalleryGlideActivity/horisontalScroller",GalleryGlideActivity.this);
        }
    }

    /**
     * Builds the request parameters for one page thumbnail without sending them; loadPic loads the
     * string that Helper.getPath makes from them.
     */
    private HttpsServiceParameter getThumbnailFromServer(int position) {

        HttpsServiceParameter https= new  HttpsServiceParameter();
        try
        {

            HttpsServiceParameter.activity=this;
            https.PostRequestMethod = false;
            https.Url = AppObject.MAIN_PIC_ADRESS_1 + "Thumbnail";
            https.ParameterList.put("imagePath", mResponsMediaObj.imgPath);
            // Adapter positions are zero-based and the server page is one-based, so position 0
            // asks for page 1.
            https.ParameterList.put("page", position +1);
            https.ParameterList.put("maxWidth", AppObject.IMAGE_WIDTH_EDGE);
            https.ParameterList.put("maxHeight", AppObject.IMAGE_HEIGHT_EDGE);
            https.ParameterList.put("fill", false);

            Log.e("GalleryActivity/Path:", Helper.getPath(https));

        } catch (Exception ex) {

            Helper.errorLogging(ex, "GalleryGlideActivity/getThumbnailFromServer", GalleryGlideActivity.this);
        }

        // The parameters are returned even when building them threw partway through.
        return https;
    }

    public class Data {
        public int imageId;
        public String txt;

        Data(int imageId, String txt) {
            this.imageId = imageId;
            this.txt = txt;
        }
    }

    /**
     * Adapter for the thumbnail strip: each item loads its page thumbnail through Glide and moves
     * the pager when tapped.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        /**
         * Fixed when the adapter is built; a later change to the page list does not change the
         * count.
         */
        int mLenght;
        /**
         * Set to the application context in horisontalScroller, so Glide ties these loads to the
         * application rather than to the activity lifecycle.
         */
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder{

            ImageView imageView;
            TextView txtview;

            public MyViewHolder(View view){
                super(view);
                imageView = (ImageView)view.findViewById(R.id.imageview);
                txtview =  (TextView)view.findViewById(R.id.txtview);
            }
        }

        public HorizontalAdapter(int size,Context aContext){
            context=aContext;
            mLenght=size;
        }

        @Override
        public HorizontalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HorizontalAdapter.MyViewHolder holder, final int position) {

            try {

                HttpsServiceParameter params=getThumbnailFromServer(position);
                loadPic(Helper.getPath(params), holder.imageView);

                // The label is one-based, while the position passed to curentItem stays zero-based
                // to match the pager's item index.
                holder.txtview.setText("" + (position + 1));
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(GalleryGlideActivity.this, "", Toast.LENGTH_SHORT).show();
                        curentItem(position);
                    }
                });
            }
            catch (Exception ex)
            {
                Helper.errorLogging(ex,"GalleryGlideActivity/HorizontalAdapter",GalleryGlideActivity.this);

            }

        }

        public void loadPic(String aPath, ImageView img) {

            try {

                // Shows a placeholder while loading, fits the image to the view centre, caches
                // both original and transformed data on disk and prefers ARGB_8888 decoding.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.no_image64x64)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_ARGB_8888);

                Glide.with(context)
                        .load(aPath)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(img);
            }
            catch (Exception ex)
            {
                Helper.errorLogging(ex,"GalleryGlideActivity/loadPic",GalleryGlideActivity.this);
            }

        }

        @Override
        public int getItemCount() {
            return mLenght;
        }
    }

    /**
     * Moves the pager smoothly to mPosition about one second later, through a Handler created on
     * the calling thread, which is the main thread when a thumbnail is tapped.
     */
    public void curentItem(final int mPosition){
        try{
            final Handler handler = new Handler();

            final Runnable Update = new Runnable() {
                public void run() {
                    // Sets currentPage back to 0 when it equals NUM_PAGES; the jump itself uses
                    // only mPosition.
                    if (currentPage == NUM_PAGES) {
                        currentPage = 0;
                    }
                    mPager.setCurrentItem(mPosition, true);
                    // Removes any further queued runs of this Runnable from the handler.
                    handler.removeCallbacks(this);
                }
            };

            // The Timer fires after 1000 ms. cancel() inside run stops the TimerTask, so the 1000
            // ms period never repeats and the Update runs once.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {

                    handler.post(Update);
                    cancel();
                }
            }, 1000, 1000);
        }
        catch (Exception ex){
            Helper.errorLogging(ex,"GalleryGlideActivity/curentItem",GalleryGlideActivity.this) ;
        }
    }

    public void setCustomObjectListener(RecyclingImageView view, MyCustomObjectListener listener) {
        // Only the listener is kept; the view argument is not stored.
        this.listener = listener;
    }

    // Klick-Marker einblenden
    private void iniClickSymbol(){

        // MediaSymbolAn is set to the opposite of the stored setting, so a true
        // getMediaClickSymbol switches the markers off.
        if (UserSettingsObj.getMediaClickSymbol(this))
        {
            UserSettingsObj.MediaSymbolAn=false;
        }
        else
        {
            UserSettingsObj.MediaSymbolAn=true;
        }
    }
}
