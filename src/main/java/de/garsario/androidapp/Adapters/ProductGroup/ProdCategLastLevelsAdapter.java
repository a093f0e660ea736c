/*
 * Shows a list of SmallPrice items as cards in a RecyclerView. Tapping a card opens a promotion
 * dialog or a product screen. The constructor copies the given items into a list the adapter owns,
 * and keeps the application context and Glide options. onCreateViewHolder inflates one fixed item
 * layout. onBindViewHolder fills in the name, price styling, seal, promotion count and picture,
 * then attaches the tap handler. RefreshStoresAdapter and clearDataList change the same list that
 * getItemCount and binding read, and neither of them calls a notify method.
 */
package de.garsario.androidapp.Adapters.ProductGroup;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class ProdCategLastLevelsAdapter extends RecyclerView.Adapter<ProdCategLastLevelsAdapter.ViewHolder> {

    /**
     * Adapter-owned list behind every row; getItemCount, binding and the tap handler all index
     * into it.
     */
    private ArrayList<SmallPrice> mSmallPrice;
    private Activity mActivity;
    /**
     * Read from the application resources at construction; stays portrait if the constructor fails
     * before that step.
     */
    private int orientation;
    private int mPosition;
    /**
     * Glide options shared by every image load in this adapter: ARGB_8888 decoding and disk
     * caching of both source and transformed images.
     */
    private RequestOptions mOptions;
    private Context context;

    /**
     * Every field gets a default first, so an exception in the try block, which is caught and only
     * logged, still leaves known values.
     */
    public ProdCategLastLevelsAdapter(ArrayList<SmallPrice> v,Activity activity) {
        mActivity = null;
        orientation = Configuration.ORIENTATION_PORTRAIT;
        mPosition = 0;
        mOptions = null;
        try {
            // mSmallPrice is always null at this point, so a fresh list is created and v's
            // elements are added to it; adding to or removing from v later does not change the
            // adapter's rows.
            if(mSmallPrice == null)
                mSmallPrice = new ArrayList<SmallPrice>();
            if (mSmallPrice != null && mSmallPrice.size() == 0)
                mSmallPrice.addAll(v);
            mActivity = activity;
            // The application context serves resources and Glide, while the activity is kept to
            // show the dialog and start the product screen.
            context = activity.getApplicationContext();
            mOptions = new RequestOptions();
            mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            orientation = context.getResources().getConfiguration().orientation;
        }

        catch (Exception e)
        {
            Log.e("ProdCategLastLevelAdap","ProdCategLastLevelsAdapter(): "+e.getMessage());
        }
    }


    @Override
    public ProdCategLastLevelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout, because getItemViewType is not overridden and viewType
        // is ignored.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_group_last_level, parent, false);
        ProdCategLastLevelsAdapter.ViewHolder vh = new ProdCategLastLevelsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SmallPrice smallPrice = null;
        // A position beyond the list leaves the holder untouched.
        if (mSmallPrice != null && position < mSmallPrice.size()) {

            try{
                smallPrice = mSmallPrice.get(position);
            }
            catch (Exception e)
            {
                Log.e("ProdCategLastLevelAdap","ProdCategLastLevelsAdapter()/mSmallPrice: "+e.getMessage());
                smallPrice = null;
            }

            // Any exception in the steps below is logged and ends binding for this row, including
            // one from a null item left by the failed lookup above.
            try {
                String text = smallPrice.ProductFullName;
                // Long names are cut at 25 characters: a 30-character name becomes its first 25
                // characters plus "...", 28 in total.
                if(smallPrice.ProductFullName.length() > 25)
                {
                    text = smallPrice.ProductFullName.substring(0,25)+"...";
                }
                holder.textViewName.setText(text);

                // Silver or bronze is checked before gold, so an item flagged both gold and silver
                // gets the plain black style; only gold alone gets the blue bold price.
                if(smallPrice.HasSilverSeal || smallPrice.HasBronzeSeal)
                {
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                }
                else if(smallPrice.HasGoldSeal) {
                    holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                }
                else {

                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                }
                // The seal is made visible first because an earlier binding of a reused holder may
                // have hidden it; the checks below pick bronze, then silver, then gold, and hide
                // it when no flag is set.
                holder.imageSeal.setVisibility(View.VISIBLE);
                if(smallPrice.HasBronzeSeal)
                {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                }
                else if(smallPrice.HasSilverSeal)
                {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                }
                else if(smallPrice.HasGoldSeal)
                {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                }
                else
                {
                    holder.imageSeal.setVisibility(View.GONE);
                }

                // The price is shown as the pricelimit string exactly as received, with no
                // formatting here.
                holder.textViewPrice.setText(smallPrice.pricelimit);

                // A count of 3 shows "3 " followed by the short promotions string; zero or less
                // clears the text, so a reused holder shows no old count.
                if(smallPrice.PromotionCount > 0)
                {
                    holder.textAktionen.setText(smallPrice.PromotionCount+" "+context.getResources().getText(R.string.aktionen_kurz));
                }
                else
                {
                    holder.textAktionen.setText("");
                }



                Glide.with(context).load(
                        Helper.GetPicPath(smallPrice, AppEnum.PicQuality.low)).apply(mOptions)
                        .into(holder.imageViewProduct);

                // Each binding sets a new listener, replacing the one from any earlier binding of
                // this holder.
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The item is read from the list again at tap time, using the position
                            // this holder was bound with.
                            SmallPrice smallPrice = mSmallPrice.get(position);

                            // Items with a price open the promotion dialog, others open the product page
                            if(smallPrice.Value > 0)
                            {

                                // The item is converted into the response type the dialog takes,
                                // and the dialog is given StoreActivity as its activity enum.
                                ResponsAllClass responsAllClass = TransformObjectHelper.smallPriceToResponsAllClass(smallPrice);

                                final PromotionDialog promotionDialog = new PromotionDialog(mActivity,responsAllClass, AppEnum.ActivityEnum.StoreActivity);
                                // The title feature is requested before show(), because Android
                                // only accepts it before the dialog's content is set.
                                promotionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                promotionDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                promotionDialog.show();
                            }
                            else if (!smallPrice.pricelimit.equals(""))
                            {
                                // Items without a positive Value but with a non-empty pricelimit
                                // open the product screen; with neither, a tap does nothing.
                                FavoriteProduct favoriteProduct = TransformObjectHelper.smallPriceToFavoriteProduct(smallPrice);

                                Intent intBarcode = new Intent(mActivity, ProductActivity.class);
                                // The product screen receives isFirstStart set to true and the
                                // converted item under quick_product_obj.
                                intBarcode.putExtra("isFirstStart", true);
                                intBarcode.putExtra("quick_product_obj", favoriteProduct);
                                mActivity.startActivity(intBarcode);
                            }

                        } catch (Exception e) {
                            Log.e("ProdCategLastLevelAdap", "ProdCategLastLevelsAdapter()/setOnClickListener: " + e.getMessage());
                        }
                    }
                });


            }
            catch (Exception e)
            {
                Log.e("ProdCategLastLevelAdap","ProdCategLastLevelsAdapter(): "+e.getMessage());
            }
        }

    }

    /**
     * Looks up each row view once per holder, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        TextView textViewName;
        ImageView imageViewProduct;
        TextView textViewPrice;
        TextView textViewStore;
        TextView textAktionen;
        ImageView imageSeal;

        ViewHolder(View itemView) {

            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.mPromotionLayout);
            textViewName = (TextView) itemView.findViewById(R.id.product_name);
            textAktionen = (TextView) itemView.findViewById(R.id.aktionen);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.product_photo);
            textViewPrice = (TextView) itemView.findViewById(R.id.product_price);
            textViewStore = (TextView) itemView.findViewById(R.id.store_photo);
            imageSeal = (ImageView) itemView.findViewById(R.id.img_seal);
        }

    }

    @Override
    public int getItemCount() {
        // No null check is needed, because the constructor creates the list before anything in it
        // can throw.
        return mSmallPrice.size();
    }




    /**
     * Appends list to the current rows and returns the new count; a null list only returns the
     * count. No notify call is made here.
     */
    public int RefreshStoresAdapter(ArrayList<SmallPrice> list)
    {
        if (list != null) {
            mSmallPrice.addAll(list);
        }
        return mSmallPrice.size();
    }

    /**
     * Empties the rows in place; no notify call is made here.
     */
    public void clearDataList()
    {
        mSmallPrice.clear();
    }

}
