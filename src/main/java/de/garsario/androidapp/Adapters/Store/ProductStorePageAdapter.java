/*
 * Shows store products as cards in a RecyclerView, picking a layout per product and opening a
 * promotion dialog on tap. getItemViewType encodes the position together with the gold flag.
 * onCreateViewHolder decodes that value to choose a gold, gold-compact, gold-landscape or plain
 * layout, and onBindViewHolder fills in name, price, image and seal. The screen orientation, Glide
 * options and reseller name are fixed at construction and shared by every bind. The list is copied
 * at construction, grown by RefreshSampleAdapter and emptied by clearListData.
 */
package de.garsario.androidapp.Adapters.Store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class ProductStorePageAdapter extends RecyclerView.Adapter<ProductStorePageAdapter.ViewHolder> {
    private ArrayList<ResponsAllClass> mRespAllList;
    private Activity mActivity = null;
    private int mPosition = 0;
    /**
     * Read once in the constructor; gold layouts are chosen from this stored value, not from the
     * current configuration.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Built once and reused for every image load: ARGB_8888 decoding with all disk caching.
     */
    private RequestOptions mOptions = null;
    private Context context;
    /**
     * Reseller name written into items whose RN is empty; an empty string here turns that off.
     */
    private String mResellername="";


    public ProductStorePageAdapter(ArrayList<ResponsAllClass> NewArrayWithPagePromotionsClass, Activity mActivity,String resellername) {
        if (NewArrayWithPagePromotionsClass != null) {
            mRespAllList = new ArrayList<ResponsAllClass>(NewArrayWithPagePromotionsClass);
        } else {
            mRespAllList = new ArrayList<ResponsAllClass>();
        }
        this.mActivity = mActivity;
        this.context = mActivity.getApplicationContext();
        orientation = context.getResources().getConfiguration().orientation;
        mResellername=resellername;

        mOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

    }

    /**
     * Appends the given items and returns the new size; a null argument adds nothing.
     */
    public int RefreshSampleAdapter(ArrayList<ResponsAllClass> Array) {
        if (Array != null) {
            mRespAllList.addAll(Array);
        }
        return mRespAllList.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ProductStorePageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = null;
        ResponsAllClass mResponsAllClass = null;
        // The view type is the position and the gold flag (see getItemViewType); half of it
        // indexes the item and lets each product pick its own layout.
        viewType = viewType / 2;
        // An index outside the list skips the layout choice and falls through to the plain layout
        // below.
        if (mRespAllList != null && viewType < mRespAllList.size()) {
            try {
                mResponsAllClass = mRespAllList.get(viewType);
            } catch (Exception e) {
                Log.e("TPagAdap/onCreateViewH",e.getMessage());
            }
           // Log tag built from the product name. Names longer than 14 characters are cut to their
           // first 15, so a 20-character name becomes 15. A null name leaves the text Error: in
           // place.
           String subString="Error: ";
           try {
               subString =(mResponsAllClass.PFN.length()>14) ? mResponsAllClass.PFN.substring(0, 15): mResponsAllClass.PFN;
           } catch (Exception e) {}

            // A gold product gets the full gold layout, in its portrait or landscape variant,
            // unless either compact setting is on. With a compact setting it gets the compact gold
            // layout in both orientations. Other products always use the plain list layout.
            if(mResponsAllClass.HGS) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    v = (!UserSettingsObj.getCompactSymbol(mActivity) && !UserSettingsObj.getSuperCompactSymbol(mActivity)) ?
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_prod_list_gold, parent, false) :
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_prod_list_gold_compact, parent, false);
                    Log.e(subString," Gold: "+mResponsAllClass.HGS+"/ ORIENTATION_PORTRAIT");
                } else { v = (!UserSettingsObj.getCompactSymbol(mActivity) && !UserSettingsObj.getSuperCompactSymbol(mActivity)) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_prod_list_gold_landscape, parent, false):
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_prod_list_gold_compact, parent, false);
                    Log.e(subString," Gold: "+mResponsAllClass.HGS+"/ ORIENTATION_LANDSCAPE");
                }
            } else {
                v=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_prod_list, parent, false);
                Log.e(subString,"Silber:"+mResponsAllClass.HSS+" / Bronse:"+mResponsAllClass.HBS);
            }
        }
        // Plain layout whenever no item was found for the decoded index.
        if(v==null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_prod_list, parent, false);
        }

        ViewHolder vh = new ProductStorePageAdapter.ViewHolder(v);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ProductStorePageAdapter.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        mPosition = position;
        // The bound position is kept in mPosition; the click listeners below capture the parameter
        // position instead.
        if (mRespAllList != null && mPosition < mRespAllList.size()) {
            ResponsAllClass mResponsAllClass = null;
            try {
                mResponsAllClass = mRespAllList.get(mPosition);
                // Fills an empty RN with the adapter's reseller name, changing the item object
                // itself, so the name stays for later binds and for the dialog.
                if (!mResellername.equals("") && mResponsAllClass.RN.equals("")) { mResponsAllClass.RN=mResellername; }
            } catch (Exception e) {
                // If reading the item fails, the error is logged and binding continues; only a
                // failure inside the logging itself ends the method.
                try {
                    Log.e("TPagAdap/onBindViewH", e.getMessage());
                } catch (Exception e2) {
                    e2.getMessage();
                    return;
                }
            }
            try {
                //Kein Gold Symbol und ExtraLarge Schrift, dann ändere Zeilenhöhe der Karte
                try {
                    // Threshold for the extra-large system font scale.
                    float fontindex = 1.3F;
                    //fontScale=1.3 / ExtraLarge Ansicht
                    float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
                    // With a font scale of 1.3 or more and no gold seal, the card is fixed at 220
                    // dp, converted to pixels by the helper, with wrap-content width. Each
                    // position has its own view type, so this height stays with that product's
                    // row. A missing font-scale setting throws, and the exception is only logged.
                    if (fontScale >= fontindex && !mResponsAllClass.HGS) {
                        int heightPx = (int) Helper.convertDpToPixel(220, context);
                        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPx);
                        holder.mCardView.setLayoutParams(params);
                    }
                } catch (Exception e) { Log.e("TPagAdap/oCV/fontScale",e.getMessage());}

                String productnamefull=mResponsAllClass.PFN;
                // Names over 25 characters are cut to 25 plus an ellipsis, so a 30-character name
                // is shown as 28 characters.
                String productname=(productnamefull.length()>25) ? productnamefull.substring(0,25)+"..." : productnamefull;
                holder.textViewName.setText(productname);
                holder.textViewStore.setText("");

                // The price is bold in blueTransparent only for a gold item that has neither a
                // bronze nor a silver seal. Every other case resets the price to black normal
                // text, so a rebound view loses earlier styling.
                if (!mResponsAllClass.HBS && !mResponsAllClass.HSS ) {
                    if(mResponsAllClass.HGS) {
                        holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                        holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                    } else { holder.textViewPrice.setTextColor(Color.BLACK); holder.textViewPrice.setTypeface(null, Typeface.NORMAL);  }
                } else {
                    holder.textViewPrice.setTextColor(Color.BLACK) ;
                    holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                }

                // Price text comes from Helper.PriceFormat applied to V; the image uses the
                // low-quality path and the shared options.
                holder.textViewPrice.setText(Helper.PriceFormat(mResponsAllClass.V));
                Glide.with(context).load(Helper.GetPicPath(mResponsAllClass, AppEnum.PicQuality.low)).apply(mOptions).into(holder.imageViewProduct);

                // Made visible first because the last branch may have hidden it on an earlier
                // bind. When several flags are set, bronze wins over silver and silver over gold.
                holder.imageSeal.setVisibility(View.VISIBLE);
                if(mResponsAllClass.HBS) { holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200); }
                else if(mResponsAllClass.HSS) { holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200); }
                else if(mResponsAllClass.HGS) { holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200); }
                else { holder.imageSeal.setVisibility(View.GONE); }

                // The holder sets only the field that matches the inflated root's type, so at most
                // one of these two blocks attaches a listener.
                if(holder.parent instanceof LinearLayout) {
                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // At click time the item is read again by the bound position; any
                                // exception, such as an index no longer in the list, is logged.
                                ResponsAllClass mResponsAllClass = mRespAllList.get(position);
                                PromotionDialog mPromotionDialog = new PromotionDialog(mActivity, mResponsAllClass, AppEnum.ActivityEnum.StoreActivity);
                                // The dialog window takes the animation style before it is shown.
                                mPromotionDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                mPromotionDialog.show();
                            } catch (Exception e) {
                                Log.e("TopPageAp/onBindViewH_1", e.getMessage());
                            }
                        }
                    });
                }

                if(holder.parent instanceof RelativeLayout) {
                    holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ResponsAllClass mResponsAllClass = mRespAllList.get(position);
                                PromotionDialog mPromotionDialog = new PromotionDialog(mActivity, mResponsAllClass, AppEnum.ActivityEnum.StoreActivity);
                                // This variant also asks for a window without a title before
                                // showing.
                                mPromotionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                mPromotionDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                mPromotionDialog.show();
                            } catch (Exception e) { Log.e("TopPageAp/onBindViewH_2", e.getMessage()); }
                        }
                    });
                }

            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Returns true only if there was something to remove.
     */
    public boolean clearListData() {
        if (mRespAllList != null && mRespAllList.size() > 0) {
            mRespAllList.clear();
            return true;
        }
        return false;
    }

    /**
     * Caches the row's views. parent is the mPromotionLayout view, and only the field matching its
     * type, linear or relative, is set; the other stays null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        ImageView imageViewProduct;
        TextView textViewPrice;
        TextView textViewStore;
        ImageView imageSeal;
        CardView mCardView;
        View parent;
        LinearLayout linearLayout;
        RelativeLayout relativeLayout;

        ViewHolder(View v) {
            super(v);
            textViewName = (TextView) v.findViewById(R.id.product_name);
            imageViewProduct = (ImageView) v.findViewById(R.id.product_photo);
            textViewPrice = (TextView) v.findViewById(R.id.product_price);
            textViewStore = (TextView) v.findViewById(R.id.store_photo);
            imageSeal = (ImageView) v.findViewById(R.id.img_seal);
            parent = v.findViewById(R.id.mPromotionLayout);
            mCardView = (CardView) v.findViewById(R.id.card_view_top_page);

            if(parent instanceof LinearLayout) {
                linearLayout=(LinearLayout)v.findViewById(R.id.mPromotionLayout);
            }

            if(parent instanceof  RelativeLayout) {
                relativeLayout=(RelativeLayout)v.findViewById(R.id.mPromotionLayout);
            }

        }

    }


    @Override
    public int getItemCount() {
        return mRespAllList.size();
    }

    /**
     * Returning the position and the gold flag lets onCreateViewHolder choose a layout per item.
     */
    @Override
    public int getItemViewType(int position) {
        // A gold item at position 3 gives 7 and a non-gold one gives 6; onCreateViewHolder halves
        // either back to 3. A null item counts as non-gold.
        ResponsAllClass item = mRespAllList.get(position);
        return position * 2 + (item != null && item.HGS ? 1 : 0);
    }

}
