/*
 * Shows one promotion (a ResponsAllClass) in a full-screen translucent dialog with its picture,
 * price, store, validity text and seal. From the dialog the user can zoom the picture, open the
 * store map, share the picture, toggle the promotion as a favorite, add it to the shopping list,
 * open its media gallery or open the product screen. The constructor used sets isNormalWindows.
 * onCreate reads that flag to build the view with createWin or createGalleryWin, and onClick reads
 * it again to pick the shopping-list target. Both builders route the close, favorite,
 * shopping-list, media and product taps to this dialog's onClick, and both schedule
 * loadThermometer. A favorite toggle flips mObj.IsPF and marks the dialog, so dismiss asks the
 * opening screen to refresh; that screen is found through mActivityEnum and getVisibleFragment.
 */
package de.garsario.androidapp.DialogViews;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.garsario.androidapp.AppDashboard;
import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Fragments.CouponsFragment;
import de.garsario.androidapp.Fragments.ExtraProdFragment;
import de.garsario.androidapp.Fragments.ProductsFragment;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.SimpleGestureFilter;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Maps.MapStoreActivity;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.PrimalActivities.PromotionActivity;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveDataExtern;
import de.garsario.androidapp.ShoppingList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * mObj is the caller's own object, not a copy made here, so a favorite toggle made in this dialog
 * is visible on the caller's object after dismissal.
 */
public class PromotionDialog extends Dialog implements View.OnClickListener {
    // Picasso holds targets weakly: the share picture's target is kept here until it arrives.
    private Target shareTarget;

    /**
     * Target of the large promotion picture; both window builders fill it through Glide.
     */
    private ImageView mImageView = null;
    private ResponsAllClass mObj = null;
    private Picasso mPicasso = null;

    private Bitmap mShareBitmap = null;

    private Picasso.Builder picassoBuilder;
    private String mDirName = "/ShoppingList";
    private String mFileName = "ShoppingListObj";

    /**
     * Set by the constructors: 0 for the dashboard variant, 1 for the gallery variant. onCreate
     * uses it to choose the window builder, and the shopping-list branch of onClick uses it to
     * choose where the promotion is added.
     */
    private int isNormalWindows = 0;
    /**
     * Identifies the screen that opened the dialog; reloadBaseActivity and getVisibleFragment use
     * it to decide which fragment or activity to refresh after a favorite change.
     */
    private AppEnum.ActivityEnum mActivityEnum = AppEnum.ActivityEnum.unknown;

    /**
     * Becomes true on any tap of the favorite button, whatever the server callback reports, so
     * dismiss then triggers a refresh of the opening screen.
     */
    private Boolean isFavoritOperate = false;
    /**
     * cancelDownloadApiData cancels this service when it is non-null.
     */
    private HttpsService mHttpsServiceAddToShoppingL;
    private DownloadCallback mCallbackAddToShoppingL;

    /**
     * The three shopping-list, media and product layouts are held in fields so the null checks in
     * the window builders attach each click listener only once.
     */
    private LinearLayout mAddProduct = null;
    private LinearLayout mAddShopplist;
    private LinearLayout mAddMedia;

    /**
     * Request code passed to requestPermissions; the permission result is delivered to the
     * activity, not to this dialog.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public Activity mActivity;
    public Dialog d;
    public Button yes, no;

    /**
     * Dashboard variant: the caller supplies the Picasso instance, and the window is built by
     * createWin.
     */
    public PromotionDialog( Activity activity, ResponsAllClass obj, Picasso picasso, AppEnum.ActivityEnum fromActivity){
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The activity must be an AppDashboard; any other activity makes this cast throw
        // ClassCastException while the dialog is being constructed.
        mActivity = (AppDashboard) activity;
        mActivityEnum = fromActivity;
        mObj = obj;
        mPicasso = picasso;

        isNormalWindows = 0;
    }


    /**
     * Gallery variant: accepts any Activity, uses the Picasso.get() singleton and
     * fills the window with createGalleryWin.
     */
    public PromotionDialog( Activity activity, ResponsAllClass obj, AppEnum.ActivityEnum fromActivity)
    {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mActivity = activity;
        mActivityEnum = fromActivity;
        mObj = obj;
        picassoBuilder = new Picasso.Builder(activity.getApplicationContext());
        // mPicasso is the process-wide Picasso instance here, and the zoom dialogs receive it.
        mPicasso = Picasso.get();
        // The gallery flag also sends the shopping-list tap through GalleryHelper's stored
        // activities instead of a direct ShoppingList cast.
        isNormalWindows = 1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before any content is set, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.promotion_dialog);
        // Cleared on each creation, so only favorite taps made in this showing trigger the refresh
        // in dismiss.
        isFavoritOperate = false;

        // Only values 0 and 1 are checked; any other value would leave the inflated layout
        // unbound.
        if(isNormalWindows == 0) { createWin(); }
        if(isNormalWindows == 1) { createGalleryWin(); }

        // The star reflects the favorite state stored on the promotion: blue when IsPF is true,
        // white otherwise.
        if(mObj != null) {  setFavoritIcon( mObj.IsPF); }
        // Reports a screen view to Piwik tracking, with the promotion's PFN appended to the screen
        // title.
        if(mActivity != null) { PiwikClass.Screen(mActivity.getApplication(),"Angebote Dialog", "Angebote Dialog: " + mObj.PFN); }
    }



    /**
     * Builds the dashboard variant: loads the picture, fills the text views, sets the seal and
     * wires all click handlers, then schedules the thermometer animation.
     */
    private void createWin(){
        mImageView = findViewById(R.id.promotionImg);

        // ARGB_8888 decodes at full colour quality, and DiskCacheStrategy.ALL caches both the
        // downloaded data and the decoded result. The same options object is handed to
        // loadThermometer.
        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Glide is bound to the application context, so the load is not tied to the lifecycle of
        // the hosting activity.
        Glide.with(mActivity.getApplicationContext()).load(Helper.GetPicPath(mObj, AppEnum.PicQuality.high560))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(mImageView);

        TextView name = findViewById(R.id.promotionName);
        TextView validity = findViewById(R.id.promotionValidity);
        TextView price = findViewById(R.id.txtPromotionPrice);
        TextView store = findViewById(R.id.txtStore);
        TextView storeStr = findViewById(R.id.txtStoreStr);
        TextView storeCity = findViewById(R.id.txtStoreCity);
        ImageView imagePick = findViewById(R.id.imageViewPick);
        ImageView imageThermo = findViewById(R.id.imageViewThermo);
        // The seal is made visible first, so only the rules below can hide it.
        imagePick.setVisibility(View.VISIBLE);

        ImageView proDialogZoom = findViewById(R.id.proDialogZoom);
        ImageView proDialogShare = findViewById(R.id.proDialogShare);
        ImageView proDialogAddMap = findViewById(R.id.proAddMap);
        LinearLayout imageLinearLayout = findViewById(R.id.imageLLayout);

        ImageView close = findViewById(R.id.imgClosePromDialog);
        close.setOnClickListener(this);

        // The null guards mean the listeners are attached only the first time the window is built.
        if(mAddShopplist == null) { mAddShopplist = findViewById(R.id.addShopplist);  mAddShopplist.setOnClickListener(this); }
        if(mAddMedia == null) { mAddMedia = findViewById(R.id.addMedia);  mAddMedia.setOnClickListener(this); }
        if(mAddProduct == null) {  mAddProduct = findViewById(R.id.addProduct); mAddProduct.setOnClickListener(this); }

        LinearLayout addFavorit = findViewById(R.id.addFavorits); addFavorit.setOnClickListener(this);

        // Bronze takes priority over silver. When only HGS is true, neither branch changes the
        // image, so the layout's default seal stays visible. When HBS, HSS and HGS are all false,
        // the seal is hidden but keeps its space (INVISIBLE, not GONE).
        if(mObj.HBS) { imagePick.setImageResource(R.drawable.pickit_seal_bronze_200x200);
        }else if(mObj.HSS) { imagePick.setImageResource(R.drawable.pickit_seal_silver_200x200);
        } else if(!mObj.HBS && !mObj.HSS && !mObj.HGS) { imagePick.setVisibility(View.INVISIBLE); }


        name.setText(mObj.PFN);
        // Total value divided by unit count as a double, e.g. V=299 and U=2 give 149.5 before
        // PriceFormat. A U of 0 does not throw; it yields Infinity or NaN.
        double p = mObj.V / (double)mObj.U;
        price.setText(" " + Helper.PriceFormat(p) + mActivity.getResources().getString(R.string.waehrung) + " ");
        store.setText(mObj.RN);
        storeStr.setText(mObj.St);
        storeCity.setText(mObj.Z + " " + mObj.Cy);

        // valid from ... to ... string
        String vf = Helper.validDaysFromProduct(mActivity, mObj.VFr, mObj.VTo);

        // Validity text that signals a near start or end turns red, everything else dark green.
        // The test is a plain substring match, so any text containing the letters "in" anywhere
        // turns red.
        if(vf.contains("in") || vf.contains("nur morgen") || vf.contains("nur übermorgen")|| vf.contains("ab morgen"))
        { validity.setTextColor(mActivity.getResources().getColor(R.color.backgroundRed)); }
        else { validity.setTextColor(mActivity.getResources().getColor(R.color.gruendunkel)); }

        validity.setText(vf);

        LinearLayout gestureOverAllLayout = findViewById(R.id.promoDialogBase);
        // Touch events on the dialog's base layout go through a SimpleGestureFilter built with
        // this dialog.
        gestureOverAllLayout.setOnTouchListener(new SimpleGestureFilter(mActivity, this));

        // Tapping the picture area opens the same full-screen view as the zoom icon below.
        // Failures are only logged.
        imageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    PromotionDialogFullScreen cdd = new PromotionDialogFullScreen(mActivity, mObj, mPicasso);

                    // The window animation has to be set before show() for it to apply to this
                    // showing.
                    cdd.getWindow().getAttributes().windowAnimations = R.style.animation;
                    cdd.show();
                }catch (Exception e){ Log.e("TopPageAp/onBindViewH_1",e.getMessage()); }
            }
        });

        proDialogZoom.setClickable(true);
        proDialogZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    PromotionDialogFullScreen cdd = new PromotionDialogFullScreen(mActivity, mObj, mPicasso);
                    cdd.getWindow().getAttributes().windowAnimations = R.style.animation;
                    cdd.show();
                }catch (Exception e){ Log.e("TopPageAp/onBindViewH_1",e.getMessage()); }
            }
        });

        proDialogAddMap.setClickable(true);
        proDialogAddMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Opens the store map, passing the whole promotion under
                    // "ResponsAllClassValue" together with isFirstStart=true. Exceptions are shown
                    // as a toast and logged.
                    Intent intent = new Intent(mActivity, MapStoreActivity.class);
                    intent.putExtra("isFirstStart", true);
                    intent.putExtra("ResponsAllClassValue", mObj);
                    mActivity.startActivity(intent);
                }
                catch (Exception ex){ Toast.makeText(mActivity.getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show(); Log.e("TopPageAp/AddMap",ex.getMessage()); }
            }
        });

        proDialogShare.setClickable(true);
        proDialogShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The share picture is downloaded again with Picasso. The anonymous Target is
                    // assigned to shareTarget so it stays reachable until onBitmapLoaded runs.
                    Picasso.get().load(Helper.GetPicPath(mObj, AppEnum.PicQuality.high560))
                                  .into(shareTarget = new Target() {
                                  @Override
                            public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
                                String imageDetail = "";
                                boolean isSaved = false;

                                // requestPermissions returns at once, so the save below runs
                                // without waiting for the user's answer to the permission prompt.
                                verifyStoragePermissions(mActivity);

                                Uri uri = null;


                                boolean uriValid = false;
                                try
                                {
                                    // Newlines are removed so the validity text fits on one line
                                    // of the share message.
                                    String validDays = Helper.validDaysFromProduct(mActivity, mObj.VFr, mObj.VTo).replace("\n", "");

                                    // Share text: reference string, name, the unformatted V/U
                                    // price (e.g. 149.5, not PriceFormat's output), validity, then
                                    // store and city, separated by "\n\r".
                                    imageDetail = mActivity.getResources().getText(R.string.default_email_ypi_reference)
                                            + "\n\r" + mObj.PFN + "\n\r" + ( mObj.V / (double)mObj.U) + " Euro,  "
                                            + validDays + "\n\r" + "bei " + mObj.RN + " in " + mObj.Cy
                                            ;

                                    String title= "Image-Share.jpg";
                                    String dir= "/ImageShare";
                                    // Tries to write the bitmap as /ImageShare/Image-Share.jpg.
                                    // Any exception in this block leaves isSaved false, and then
                                    // nothing is shared.
                                    isSaved = SaveDataExtern.GetInstance(mActivity)
                                            .Save(bitmap, title, dir);

                                    // fall back to the media store when the file could not be saved
                                    if(!isSaved) {
                                        // MediaStore fallback: the content URI it returns becomes
                                        // the share stream, and uriValid marks that it should be
                                        // used instead of a file URI.
                                        Uri uree = Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getApplicationContext().getContentResolver(), bitmap, "title", null));
                                        uri = uree;
                                        uriValid = true;
                                        isSaved = true;
                                    }

                                }catch (Exception ie) { Toast.makeText(mActivity, "onClick/Share/IOException" + ie.getMessage() , Toast.LENGTH_SHORT).show(); }



                                // Reached with isSaved true either from a successful file save or
                                // from the MediaStore fallback.
                                if(isSaved)
                                {
                                    try
                                    {
                                        String savedFileName = "Image-Share.jpg";
                                        String savedFileDirectory = "/ImageShare";
                                        // The file is fetched even in the MediaStore case, because
                                        // its name supplies the MIME type. A failure here goes to
                                        // the catch and shows a toast.
                                        File file = SaveDataExtern.GetInstance(mActivity)
                                                .Get(savedFileName, savedFileDirectory);

                                        MimeTypeMap map = MimeTypeMap.getSingleton();
                                        // Extension after the last dot: "Image-Share.jpg" gives
                                        // "jpg", which MimeTypeMap maps to "image/jpeg".
                                        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                                        final String type = map.getMimeTypeFromExtension(ext);

                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType(type);
                                        intent.putExtra(Intent.EXTRA_TEXT, imageDetail);

                                        if(uriValid)
                                        {
                                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        }
                                        else {
                                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                        }

                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());

                                        // The chooser lets the user pick the receiving app; the
                                        // text and the image travel in the same ACTION_SEND
                                        // intent.
                                        mActivity.startActivity(Intent.createChooser(intent, "Share using"));
                                    }catch (Exception e2) { Toast.makeText(mActivity, e2.getMessage(), Toast.LENGTH_SHORT).show();  }
                                }
                            }
                            // A failed download ends silently; no toast is shown and nothing is
                            // shared.
                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {  }
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {}
                        }
                    );
                }
                catch (Exception ieee) { Toast.makeText(mActivity, "onClick/Share/IOException" + ieee.getMessage() , Toast.LENGTH_SHORT).show(); }
            }
        });

        // The thermometer load is delayed, so it starts after the rest of the window has been set
        // up.
        loadThermometer(imagePick,imageThermo, options);
    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE, but when that permission is missing it asks for both
     * read and write together. The answer arrives later through the activity.
     */
    public static void verifyStoragePermissions(Activity activity)
    {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions( activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }



    /**
     * Gallery variant of createWin: it loads the same high560 picture through getURLForGalleryPic
     * and wires the same handlers. It differs only in schedule order and in accepting any Activity
     * as host.
     */
    private void createGalleryWin(){
        mImageView = findViewById(R.id.promotionImg);
        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(mActivity.getApplicationContext()).load(getURLForGalleryPic())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(mImageView);

        TextView name = findViewById(R.id.promotionName);
        TextView validity = findViewById(R.id.promotionValidity);
        TextView price = findViewById(R.id.txtPromotionPrice);
        TextView store = findViewById(R.id.txtStore);
        TextView storeStr = findViewById(R.id.txtStoreStr);
        TextView storeCity = findViewById(R.id.txtStoreCity);
        ImageView imageThermo = findViewById(R.id.imageViewThermo);
        ImageView imagePick = findViewById(R.id.imageViewPick);

        imagePick.setVisibility(View.VISIBLE);

        ImageView proDialogZoom = findViewById(R.id.proDialogZoom);
        ImageView proDialogShare = findViewById(R.id.proDialogShare);
        ImageView proDialogAddMap = findViewById(R.id.proAddMap);
        LinearLayout imageLinearLayout = findViewById(R.id.imageLLayout);

        ImageView close = findViewById(R.id.imgClosePromDialog);
        close.setOnClickListener(this);

        if(mAddShopplist == null) { mAddShopplist = findViewById(R.id.addShopplist); mAddShopplist.setOnClickListener(this); }
        if(mAddMedia == null) { mAddMedia = findViewById(R.id.addMedia);  mAddMedia.setOnClickListener(this); }
        if(mAddProduct == null) {  mAddProduct = findViewById(R.id.addProduct); mAddProduct.setOnClickListener(this); }

        LinearLayout addFavorit = findViewById(R.id.addFavorits);
        addFavorit.setOnClickListener(this);

        if(mObj.HBS) { imagePick.setImageResource(R.drawable.pickit_seal_bronze_200x200); }
        else if(mObj.HSS) { imagePick.setImageResource(R.drawable.pickit_seal_silver_200x200); }
        else if(!mObj.HBS && !mObj.HSS && !mObj.HGS) {
            imagePick.setVisibility(View.INVISIBLE);
        }

        // Called before the texts are filled, unlike createWin; with the 2-second delay in
        // loadThermometer the order makes no visible difference.
        loadThermometer(imagePick,imageThermo, options);


        name.setText(mObj.PFN);
        double p = mObj.V / (double)mObj.U;
        price.setText(" " + Helper.PriceFormat(p) + mActivity.getResources().getString(R.string.waehrung) + " ");
        store.setText(mObj.RN);
        storeStr.setText(mObj.St);
        storeCity.setText(mObj.Z + " " + mObj.Cy);

        String vf = Helper.validDaysFromProduct(mActivity, mObj.VFr, mObj.VTo);

        if(vf.contains("in") || vf.contains("nur morgen") || vf.contains("nur übermorgen") || vf.contains("ab morgen"))
        {
            validity.setTextColor(mActivity.getResources().getColor(R.color.backgroundRed));
        }else{ validity.setTextColor(mActivity.getResources().getColor(R.color.gruendunkel)); }

        validity.setText(vf);

        LinearLayout gestureOverAllLayout = findViewById(R.id.promoDialogBase);
        gestureOverAllLayout.setOnTouchListener(new SimpleGestureFilter(mActivity, this));

        imageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    PromotionDialogFullScreen cdd = new PromotionDialogFullScreen(mActivity, mObj, mPicasso );
                    cdd.getWindow().getAttributes().windowAnimations = R.style.animation;
                    cdd.show();
                }catch (Exception e){ Log.e("TopPageAp/onBindViewH_1",e.getMessage()); }
            }
        });

        proDialogZoom.setClickable(true);
        proDialogZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    PromotionDialogFullScreen cdd = new PromotionDialogFullScreen(mActivity, mObj, mPicasso );
                    cdd.getWindow().getAttributes().windowAnimations = R.style.animation;
                    cdd.show();
                }catch (Exception e){ Log.e("TopPageAp/onBindViewH_1",e.getMessage()); }
            }
        });

        proDialogAddMap.setClickable(true);
        proDialogAddMap.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(mActivity, MapStoreActivity.class);
                    intent.putExtra("isFirstStart", true);
                    intent.putExtra("ResponsAllClassValue", mObj);
                    mActivity.startActivity(intent);
                }
                catch (Exception ex)
                {
                    Toast.makeText(mActivity.getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("TopPageAp/AddMap",ex.getMessage());
                }
            }
        });

        proDialogShare.setClickable(true);
        proDialogShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try
                {
                    // Same share flow as in createWin. Each tap replaces the shareTarget
                    // reference, so only the most recent pending download is held by this field.
                    Picasso.get().load(Helper.GetPicPath(mObj, AppEnum.PicQuality.high560)).into(shareTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                            String imageDetail = "";
                            boolean isSaved = false;

                            verifyStoragePermissions(mActivity);

                            Uri uri = null;


                            boolean uriValid = false;
                            try
                            {
                                String validDays = Helper.validDaysFromProduct(mActivity, mObj.VFr, mObj.VTo).replace("\n", "");

                                imageDetail = mActivity.getResources().getText(R.string.default_email_ypi_reference)
                                        + "\n\r" + mObj.PFN + "\n\r" + ( mObj.V / (double)mObj.U)
                                        + " Euro,  " + validDays
                                        + "\n\r" + "bei " + mObj.RN + " in " + mObj.Cy
                                ;
                                String title= "Image-Share.jpg";
                                String dir= "/ImageShare";
                                isSaved = SaveDataExtern.GetInstance(mActivity)
                                        .Save(bitmap, title, dir);

                                // fall back to the media store when the file could not be saved
                                if(!isSaved) {
                                    Uri uree = Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getApplicationContext().getContentResolver(), bitmap, "title", null));
                                    uri = uree;
                                    uriValid = true;
                                    isSaved = true;
                                }

                            }catch (Exception ie) { Toast.makeText(mActivity, "onClick/Share/IOException" + ie.getMessage() , Toast.LENGTH_SHORT).show(); }

                            if(isSaved)
                            {
                                try
                                {
                                    String savedFileName = "Image-Share.jpg";
                                    String savedFileDirectory = "/ImageShare";
                                    File file = SaveDataExtern.GetInstance(mActivity)
                                            .Get(savedFileName, savedFileDirectory);

                                    MimeTypeMap map = MimeTypeMap.getSingleton();
                                    String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                                    final String type = map.getMimeTypeFromExtension(ext);

                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType(type);
                                    intent.putExtra(Intent.EXTRA_TEXT, imageDetail);

                                    if(uriValid)
                                    {
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    }else { intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); }

                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());

                                    mActivity.startActivity(Intent.createChooser(intent, "Share using"));

                                }catch (Exception err) {  Toast.makeText(mActivity,err.getMessage() ,Toast.LENGTH_SHORT).show(); }
                            }
                        }
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) { }
                    });
                }
                catch (Exception ieee) { Toast.makeText(mActivity, "onClick/Share/IOException" + ieee.getMessage() , Toast.LENGTH_SHORT).show(); }
            }
        });
    }

    /**
     * After a delay, loads the promotion's thermometer image into imageThermo. Only a successful
     * load hides the seal and slides the thermometer in, so a failed load leaves the seal showing.
     * The options argument is not applied to this request.
     */
    private void loadThermometer(ImageView imageSeal, ImageView imageThermo, RequestOptions options){
        try
        {
            // A no-argument Handler posts to the looper of the calling thread, here the UI thread
            // from onCreate, so the Glide call and the view changes run there.
            final Handler handler =  new Handler();
            final ImageView imagePick = imageSeal;
            final ImageView imageThermoLoader = imageThermo;

            // The delay is 2000 ms, so the seal is shown for about two seconds before the
            // thermometer can replace it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        //Glide gif Animation
                        Glide.with(mActivity.getApplicationContext()).load(Helper.GetThermometerPath(mObj))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide run its normal failure
                                        // handling; the seal stays visible.
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // GONE, unlike INVISIBLE, frees the seal's space so the
                                        // thermometer can take it.
                                        imagePick.setVisibility(View.GONE);

                                        Animation myAnim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
                                        imageThermoLoader.setVisibility(View.VISIBLE);
                                        imageThermoLoader.startAnimation(myAnim);

                                        // check screensize for thermo.gif scales
                                        int dens = Helper.getDensity(mActivity);

                                        boolean b = false;
                                        if(Helper.isTablet(mActivity)){ b = true; }

                                        // Layoutparams definieren
                                        if(dens <= 240 && !b) {
                                            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(100, 180);
                                            imageThermoLoader.setLayoutParams(mParams);
                                        }

                                        // Returning false lets Glide still place the drawable into
                                        // imageThermoLoader after this listener runs.
                                        return false;
                                    }
                        }).into(imageThermoLoader);
                    }
                    catch (Exception ex) { Toast.makeText(mActivity,"Thermometer kann nicht geladen werden! Error: " + ex.getMessage() , Toast.LENGTH_SHORT).show(); }
                }
            }, 2000);

        }catch (Exception e){ Toast.makeText(mActivity,"Thermometer kann nicht geladen werden! Error: " + e.getMessage() , Toast.LENGTH_SHORT).show();  }
    }

    /**
     * Same high560 picture path as the dashboard variant.
     */
    private String getURLForGalleryPic() { return Helper.GetPicPath(mObj, AppEnum.PicQuality.high560); }

    /**
     * Inserts the bitmap into the MediaStore under the title "Title" and returns the content URI
     * parsed from the returned string. The JPEG written to the byte stream is not used for the
     * insert.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * The opening screen is refreshed first, so its lists reflect the new favorite state by the
     * time the dialog closes.
     */
    @Override
    public void dismiss(){
        // repaint
        if(isFavoritOperate) { reloadBaseActivity(); }
        super.dismiss();
    }

    //view ClickListiner
    @Override
    public void onClick(View v) {
        // Shared click handler for the close, favorite, media, shopping-list and product buttons
        // wired in both window builders.
        switch (v.getId()) {
            case R.id.imgClosePromDialog:
                // Any pending shopping-list request is cancelled before the dialog closes.
                cancelDownloadApiData(); dismiss();
                break;

            case R.id.addFavorits:

                // Set before the asynchronous call, so dismiss refreshes the opening screen even
                // when the server reports failure.
                isFavoritOperate = true;

                // The current IsPF value decides between adding and removing. Only a true callback
                // changes the star and flips IsPF, so a failed request leaves both unchanged.
                if (!mObj.IsPF) { Favorit.getInstance()
                        .setFavorit(mActivity, mObj.PId , AppEnum.FavoritsEnum.Product, new ICallBackAll<Boolean>() {
                            @Override
                            public void callback(Boolean val)
                            {
                                if (val)
                                {
                                    /** set promotion FAV */
                                    setFavoritIcon(val);
                                    setFavoritData();
                                }
                            }
                        });
                }
                else { Favorit.getInstance()
                        .deleteFavorit(mActivity, mObj.PId,AppEnum.FavoritsEnum.Product, new ICallBackAll<Boolean>() {
                            @Override
                            public void callback(Boolean val)
                            {
                                if (val)
                                {
                                    /** remove promotion FAV */
                                    setFavoritIcon(!val);
                                    setFavoritData();
                                }
                            }
                        });
                }

                break;

            case R.id.addMedia:

                try {

                    // A promotion without a media id (mId of 0 or less) gets a toast instead of
                    // opening the gallery.
                    if(mObj.mId > 0) {
                        Intent intent = new Intent(mActivity, GalleryGlideActivity.class);

                        ResponsMedia mediaObj = TransformObjectHelper.responsAllClassToResponsMedia(mObj);

                        // A missing or non-positive PrCou is replaced with 5 before the gallery
                        // starts.
                        if(mediaObj.PrCou <= 0 ) { mediaObj.PrCou = 5; }

                        intent.putExtra("media_class", mediaObj);
                        intent.putExtra("start_data_page", mediaObj.StartPage);

                        // GalleryHelper's static references are set only when empty, so the first
                        // dialog that fills them keeps them. The gallery-variant shopping-list
                        // branch later relies on them.
                        if (GalleryHelper.mAppDashboard == null)
                        {
                            if (mActivity instanceof AppDashboard)
                            {
                                GalleryHelper.mAppDashboard = (AppDashboard) mActivity;
                            }
                        }

                        if (GalleryHelper.mShoppingListActivity == null) {
                            // This cast requires mActivity to be a ShoppingList. Otherwise the
                            // ClassCastException reaches the catch below and shows a toast instead
                            // of opening the gallery.
                            GalleryHelper.mShoppingListActivity = (ShoppingList) mActivity;
                        }
                        mActivity.startActivity(intent);

                    }else {
                        Toast.makeText(mActivity.getBaseContext(), mActivity.getResources().getString(R.string.gallery_article_not_available), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex) {
                    Toast.makeText(mActivity.getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.addShopplist:
                try {
                    // Dashboard variant: the host activity itself must be a ShoppingList, or the
                    // cast throws and the error is only logged.
                    if (isNormalWindows == 0) { ((ShoppingList) mActivity).addPromotionToShoppingList(mObj); }

                    if (isNormalWindows == 1) {

                        // Gallery variant, tried in order: the stored dashboard if it is a
                        // ShoppingList, then the host activity, then the ShoppingList stored by
                        // the media branch. If that last one is null, the failure is only logged.
                        if (GalleryHelper.mAppDashboard instanceof ShoppingList ) {
                            GalleryHelper.mAppDashboard.addPromotionToShoppingList(mObj);
                        }
                        else if (mActivity != null && mActivity instanceof ShoppingList) {
                           ((ShoppingList) mActivity).addPromotionToShoppingList(mObj);
                        }
                        else{
                             GalleryHelper.mShoppingListActivity.addPromotionToShoppingList(mObj);
                         }
                    }
                }catch (Exception e) { Log.e("TopPageAp/onClick()", e.getMessage()); }
                break;

            case R.id.addProduct:

                try {
                    // Carries the product id, name and price range to ProductActivity as
                    // "quick_product_obj".
                    FavoriteProduct obj = new FavoriteProduct();

                    obj.ProductID = mObj.PId;
                    obj.ProductName = mObj.PFN;

                    obj.MinPrice = mObj.Min;
                    obj.MaxPrice = mObj.Max;

                    Intent intent = new Intent(mActivity, ProductActivity.class);
                    intent.putExtra("isFirstStart", true);

                    intent.putExtra("quick_product_obj", obj);

                    mActivity.startActivity(intent);
                }catch (Exception ex) {
                    Toast.makeText(mActivity.getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

                break;


            default:
                break;
        }
    }



    /**
     * Refreshes the screen named by mActivityEnum. The three dashboard enums refresh the matching
     * fragment found by getVisibleFragment. The ProductActivity enum refreshes a PromotionActivity
     * host; that check casts mActivity before testing its type, so any other host throws into the
     * catch and shows a toast.
     */
    private void reloadBaseActivity() {
        try {
            // Returns null for every enum except the three dashboard ones, so for those others
            // only the last check below can fire.
            Fragment vFragment = getVisibleFragment();
            /** Product Callback */

            if (mActivityEnum == AppEnum.ActivityEnum.AppDashboardProducts && vFragment instanceof ProductsFragment)
            {
                ((ProductsFragment) vFragment).forceAdapterToRefresh();
            }

            /** Extra Callback */
            if (mActivityEnum == AppEnum.ActivityEnum.AppDashboardExtras && vFragment instanceof ExtraProdFragment)
            {
                ((ExtraProdFragment) vFragment).reloadFragment();
            }

            /** Coupons Callback */
            if (mActivityEnum == AppEnum.ActivityEnum.AppDashboardCoupons && vFragment instanceof CouponsFragment)
            {
                ((CouponsFragment) vFragment).reloadFragment();
            }

            /** Product Activity Callback */
            if (mActivityEnum == AppEnum.ActivityEnum.ProductActivity && (PromotionActivity) mActivity instanceof PromotionActivity)
            {
                ((PromotionActivity) mActivity).forceAdapterToRefresh();
            }

        } catch (Exception e) {  Toast.makeText(mActivity, "reloadBaseActivity: " + e.getMessage(), Toast.LENGTH_SHORT).show(); }


    }

    /**
     * The star is looked up on each call; if the layout has no btFavorit view, nothing changes.
     */
    private void setFavoritIcon(boolean val) {
        ImageView favorit =  findViewById(R.id.btFavorit);
        if (favorit != null) {
            if (val) { favorit.setImageResource(R.drawable.star_blue); }
            else { favorit.setImageResource(R.drawable.star_white); }
        }
    }
    /**
     * Flips the stored favorite flag; it runs only after a successful server callback, keeping
     * IsPF in step with the icon.
     */
    private void setFavoritData() { mObj.IsPF = (mObj.IsPF ? false : true); }

    /**
     * Does nothing while no shopping-list service has been assigned.
     */
    public void cancelDownloadApiData() {
        if (mHttpsServiceAddToShoppingL != null) {
            mHttpsServiceAddToShoppingL.cancel(true);
        }
    }


    /**
     * Only the three dashboard enums look for a fragment; any other value returns null.
     */
    public Fragment getVisibleFragment() {

        if (mActivityEnum == AppEnum.ActivityEnum.AppDashboardProducts || mActivityEnum == AppEnum.ActivityEnum.AppDashboardCoupons || mActivityEnum == AppEnum.ActivityEnum.AppDashboardExtras)
        {
            // The cast runs before instanceof, so a host that is not an AppDashboard throws here
            // instead of skipping the block. reloadBaseActivity catches that exception.
            if ((AppDashboard)mActivity instanceof AppDashboard)
            {
                /** Get FM from AppDashboard */
                FragmentManager fragmentManager = ((AppDashboard) mActivity).getSupportFragmentManager();
                return  getCurrentFragment(fragmentManager, mActivityEnum);
            }
        }
        return null;
    }


    /**
     * Returns the first non-null fragment that is currently visible, or null when there is none.
     */
    public Fragment getVisibleFragment(FragmentManager fragmentManager){
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Matches by fragment type for the given enum: ExtraProdFragment, CouponsFragment or
     * ProductsFragment. Errors show a toast and return null.
     */
    private Fragment getCurrentFragment(FragmentManager fragmentManager, AppEnum.ActivityEnum activityEnum)
    {
        try
        {
            /** Fragmetmanager*/
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null)
            {

                for (Fragment fragment : fragments)
                {
                    // The first fragment of the matching type is returned whether or not it is
                    // visible.
                    if (fragment != null && activityEnum == AppEnum.ActivityEnum.AppDashboardExtras && fragment instanceof ExtraProdFragment)
                    {
                        return fragment;
                    }
                    else if (fragment != null && activityEnum == AppEnum.ActivityEnum.AppDashboardCoupons && fragment instanceof CouponsFragment)
                    {
                        return fragment;
                    }
                    else if (fragment != null && activityEnum == AppEnum.ActivityEnum.AppDashboardProducts && fragment instanceof ProductsFragment)
                    {
                        return fragment;
                    }

                }
            }
        } catch (Exception e) { Toast.makeText(mActivity, "getCurrentFragment: " + e.getMessage(), Toast.LENGTH_SHORT).show(); }

        return null;
    }

}
