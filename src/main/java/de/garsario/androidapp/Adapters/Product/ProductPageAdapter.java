/*
 * Shows the prices of one product as a list of cards, one for each SmallPrice in the ProductView
 * given to the constructor or to RefreshSampleAdapter. getItemViewType packs each item's index and
 * gold flag into the view type. onCreateViewHolder unpacks them to choose a gold, gold-landscape,
 * gold-compact or plain layout, and onBindViewHolder fills in the card's name, distance, price,
 * picture, seal and promotion markers. Tapping a card turns its SmallPrice into a ResponsAllClass
 * and opens a PromotionDialog. The activity, the Glide options and the orientation are fixed at
 * construction, while the ProductView can be swapped later.
 */
package de.garsario.androidapp.Adapters.Product;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Model.Product.ProductView;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.R;

public class ProductPageAdapter extends RecyclerView.Adapter<ProductPageAdapter.ViewHolder> {
    /**
     * Used for the compact-symbol settings, string resources and as the owner of the
     * PromotionDialog opened on click.
     */
    private Activity mActivity = null;
    private ProductView mProductView;
    /**
     * Application context, used for resources, the system font scale and Glide loads.
     */
    private Context context;
    private int orientation = ORIENTATION_PORTRAIT;

    /**
     * Built once and shared by every image load: decode in ARGB_8888 and cache both the original
     * and the transformed image on disk.
     */
    private RequestOptions mOptions = null;

    /**
     * A null argument leaves an empty ProductView in place, so mProductView is never null after
     * construction.
     */
    public ProductPageAdapter(Activity activity, @Nullable ProductView singlePricePrductObj) {
        if (null != singlePricePrductObj)
            mProductView = singlePricePrductObj;
        if (null == mProductView)
            mProductView = new ProductView();

        this.mActivity = activity;
        context = activity.getApplicationContext();

        mOptions = new RequestOptions();
        mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
        mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        orientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * Replaces the data only when the argument is non-null, then returns the size of whatever list
     * is held. It only swaps the reference, so redrawing is left to the caller.
     */
    public int RefreshSampleAdapter(@Nullable ProductView productView) {
        if (null != productView)
            mProductView = productView;

        return mProductView.SmallPrices.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int argument is the view type from getItemViewType, not an adapter position, and
        // halving it drops the gold bit: type 7 gives index 3.
        position = position / 2;
        View view = null;
        // half the view type is the position, so the layout is chosen from the seal of that item
        if (mProductView != null && position < mProductView.SmallPrices.size()) {
            SmallPrice tmpPrice = null;
            String tmpName = "Error: ";

            try {
                tmpPrice = mProductView.SmallPrices.get(position);
            } catch (Exception ex) {
                Log.e("ProductPageAdapter", "onCreateViewHolder: " + ex.getMessage());
            }

            try {
                // Names of up to 14 characters are kept whole and longer ones are cut to their
                // first 15, so a 20-character name logs as its first 15. A failure here leaves
                // "Error: " as the log tag.
                tmpName = (tmpPrice.ProductFullName.length() <= 14 ?
                        tmpPrice.ProductFullName : tmpPrice.ProductFullName.substring(0,15));
            } catch (Exception exc) {

            }

            if (tmpPrice.HasGoldSeal) {
                // Orientation is read once in the constructor, so a rotation only takes effect
                // once a new adapter is built.
                if (orientation == ORIENTATION_PORTRAIT) {
                    //portrait
                    if (!UserSettingsObj.getCompactSymbol(mActivity) && !UserSettingsObj.getSuperCompactSymbol(mActivity)) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold, parent, false);
                    } else {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold_compact, parent, false);
                    }

                    Log.e(tmpName, " Gold: " + tmpPrice.HasGoldSeal + "/ ORIENTATION_PORTRAIT");
                } else {
                    //landscape
                    if (!UserSettingsObj.getCompactSymbol(mActivity) && !UserSettingsObj.getSuperCompactSymbol(mActivity)) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold_landscape, parent, false);
                    } else {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold_compact, parent, false);
                    }

                    Log.e(tmpName, " Gold: " + tmpPrice.HasGoldSeal + "/ ORIENTATION_LANDSCAPE");
                }
            } else {
                // Items without a gold seal share the plain layout; silver and bronze are only
                // told apart during binding.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);

                Log.e(tmpName, "Silber:" + tmpPrice.HasSilverSeal + " / Bronse:" + tmpPrice.HasBronzeSeal);
            }
        }

        // Reached when the index lies beyond the current list, for example after the list shrank,
        // so a holder is still returned.
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Positions past the end of the current list are left unbound.
        if (mProductView != null && position < mProductView.SmallPrices.size()) {
            try {
                SmallPrice TempPrice;
                try {
                    TempPrice = mProductView.SmallPrices.get(position);
                } catch (Exception ex) {
                    Log.e("ProductPageAdapter", "onBindViewHolder(2): " + ex.getMessage());
                    TempPrice = null;
                }

                try {
                    // A missing FONT_SCALE setting throws and is only logged, so the card keeps
                    // its inflated height.
                    float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
                    // Non-gold cards get a fixed 220dp height, with wrapped width, at a font scale
                    // of 1.3 or more, e.g. 1.5; at 1.15 the layout height stays.
                    if (fontScale >= 1.3f && !TempPrice.HasGoldSeal) {
                        int h = (int) Helper.convertDpToPixel(220.0f, context);
                        holder.mCardView.setLayoutParams(
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h));
                    }
                } catch (Exception ex) {
                    Log.e("ProductPageAdapter", "ontScale: " + ex.getMessage());
                }

                // The name line joins reseller and city with a space, and the store line shows the
                // distance formatted by Helper.DistanceUnit.
                holder.textViewName.setText(TempPrice.ResellerName + " " + TempPrice.City);
                holder.textViewStore.setText(Helper.DistanceUnit(TempPrice.Distance));
                // Not every layout has the promotion icon or the validity text, so both are
                // null-checked. The icon shows only when PriceType_2 maps to PromotionPrice.
                if (holder.promotionInfo != null) {
                    if (AppEnum.PriceType.getEnumByValue(TempPrice.PriceType_2) == AppEnum.PriceType.PromotionPrice) {
                        holder.promotionInfo.setVisibility(View.VISIBLE);
                    } else {
                        holder.promotionInfo.setVisibility(View.GONE);
                    }
                }

                if (holder.textIsValid != null) {
                    if (AppEnum.PriceType.getEnumByValue(TempPrice.PriceType_2) == AppEnum.PriceType.PromotionPrice) {
                        // The validity text is built from ValidFrom and ValidTo.
                        holder.textIsValid.setText(Helper.validDaysFromProduct(
                                mActivity, TempPrice.ValidFrom, TempPrice.ValidTo));
                    } else {
                        holder.textIsValid.setVisibility(View.GONE);
                    }
                }

                // Bronze and silver are checked before gold, so an item flagged both silver and
                // gold gets the plain black price. Only gold alone gets the bold blueTransparent
                // price.
                if (TempPrice.HasBronzeSeal || TempPrice.HasSilverSeal) {
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                } else if (TempPrice.HasGoldSeal) {
                    holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                }

                // Whether a price exists is decided by Value, but the amount shown is UnitValue. A
                // Value of zero or below shows the no-offers string instead.
                if (TempPrice.Value <= 0) {
                    holder.textViewPrice.setText(mActivity.getResources().getString(R.string.product_no_offers));
                } else {
                    holder.textViewPrice.setText(Helper.PriceFormat(TempPrice.UnitValue));
                }

                // Loads the low-quality picture path with the shared decode and cache options.
                Glide.with(context)
                        .load(Helper.GetPicPath(TempPrice, AppEnum.PicQuality.low))
                        .apply(mOptions)
                        .into(holder.imageViewProduct);


                // Made visible first so a GONE left by an earlier bind of this holder does not
                // persist. The seal follows the same bronze, silver, gold precedence as the price
                // colour.
                holder.imageSeal.setVisibility(View.VISIBLE);
                if (TempPrice.HasBronzeSeal)
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                else if (TempPrice.HasSilverSeal)
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                else if (TempPrice.HasGoldSeal)
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                else
                    holder.imageSeal.setVisibility(View.GONE);

                // parent is the mPromotionLayout view, and its class decides which field carries
                // the click listener. A view is never both types, so at most one listener is set.
                if (holder.parent instanceof LinearLayout) {
                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The item is read again at click time through the captured
                                // position, so a click after the list was swapped opens whatever
                                // item now sits at that index. A PTy of zero or below falls back
                                // to OffPrice.
                                ResponsAllClass tmpRespons = TransformObjectHelper.
                                        smallPriceToResponsAllClass(mProductView.SmallPrices.get(position));
                                if (tmpRespons.PTy <= 0)
                                    tmpRespons.PTy = AppEnum.PriceType.OffPrice.getValue();

                                PromotionDialog tmpPop = new PromotionDialog(mActivity, tmpRespons, AppEnum.ActivityEnum.StoreActivity);
                                tmpPop.getWindow().getAttributes().windowAnimations = R.style.animation;
                                tmpPop.show();
                            } catch (Exception e) {
                                Log.e("ProductPageAdapter", "onBindViewH_1: " + e.getMessage());
                            }
                        }
                    });
                }

                if (holder.parent instanceof RelativeLayout) {
                    holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ResponsAllClass tmpRespons = TransformObjectHelper.
                                        smallPriceToResponsAllClass(mProductView.SmallPrices.get(position));
                                if (tmpRespons.PTy <= 0)
                                    tmpRespons.PTy = AppEnum.PriceType.OffPrice.getValue();

                                PromotionDialog tmpPop = new PromotionDialog(mActivity, tmpRespons, AppEnum.ActivityEnum.StoreActivity);
                                // Only this variant asks for a window without a title before
                                // showing.
                                tmpPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                tmpPop.getWindow().getAttributes().windowAnimations = R.style.animation;
                                tmpPop.show();
                            } catch (Exception e) {
                                Log.e("ProductPageAdapter", "onBindViewH_2: " + e.getMessage());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure stops binding where it happened, leaving the rest of the holder as
                // it was, and is only logged.
                Log.e("ProductPageAdapter", "onBindViewHolder: " + e.getMessage());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mProductView != null && mProductView.SmallPrices != null)
            return mProductView.SmallPrices.size();

        return 0;
    }

    /**
     * Each position and gold flag gets its own view type, so half the second argument of
     * onCreateViewHolder is the item index. Holders are only reused for the same index and seal,
     * and settings such as a fixed card height stay with that index.
     */
    @Override
    public int getItemViewType(int position) {
        SmallPrice item = mProductView.SmallPrices.get(position);
        // Index 3 with a gold seal gives 7 and without gives 6; a null entry counts as not gold.
        return position * 2 + (item != null && item.HasGoldSeal ? 1 : 0);
    }

    /**
     * Holds the views looked up once per inflated item. The layouts differ, so lookups that find
     * nothing stay null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        ImageView imageViewProduct;
        TextView textViewStore;
        TextView textViewPrice;
        ImageView imageSeal;
        ImageView promotionInfo;
        View parent;
        CardView mCardView;

        LinearLayout linearLayout;
        RelativeLayout relativeLayout;
        TextView textIsValid;

        ViewHolder(View itemView) {
            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.product_name);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.product_photo);
            textViewPrice = (TextView) itemView.findViewById(R.id.product_price);
            textViewStore = (TextView) itemView.findViewById(R.id.store_photo);
            imageSeal = itemView.findViewById(R.id.img_seal);
            parent = (View) itemView.findViewById(R.id.mPromotionLayout);
            promotionInfo = (ImageView) itemView.findViewById(R.id.promotion_info);
            mCardView = (CardView)itemView.findViewById(R.id.card_view_top_page);

            // textIsValid is looked up only when the promotion layout is a LinearLayout.
            // linearLayout and relativeLayout are the same view as parent, just cast.
            if (parent instanceof LinearLayout) {
                linearLayout = (LinearLayout) itemView.findViewById(R.id.mPromotionLayout);
                textIsValid =  itemView.findViewById(R.id.is_valid);
            }

            if (parent instanceof RelativeLayout) {
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.mPromotionLayout);
            }

        }
    }

}
