/*
 * Shows a list of price items, each a SmallPriceShort, through an Android BaseAdapter, and acts on
 * taps. The constructor copies the given items into the adapter's own list, and
 * RefreshStoreProdCategPromAdapter appends more items to it. getView inflates a row only when no
 * recycled view is passed in and caches that row's views in a ViewHolder stored as the view's tag.
 * It then fills in the shortened name, the formatted price with seal-dependent styling, a
 * Glide-loaded picture and a seal badge. A tap re-reads the item and either opens a
 * PromotionDialog or starts ProductActivity, depending on the item's value and price limit.
 */
package de.garsario.androidapp.Adapters.Store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.SmallPriceShort;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class StoreProdCategPromAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private Activity mActivity = null;

    /**
     * The adapter's own copy of the items. Items are only ever appended, and getCount and getView
     * read from this list.
     */
    private ArrayList<SmallPriceShort> mRespAllList = null;

    private Context context;

    /**
     * Built once in the constructor and shared by every row's Glide request. It decodes as
     * ARGB_8888 and caches both source and transformed images on disk.
     */
    private RequestOptions mOptions;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public StoreProdCategPromAdapter(ArrayList<SmallPriceShort> respAllList, Activity activity) {

        mOptions = null;

        // The field is still null at this point, so the else branch always runs: it creates a new
        // list and copies the argument into it. The caller's list object is not kept.
        if (mRespAllList != null) {

            mRespAllList.addAll(respAllList);

        } else {
            mRespAllList = new ArrayList<>();
            mRespAllList.addAll(respAllList);
        }

        mActivity = activity;

        // Glide and resource lookups use the application context, so image loads follow the app's
        // lifecycle. The activity itself is kept for inflation, dialogs and starting activities.
        context = mActivity.getApplicationContext();


        mOptions = new RequestOptions();
        mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
        mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        orientation = context.getResources().getConfiguration().orientation;

    }

    /**
     * @param newSmallPriceList New Data List
     * Update Adapter Data with new Items from Data List
     */

    public int RefreshStoreProdCategPromAdapter(ArrayList<SmallPriceShort> newSmallPriceList) {

        // Appends the new items to the end of the list. Nothing here calls notifyDataSetChanged,
        // so the list view only shows the new rows once that is called.
        if (mRespAllList != null) {

            mRespAllList.addAll(newSmallPriceList);
        }

        // Returns the total size after appending. For example, 20 existing items plus 10 new ones
        // gives 30.
        return mRespAllList.size();
    }

    @Override
    public int getCount() {
        return mRespAllList.size();
    }


    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the SmallPriceShort; rows read their data
        // straight from mRespAllList.
        return i;
    }


    @Override
    public long getItemId(int i) {

        return i;
    }


    @Override
    public View getView(final int position, View inflatedView, ViewGroup viewGroup) {

        try {

            // A recycled view already carries its ViewHolder in its tag, so inflation and the view
            // lookups only happen for new rows.
            if (inflatedView == null) {

                // Each adapter creates its inflater once from its own activity.
                if (inflater == null) {


                    inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }


                // Inflating with a null root means the layout_* attributes on the row's root
                // element are not resolved against a parent.
                inflatedView = inflater.inflate(R.layout.item_store_prod_categ_prod_list, null);

                StoreProdCategPromAdapter.ViewHolder viewHolder = new StoreProdCategPromAdapter.ViewHolder();

                viewHolder.relativeLayout = inflatedView.findViewById(R.id.mPromotionLayout);

                viewHolder.textViewName = inflatedView.findViewById(R.id.product_name);

                viewHolder.imageViewProduct = inflatedView.findViewById(R.id.product_photo);

                viewHolder.textViewPrice = inflatedView.findViewById(R.id.product_price);

                viewHolder.textViewStore = inflatedView.findViewById(R.id.store_photo);

                viewHolder.imageSeal = inflatedView.findViewById(R.id.img_seal);

                inflatedView.setTag(viewHolder);
            }

            // The holder is read back from the tag for both freshly inflated and recycled rows.
            final StoreProdCategPromAdapter.ViewHolder vh = (StoreProdCategPromAdapter.ViewHolder) inflatedView.getTag();


            // Out-of-range positions skip binding and return the view unchanged, so a recycled
            // view keeps its previous content.
            if (mRespAllList != null && position < mRespAllList.size()) {

                SmallPriceShort small_shortPrice = null;

                // If the lookup throws, small_shortPrice stays null. The next dereference then
                // throws into the outer catch, which logs it and returns the view.
                try {

                    small_shortPrice = mRespAllList.get(position);

                } catch (Exception e) {

                    Log.e("TPagAdap/onBindViewH", e.getMessage());

                }

                String product_name = small_shortPrice.PrdFName;
                String new_product_name = small_shortPrice.PrdFName;

                // Names over 25 characters keep their first 25 characters and get "..." appended.
                // For example, a 30-character name is shown as 28 characters.
                if (product_name.length() > 25) {

                    new_product_name = small_shortPrice.PrdFName.substring(0, 25) + "...";
                }

                vh.textViewName.setText(new_product_name);



                // Only items with the gold flag and without the silver or bronze flag get bold
                // blue price text. Every other item is reset to normal black, so recycled views do
                // not keep that styling.
                if (small_shortPrice.HSSeal || small_shortPrice.HBSeal) {

                    vh.textViewPrice.setTextColor(Color.BLACK);

                    vh.textViewPrice.setTypeface(null, Typeface.NORMAL);

                } else if (small_shortPrice.HGSeal) {

                    vh.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));

                    vh.textViewPrice.setTypeface(null, Typeface.BOLD);

                } else {

                    vh.textViewPrice.setTextColor(Color.BLACK);

                    vh.textViewPrice.setTypeface(null, Typeface.NORMAL);

                }

                String price = "";

                price = Helper.PriceFormat(small_shortPrice.Value);

                vh.textViewPrice.setText(price);



                // Loads the low-quality picture. Calling into() on a reused ImageView replaces any
                // Glide load still pending for that view.
                Glide.with(context).load(Helper.GetPicPath(small_shortPrice, AppEnum.PicQuality.low)).apply(mOptions).into(vh.imageViewProduct);


                // Visibility is reset first because a recycled row may have been set to GONE. The
                // checks run bronze, then silver, then gold, so an item with several flags shows
                // the first match; for example, bronze plus gold shows bronze.
                vh.imageSeal.setVisibility(View.VISIBLE); //image visible

                if (small_shortPrice.HBSeal) {

                    vh.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);

                } else if (small_shortPrice.HSSeal) {

                    vh.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);

                } else if (small_shortPrice.HGSeal) {

                    vh.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);

                } else {

                    vh.imageSeal.setVisibility(View.GONE);  // image not visible

                }

                // The listener is replaced on every bind, so it captures the current position. It
                // re-reads mRespAllList at that position when the tap happens.
                vh.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            SmallPrice small_Price = TransformObjectHelper.smallPriceShortToSmallPrice(mRespAllList.get(position));

                            // A positive Value opens the promotion dialog. Otherwise, a non-empty
                            // pricelimit opens the product page, and if neither holds the tap does
                            // nothing.
                            if (small_Price.Value > 0) {

                                ResponsAllClass mResponsAllClass = TransformObjectHelper.smallPriceToResponsAllClass(small_Price);

                                PromotionDialog promotionDialog = new PromotionDialog(mActivity, mResponsAllClass, AppEnum.ActivityEnum.StoreActivity);

                                // Window features must be requested before the dialog's content is
                                // created, so this comes before show().
                                promotionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                promotionDialog.getWindow().getAttributes().windowAnimations = R.style.animation; //style　id

                                promotionDialog.show();
                            }

                            else if (!small_Price.pricelimit.equals("") ) {

                                FavoriteProduct favoriteProduct = TransformObjectHelper.smallPriceToFavoriteProduct(small_Price);

                                // there is no discount pass to product activity

                                Intent intent = new Intent(mActivity, ProductActivity.class);

                                intent.putExtra("isFirstStart", true);

                                intent.putExtra("quick_product_obj", favoriteProduct);

                                mActivity.startActivity(intent);

                            }

                        } catch (Exception e) {

                            // Any failure while converting the item or opening the dialog or
                            // activity is logged, and the tap then has no effect.
                            Log.e("OtherSizesPageAdapter","onBindViewH_2: " + e.getMessage());

                        }

                    }

                });

            }

        } catch (Exception e) {

            // Any exception during binding is logged, and the view is returned as far as it was
            // filled, so one bad item does not stop the list from rendering.
            Log.e("StoreProdCategPromAdap","getView(): " + e.getMessage());

        }


        return inflatedView;

    }

    /**
     * Holds the looked-up child views of one inflated row, so getView does not repeat findViewById
     * for recycled rows.
     */
    static class ViewHolder {

        RelativeLayout relativeLayout;

        TextView textViewName;

        ImageView imageViewProduct;

        TextView textViewPrice;

        TextView textViewStore;

        ImageView imageSeal;
    }

}
