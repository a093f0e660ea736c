/*
 * Feeds a ViewPager with one zoomable page for each entry of GalleryHelper.imageUrlsZoom, plus one
 * trailing page that shows up to four further brochures. Page images are loaded with Glide into
 * RecyclingImageView, which is also handed the pager and the gallery objects. All page data lives
 * in static GalleryHelper state, so the page count and URLs follow whatever it holds at the time.
 * The page-change listener set up in the constructor fetches missing frame data and updates the
 * title. Tapping a card on the last page clears that state and restarts GalleryGlideActivity with
 * the chosen brochure.
 */
package de.garsario.androidapp.ImageGalleryGlide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.ImageGalleryGlide.CustomViewPager.ImageViewPager;
import de.garsario.androidapp.ImageGalleryGlide.Drawee.RecyclingImageView;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Gallery.ImageViewerObj;
import de.garsario.androidapp.Model.Gallery.RecyclingImageViewObj;
import de.garsario.androidapp.Model.MediaFrame;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class SlidingImage_Adapter extends PagerAdapter {

    private Activity mActivity = null;
    public int mStartDataPage = -1;
    /**
     * Set by instantiateItem to the last page created. ViewPager also creates neighbouring pages
     * in advance, so this need not be the page on screen.
     */
    public int mPosition = -1;
    private ImageViewPager mPager;
    private ImageViewerObj mImageViewerObj;
    private RecyclingImageViewObj mRecyclingImageViewObj;
    private ArrayList<MediaFrame> mCurentFramelist = null;
    private LayoutInflater inflater;
    /**
     * This is the application context, so Glide requests made with it are tied to the application
     * rather than to the activity's lifecycle.
     */
    private Context context;

    /**
     * Options for the page images: fitCenter, original and resized data both kept in the disk
     * cache, and RGB_565 decoding, which uses 2 bytes per pixel instead of 4.
     */
    private RequestOptions requestOption = null;

    int load = 0;
    RecyclingImageView imageView = null;
    String[] imageUrlsTemp = new String[20];


    /**
     * The activity must be a GalleryGlideActivity, because both the page-change listener and
     * instantiateItem cast it to that type.
     */
    public SlidingImage_Adapter(Activity activity, ImageViewPager pager, ImageViewerObj imageViewerObj, RecyclingImageViewObj mRecyclingImageViewObj, ArrayList<MediaFrame> curentFramelist, int startDataPage) {
        context = activity.getApplicationContext();
        this.mActivity = activity;
        this.mImageViewerObj = imageViewerObj;
        this.mRecyclingImageViewObj = mRecyclingImageViewObj;
        this.mCurentFramelist = curentFramelist;
        this.mPager = pager;
        this.mStartDataPage = startDataPage;

        inflater = LayoutInflater.from(context);

        requestOption = new RequestOptions()
                .placeholder(R.drawable.no_image64x64)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .format(DecodeFormat.PREFER_RGB_565);

        /**
         * On page change: loads the frames of the selected page from
         * the server if they are missing and updates the menu title.
         * Added once per adapter, not per instantiated page.
         */
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int selectedPage) {
                // The trailing other-media page has no frames and no page number of its own.
                if (selectedPage == GalleryHelper.imageUrlsZoom.length)
                    return;
                // ViewPager positions start at 0, while the page numbers passed to GalleryHelper
                // and the activity start at 1, so position 0 is page 1.
                final int pageNumber = selectedPage + 1;
                try {

                    // Frames are requested only when none are stored for that page. The
                    // callback stores them and invalidates that page's view if it still exists.
                    if (GalleryHelper.getCurentFrameList(pageNumber).size() == 0) {
                        ((GalleryGlideActivity) mActivity).getPagesInfoFromServer(pageNumber, new ICallBackAll<ArrayList<MediaFrame>>() {
                            @Override
                            public void callback(ArrayList<MediaFrame> value) {
                                GalleryHelper.addCurentFramelist(value, pageNumber);

                                // findViewWithTag compares tags with equals, so the boxed
                                // selectedPage matches the Integer tag set in instantiateItem.
                                View imageView = mPager.findViewWithTag(selectedPage);
                                if (imageView != null)
                                    imageView.invalidate();
                            }
                        });  // end for anonym callback
                    }

                    ((GalleryGlideActivity) mActivity).updateMenuTitles(GalleryHelper.GalleryHeaderReseller(mRecyclingImageViewObj.mResellerName), GalleryHelper.imageUrls.length, pageNumber);

                } catch (Exception e) {
                    // Any failure here, including a ClassCastException from the activity cast, is
                    // logged, and the page change then goes on without a title update.
                    Log.e("GalleryGlideActivity", "showPicker()==>> " + e.getMessage());
                    Helper.errorLogging(e, "SlidingImage_Adapter/addOnPageChangeListener", mActivity);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public int getCount() {
        // There is one page per zoom URL plus the trailing other-media page. For example, 5 URLs
        // give 6 pages: positions 0 to 4 hold images and position 5 is the last page.
        return GalleryHelper.imageUrlsZoom.length + 1;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        View imageLayout = null;
        mPosition = position;

        try {

            // The last position gets the other-media layout. Its cards are filled only when
            // GalleryHelper holds other-media data; otherwise the layout stays as inflated.
            if (position == GalleryHelper.imageUrlsZoom.length) {
                imageLayout = inflater.inflate(R.layout.last_page_gallery, container, false);


                if (GalleryHelper.getOtherMediaClass() != null) {
                    setOtherMedia(imageLayout, position);
                }

                // The insert index does not set the page's place. ViewPager matches views to
                // positions through the returned key and isViewFromObject.
                container.addView(imageLayout, 0);
                return imageLayout;
            }   // end for last adapter page


            imageLayout = inflater.inflate(R.layout.image_viewer_glide, container, false);

            final RecyclingImageView imageView = imageLayout.findViewById(R.id.image);
            // The image view receives the activity, pager, gallery objects, frame list and start
            // data page.
            imageView.setParameter(mActivity, position, mPager, mImageViewerObj, mRecyclingImageViewObj, mCurentFramelist, mStartDataPage);
            imageView.setMaxZoom(10f);
            // The page-change listener of the constructor finds the page's view by this tag.
            imageView.setTag(position);

            // When RecyclingImageView calls this back, the zoom URL is loaded again with Picasso.
            // The drawable shown at that moment is the placeholder, so the old image stays visible
            // until the new one arrives.
            imageView.loadNewImageByZoom(new ICallBackAll<RecyclingImageView>() {
                @Override
                public void callback(RecyclingImageView value) {
                    Picasso.get().load(GalleryHelper.imageUrlsZoom[position]).placeholder(value.getDrawable()).into(value);
                }
            });


            try {
                if (requestOption == null) {
                    requestOption = new RequestOptions()
                            .placeholder(R.drawable.no_image64x64)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .format(DecodeFormat.PREFER_RGB_565);
                }

                // Cross-fades from the placeholder to the zoom image. A throwable raised here is
                // caught just below, so the page is still registered and added to the container.
                Glide.with(context)
                        .load(GalleryHelper.imageUrlsZoom[position])
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOption)
                        .into(imageView);


            } catch (Throwable t) {

                // Only an OutOfMemoryError is logged; any other throwable is dropped without a log
                // entry.
                if (t instanceof OutOfMemoryError) {
                    Helper.errorLogging(t, "SlidingImage_Adapter/OutOfMemoryError", mActivity);
                }

            }


            ((GalleryGlideActivity) mActivity).setCustomObjectListener(imageView, new GalleryGlideActivity.MyCustomObjectListener() {
                @Override
                public void onMenuClick(final boolean isShow) {

                }

            });
            //end CustomObjectListener
            container.addView(imageLayout, 0);

        } catch (Exception e) {
            // Errors are logged, and the method still returns whatever layout was inflated, or
            // null if inflation itself failed.
            Helper.errorLogging(e, "SlidingImage_Adapter/instantiateItem", mActivity);
        }

        return imageLayout;
    }


    /**
     * Fills the last page's cards from GalleryHelper.getOtherMediaClass(). The top pair comes from
     * OtherMedia under the current reseller's name, and the bottom pair from OtherResellerMedia
     * with each entry's own store name. Only indexes 0 and 1 of each list are read.
     */
    private void setOtherMedia(View imageLayout, int position) {

        try {

            TextView weitere_prospekte = imageLayout.findViewById(R.id.weitere_prospekte);

            // When OtherMedia is empty, the whole top section and its heading are set to GONE, so
            // they take no space.
            if (GalleryHelper.getOtherMediaClass().OtherMedia.size() > 0) {


                weitere_prospekte.setText("Weitere " + mRecyclingImageViewObj.mResellerName + " Prospekte");


                // A left card whose image path is null or empty keeps its inflated defaults and
                // gets no click listener.
                if (!Helper.StringIsNullOrEmpty(GalleryHelper.getOtherMediaClass().OtherMedia.get(0).ImagePath)) {

                    ImageView product_photo_ol = imageLayout.findViewById(R.id.product_photo_ol);

                    RequestOptions options = new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(context)
                            .load(Helper.GetPicPath(GalleryHelper.getOtherMediaClass().OtherMedia.get(0).ImagePath, AppEnum.PicQuality.high))
                            .apply(options)
                            .into(product_photo_ol);


                    // Builds the validity text from the entry's ValidFrom and ValidTo, which are
                    // passed with the yyyy-MM-dd pattern.
                    String gueltigAm = Helper.validDaysFromProduct(mActivity, GalleryHelper.getOtherMediaClass().OtherMedia.get(0).ValidFrom,
                            GalleryHelper.getOtherMediaClass().OtherMedia.get(0).ValidTo, "yyyy-MM-dd");

                    TextView gueltig_name_ol = imageLayout.findViewById(R.id.gueltig_name_ol);
                    gueltig_name_ol.setText(gueltigAm);

                    TextView store_name_ol = imageLayout.findViewById(R.id.store_name_ol);
                    store_name_ol.setText(mRecyclingImageViewObj.mResellerName);

                    TextView Seal_count_ol = imageLayout.findViewById(R.id.seal_count_ol);
                    ImageView imageSeals_ol = imageLayout.findViewById(R.id.imageSeals_ol);

                    // A positive TotalSealCount shows the seal icon with the count. Zero or less
                    // hides both but keeps their space in the layout.
                    if (GalleryHelper.getOtherMediaClass().OtherMedia.get(0).TotalSealCount > 0) {
                        imageSeals_ol.setVisibility(View.VISIBLE);
                        imageSeals_ol.setImageResource(R.drawable.picks_24x24_all);
                        Seal_count_ol.setText(GalleryHelper.getOtherMediaClass().OtherMedia.get(0).TotalSealCount + "");
                    } else {
                        Seal_count_ol.setVisibility(View.INVISIBLE);
                        imageSeals_ol.setVisibility(View.INVISIBLE);
                    }


                    // Click an andere prospket obenlinks
                    CardView item_oben_left = imageLayout.findViewById(R.id.item_oben_left);
                    item_oben_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

                            // The tag tells showNexMedia which list and index this card stands
                            // for: "oben" means OtherMedia, "unten" means OtherResellerMedia, and
                            // the suffix is the index.
                            showNexMedia("oben_0");
                        }
                    });

                }

                // Click an andere prospket obenrechts
                CardView item_oben_reght = imageLayout.findViewById(R.id.item_oben_reght);
                // The right card needs exactly two entries and a non-empty second image path.
                // Otherwise it is made INVISIBLE, which keeps its space reserved in the row.
                if (GalleryHelper.getOtherMediaClass().OtherMedia.size() == 2
                        && !Helper.StringIsNullOrEmpty(GalleryHelper.getOtherMediaClass().OtherMedia.get(1).ImagePath)) {

                    ImageView product_photo_or = imageLayout.findViewById(R.id.product_photo_or);

                    RequestOptions options = new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(context)
                            .load(Helper.GetPicPath(GalleryHelper.getOtherMediaClass().OtherMedia.get(1).ImagePath, AppEnum.PicQuality.high))
                            .apply(options)
                            .into(product_photo_or);


                    String gueltigAm = Helper.validDaysFromProduct(mActivity, GalleryHelper.getOtherMediaClass().OtherMedia.get(1).ValidFrom,
                            GalleryHelper.getOtherMediaClass().OtherMedia.get(1).ValidTo, "yyyy-MM-dd");

                    TextView gueltig_name_or = imageLayout.findViewById(R.id.gueltig_name_or);
                    gueltig_name_or.setText(gueltigAm);

                    TextView store_name_or = imageLayout.findViewById(R.id.store_name_or);
                    store_name_or.setText(mRecyclingImageViewObj.mResellerName);

                    TextView Seal_count_or = imageLayout.findViewById(R.id.seal_count_or);
                    ImageView imageSeals_or = imageLayout.findViewById(R.id.imageSeals_or);

                    if (GalleryHelper.getOtherMediaClass().OtherMedia.get(1).TotalSealCount > 0) {
                        imageSeals_or.setVisibility(View.VISIBLE);
                        imageSeals_or.setImageResource(R.drawable.picks_24x24_all);
                        Seal_count_or.setText(GalleryHelper.getOtherMediaClass().OtherMedia.get(1).TotalSealCount + "");
                    } else {
                        Seal_count_or.setVisibility(View.INVISIBLE);
                        imageSeals_or.setVisibility(View.INVISIBLE);
                    }


                    item_oben_reght.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            showNexMedia("oben_1");
                        }
                    });
                } else {
                    item_oben_reght.setVisibility(View.INVISIBLE);
                }

            } else {

                LinearLayout uebersichtid_oben = imageLayout.findViewById(R.id.uebersichtid_oben);
                uebersichtid_oben.setVisibility(View.GONE);
                weitere_prospekte.setVisibility(View.GONE);

            }


            // The bottom pair mirrors the top pair, but it reads each entry's Media for the image,
            // dates and seals, and its Store for the name.
            if (GalleryHelper.getOtherMediaClass().OtherResellerMedia.size() > 0) {

                if (!Helper.StringIsNullOrEmpty(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Media.ImagePath)) {

                    ImageView product_photo_ul = imageLayout.findViewById(R.id.product_photo_ul);

                    RequestOptions options = new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(context)
                            .load(Helper.GetPicPath(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Media.ImagePath, AppEnum.PicQuality.high))
                            .apply(options)
                            .into(product_photo_ul);


                    String gueltigAm = Helper.validDaysFromProduct(mActivity, GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Media.ValidFrom,
                            GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Media.ValidTo, "yyyy-MM-dd");
                    TextView gueltig_name_ul = imageLayout.findViewById(R.id.gueltig_name_ul);
                    gueltig_name_ul.setText(gueltigAm);


                    TextView store_name_ul = imageLayout.findViewById(R.id.store_name_ul);

                    // Store names longer than 14 characters are cut to their first 14 and given an
                    // ellipsis. For example, ABCDEFGHIJKLMNOPQRST becomes ABCDEFGHIJKLMN...
                    if (GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Store.ResellerName.length() > 14) {
                        store_name_ul.setText(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Store.ResellerName.substring(0, 14) + "...");
                    } else {
                        store_name_ul.setText(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Store.ResellerName);
                    }


                    TextView Seal_count_ul = imageLayout.findViewById(R.id.seal_count_ul);
                    ImageView imageSeals_ul = imageLayout.findViewById(R.id.imageSeals_ul);

                    if (GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Media.TotalSealCount > 0) {
                        imageSeals_ul.setVisibility(View.VISIBLE);
                        imageSeals_ul.setImageResource(R.drawable.picks_24x24_all);
                        Seal_count_ul.setText(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(0).Media.TotalSealCount + "");
                    } else {
                        Seal_count_ul.setVisibility(View.INVISIBLE);
                        imageSeals_ul.setVisibility(View.INVISIBLE);
                    }


                    CardView item_unten_left = imageLayout.findViewById(R.id.item_unten_left);

                    item_unten_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            showNexMedia("unten_0");
                        }
                    });

                }

                CardView item_unten_reght = imageLayout.findViewById(R.id.item_unten_reght);
                if (GalleryHelper.getOtherMediaClass().OtherResellerMedia.size() == 2
                        && !Helper.StringIsNullOrEmpty(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Media.ImagePath)) {

                    ImageView product_photo_ur = imageLayout.findViewById(R.id.product_photo_ur);

                    RequestOptions options = new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(context)
                            .load(Helper.GetPicPath(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Media.ImagePath, AppEnum.PicQuality.high))
                            .apply(options)
                            .into(product_photo_ur);


                    String gueltigAm = Helper.validDaysFromProduct(mActivity, GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Media.ValidFrom,
                            GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Media.ValidTo, "yyyy-MM-dd");
                    TextView gueltig_name_ur = imageLayout.findViewById(R.id.gueltig_name_ur);
                    gueltig_name_ur.setText(gueltigAm);


                    TextView store_name_ur = imageLayout.findViewById(R.id.store_name_ur);

                    if (GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Store.ResellerName.length() > 14) {
                        store_name_ur.setText(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Store.ResellerName.substring(0, 14) + "...");
                    } else {
                        store_name_ur.setText(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Store.ResellerName);
                    }


                    TextView Seal_count_ur = imageLayout.findViewById(R.id.seal_count_ur);
                    ImageView imageSeals_ur = imageLayout.findViewById(R.id.imageSeals_ur);

                    if (GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Media.TotalSealCount > 0) {
                        imageSeals_ur.setVisibility(View.VISIBLE);
                        imageSeals_ur.setImageResource(R.drawable.picks_24x24_all);
                        Seal_count_ur.setText(GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(1).Media.TotalSealCount + "");
                    } else {
                        Seal_count_ur.setVisibility(View.INVISIBLE);
                        imageSeals_ur.setVisibility(View.INVISIBLE);
                    }


                    item_unten_reght.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            showNexMedia("unten_1");
                        }
                    });
                } else {
                    item_unten_reght.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without any other-reseller entries, the bottom section and its heading are
                // removed from the layout.
                LinearLayout uebersichtid_unten = imageLayout.findViewById(R.id.uebersichtid_unten);
                uebersichtid_unten.setVisibility(View.GONE);

                TextView aenliche_prospekte = imageLayout.findViewById(R.id.aenliche_prospekte);
                aenliche_prospekte.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // An exception stops the filling at that point, and cards set up before it keep their
            // content.
            Helper.errorLogging(e, "SlidingImage_Adapter/setOtherMedia", mActivity);
        }


    }

    /**
     * Opens the tapped brochure in a new GalleryGlideActivity. The matching ResponsMedia is built
     * first. Then the shared GalleryHelper media ID, frame lists and URL arrays are reset before
     * the new activity starts.
     */
    private void showNexMedia(String tag) {
        try {

            ResponsMedia mediaInfo = null;

            if (tag.equals("oben_0")) {
                mediaInfo = getSameMedia(0);

            }

            if (tag.equals("oben_1")) {
                mediaInfo = getSameMedia(1);

            }

            if (tag.equals("unten_0")) {
                mediaInfo = getSimilarMedia(0);
            }

            if (tag.equals("unten_1")) {
                mediaInfo = getSimilarMedia(1);
            }


            GalleryHelper.setMediaIDAndOverviewData(0, mActivity);
            GalleryHelper.clearCurentFramelist();
            GalleryHelper.clearImageUrls();
            GalleryHelper.deleteOvalFrameList(mActivity);
            //start Gallery activity
            Intent intent = new Intent(mActivity, GalleryGlideActivity.class);
            mediaInfo.StartPage = (1);  // first page
            intent.putExtra("media_class", mediaInfo);
            intent.putExtra("start_data_page", -1); // first page
            // The current activity is finished so that it is replaced rather than stacked. finish
            // only takes effect after this call returns, so startActivity still runs.
            mActivity.finish();
            mActivity.startActivity(intent);


        } catch (Exception e) {
            Helper.errorLogging(e, "SlidingImage_Adapter/showNexMedia", mActivity);
        }
    }

    /**
     * Copies the fields GalleryGlideActivity is started with from an OtherResellerMedia entry,
     * taking the reseller name from the entry's store. If reading fails, for example because the
     * index is past the list, the error is logged and the object is returned with the fields set
     * so far.
     */
    private ResponsMedia getSimilarMedia(int index) {
        ResponsMedia mediaInfo = new ResponsMedia();

        try {
            mediaInfo.Pages = GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(index).Media.Pages;
            mediaInfo.StartPage = (1);  // first page
            mediaInfo.medId = GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(index).Media.MediaId;
            mediaInfo.StId = GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(index).Media.StoreId;
            mediaInfo.RN = GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(index).Store.ResellerName;
            mediaInfo.imgPath = GalleryHelper.getOtherMediaClass().OtherResellerMedia.get(index).Media.ImagePath;
        } catch (Exception e) {
            Helper.errorLogging(e, "SlidingImage_Adapter/getSimilarMedia", mActivity);
        }

        return mediaInfo;
    }

    /**
     * Works like getSimilarMedia but reads an OtherMedia entry, and takes the reseller name from
     * the current gallery rather than from the entry.
     */
    private ResponsMedia getSameMedia(int index) {
        ResponsMedia mediaInfo = new ResponsMedia();

        try {
            mediaInfo.Pages = GalleryHelper.getOtherMediaClass().OtherMedia.get(index).Pages;
            mediaInfo.StartPage = (1);  // first page
            mediaInfo.medId = GalleryHelper.getOtherMediaClass().OtherMedia.get(index).MediaId;
            mediaInfo.StId = GalleryHelper.getOtherMediaClass().OtherMedia.get(index).StoreId;
            mediaInfo.RN = mRecyclingImageViewObj.mResellerName;
            mediaInfo.imgPath = GalleryHelper.getOtherMediaClass().OtherMedia.get(index).ImagePath;
        } catch (Exception e) {
            Helper.errorLogging(e, "SlidingImage_Adapter/getSameMedia", mActivity);
        }

        return mediaInfo;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view, so a destroyed page is inflated again by instantiateItem when it
        // comes back into range.
        container.removeView((View) object);
    }

    /**
     * Nothing is restored here, and saveState returns null, so after a recreation the pages are
     * rebuilt from GalleryHelper's static data.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }


    /**
     * Loads in two stages. The imageUrls300 entry for this position loads first; only once it has
     * succeeded is the zoom URL loaded, with no placeholder, so the small image stays visible
     * until the large one replaces it. If the first load fails, the zoom image is never requested.
     */
    public void loadPic(final RecyclingImageView imageView, final int position) {
        Picasso.get()
                .load(GalleryHelper.imageUrls300[position])
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.get()
                                .load(GalleryHelper.imageUrlsZoom[position])
                                .noPlaceholder()
                                .into(imageView);

                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });

    }


    /**
     * Makes the ViewPager read getCount again. getItemPosition is not overridden, so existing
     * pages keep their views and only a change in page count takes effect.
     */
    public void refrech() {
        notifyDataSetChanged();
    }


    /**
     * Performs the same two-stage Picasso load as loadPic, first the imageUrls300 entry and then
     * the zoom URL on success.
     */
    private void model_load_Glige_Picasso(RecyclingImageView imageView, final int position) {
        Picasso.get()
                .load(GalleryHelper.imageUrls300[position])
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.get()
                                .load(GalleryHelper.imageUrlsZoom[position])
                                .noPlaceholder()
                                .into(imageView);

                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });
    }


    @Override
    public Parcelable saveState() {
        return null;
    }

}
