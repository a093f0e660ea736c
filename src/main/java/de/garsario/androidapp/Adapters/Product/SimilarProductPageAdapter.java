/*
 * Shows a list of similar-product price entries as cards in a RecyclerView and opens a promotion
 * dialog or the product screen when one is tapped. The constructor copies the given list into the
 * adapter's own list, and RefreshSampleAdapter appends to it. getItemViewType packs each row's
 * position and gold flag into the view type; onCreateViewHolder unpacks it to read that row and
 * inflate a matching layout. onBindViewHolder then fills the name, store, price, seal, promotion
 * icon and image, and attaches the click handler. Neither RefreshSampleAdapter nor clearListData
 * issues a notify call itself.
 */
package de.garsario.androidapp.Adapters.Product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Helper.AppEnum.ActivityEnum;
import de.garsario.androidapp.Helper.AppEnum.PicQuality;
import de.garsario.androidapp.Helper.AppEnum.PriceType;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class SimilarProductPageAdapter extends RecyclerView.Adapter<SimilarProductPageAdapter.ViewHolder> {

    /**
     * Looks up the row's views once per inflated layout. Ids missing from the chosen layout leave
     * their field null, which is why promotionInfo is null-checked during binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        //Views
        TextView textViewName, textViewStore, textViewPrice;
        ImageView imageViewProduct, imageSeal, promotionInfo;
        View parent;
        CardView mCardView;
        LinearLayout linearLayout;
        RelativeLayout relativeLayout;

        /**
         * Constructor
         */
        ViewHolder(View itemView) {
            super(itemView);

            textViewName = (TextView) itemView.findViewById(R.id.product_name);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.product_photo);
            textViewPrice = (TextView) itemView.findViewById(R.id.product_price);
            textViewStore = (TextView) itemView.findViewById(R.id.store_photo);
            imageSeal = (ImageView) itemView.findViewById(R.id.img_seal);
            promotionInfo = (ImageView) itemView.findViewById(R.id.promotion_info);
            parent = itemView.findViewById(R.id.mPromotionLayout);
            mCardView = (CardView) itemView.findViewById(R.id.card_view_top_page);

            // mPromotionLayout can be a LinearLayout or a RelativeLayout depending on the layout.
            // Only the matching field is set and the other stays null, so binding checks the type
            // of parent before using either field.
            if (parent instanceof LinearLayout)
                linearLayout = (LinearLayout) itemView.findViewById(R.id.mPromotionLayout);

            if (parent instanceof RelativeLayout)
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.mPromotionLayout);
        }
    }

    //Vars
    private Context context;
    /**
     * The activity is needed for user settings, string resources, dialogs and starting
     * ProductActivity. context holds the application context, used for Glide, the font-scale
     * setting and colours.
     */
    private Activity mActivity = null;
    /**
     * The adapter's own list: callers' lists are copied in with addAll, so later changes to them
     * do not reach the adapter.
     */
    private ArrayList<SmallPrice> mProductView;
    /**
     * Read once in the constructor, so the layout choice for gold rows follows the orientation at
     * creation time, not any later rotation.
     */
    private int orientation = 1;
    private RequestOptions mOptions = null;

    /**
     * A null product list yields an empty adapter, but pActivity must be non-null because
     * getApplicationContext is called on it.
     */
    public SimilarProductPageAdapter(Activity pActivity, ArrayList<SmallPrice> similarProductList) {

        // List anlegen
        if (mProductView == null)
            mProductView = new ArrayList<SmallPrice>();

        if (similarProductList != null) {
            mProductView.addAll(similarProductList);
        }

        mActivity = pActivity;
        context = pActivity.getApplicationContext();

        //Glide Options
        mOptions = new RequestOptions();
        // Decodes images at full 32-bit colour and caches both the original and transformed images
        // on disk.
        mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.ALL);

        //Orientation
        orientation = pActivity.getApplicationContext().getResources().getConfiguration().orientation;
    }

    /**
     * Add products
     *
     * @param pProducts products
     * @return The new number of products
     */

    public int RefreshSampleAdapter(ArrayList<SmallPrice> pProducts) {
        // A null list is ignored. The return value is the new total, for example 10 existing plus
        // 5 added returns 15.
        if (pProducts != null) {
            // Daten holen
            mProductView.addAll(pProducts);
        }
        return mProductView.size();
    }

    /**
     * Create an inflate new View holder
     *
     * @param parent   The parent
     * @param viewType The view type
     * @return The holder
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = null;
        SmallPrice smallPrice = null;
        String name = "Error: ";

        // Half the view type is the item position
        viewType = viewType / 2;
        // The view type from getItemViewType is position times two plus one for gold. Integer
        // division drops the gold bit, so type 7 gives position 3.
        if (mProductView != null && viewType < mProductView.size()) {
            try {
                // If the read fails, smallPrice stays null, and the next blocks then fail on it.
                smallPrice = mProductView.get(viewType);
            } catch (Exception ex) {
                Log.e("ProductPageAdapter", "onCreateViewHolder: " + ex.getMessage());
            }
            try {
                // name is used only as a log tag: a name longer than 14 characters is cut to its
                // first 15, so a 20-character name logs 15. Any failure keeps "Error: ".
                if (smallPrice.ProductFullName.length() > 14)
                    name = smallPrice.ProductFullName.substring(0, 15);
                else
                    name = smallPrice.ProductFullName;
            } catch (Exception e) {
            }

            // Gold rows use the compact gold layout when either compact symbol setting is on.
            // Otherwise they use the portrait or landscape gold layout, according to the stored
            // orientation.
            if (smallPrice.HasGoldSeal) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    v = (UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity)) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold_compact, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold, parent, false);
                    Log.e(name, " Gold: " + smallPrice.HasGoldSeal + "/ ORIENTATION_PORTRAIT");
                } else {
                    v = (UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity)) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold_compact, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_gold_landscape, parent, false);
                    Log.e(name, " Gold: " + smallPrice.HasGoldSeal + "/ ORIENTATION_LANDSCAPE");
                }
            } else {
                // Every non-gold row uses the standard list layout, whatever its silver or bronze
                // seal.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
                Log.e(name, "Silber:" + smallPrice.HasSilverSeal + " / Bronse:" + smallPrice.HasBronzeSeal);
            }
        }

        // Reached when the list is null or the index is out of range, so a holder is always
        // returned.
        if (v == null)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);

        // Call the view holder
        return new ViewHolder(v);
    }

    /**
     * Bind the data
     *
     * @param holder The view holder
     * @param item   The item position
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int item) {

        // Positions past the list end are left unbound rather than failing.
        if (mProductView != null && item < mProductView.size()) {
            try {
                SmallPrice smallPrice = null;

                try {
                    smallPrice = mProductView.get(item);
                } catch (Exception ex) {
                    Log.e("OtherSizesPageAdapter", "onBindViewHolder(2): " + ex.getMessage());
                }

                // Maximum length of the store name
                int ImageCount = 9;
                // At a system font scale of 1.3 or more, the store text limit drops from 9 to 7
                // characters, and non-gold cards get a fixed 220 dp height converted to pixels. If
                // the setting cannot be read, the error is logged and the defaults are kept.
                try {
                    float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
                    if (fontScale >= 1.3f) {
                        ImageCount = 7;
                        if (!smallPrice.HasGoldSeal) {
                            int height = (int) Helper.convertDpToPixel(220, context);
                            holder.mCardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height));
                        }
                    }
                } catch (Exception ex) {
                    Log.e("OtherSizesPageAdapter", "ontScale: " + ex.getMessage());
                }

                String Description = smallPrice.ProductFullName;

                // Names over 25 characters are cut to 25 plus "...", so a 30-character name shows
                // 28 characters, then the brand name is put before it.
                if (smallPrice.ProductFullName.length() > 25)
                    Description = smallPrice.ProductFullName.substring(0, 25) + "...";

                // Set name
                holder.textViewName.setText(smallPrice.BrandName + " " + Description);

                // Store
                if (!smallPrice.ResellerName.equals("")) {
                    // Cut to the current limit, for example a 12-character reseller name shows 9
                    // characters at normal font scale.
                    String store = smallPrice.ResellerName;

                    if (store.length() > ImageCount)
                        store = store.substring(0, ImageCount);

                    holder.textViewStore.setText(store);
                } else {
                    // Without a reseller, a promotion price with a positive count shows for
                    // example "3 Akt."; otherwise the text is cleared so a reused holder does not
                    // keep an earlier row's store.
                    if ((PriceType.getEnumByValue(smallPrice.PriceType_2) == PriceType.PromotionPrice) && smallPrice.PromotionCount > 0) {
                        String countOfAktionen = smallPrice.PromotionCount + " Akt.";
                        holder.textViewStore.setText(countOfAktionen);
                    } else {
                        holder.textViewStore.setText("");
                    }
                }

                //set gold/silver/bronze

                if (smallPrice.HasBronzeSeal || smallPrice.HasSilverSeal) {
                    // Bronze or silver take precedence here. Only a row whose sole seal is gold
                    // gets the bold blue price.
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                } else {
                    if (smallPrice.HasGoldSeal) {
                        holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                        holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                    } else {
                        holder.textViewPrice.setTextColor(Color.BLACK);
                        holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                    }
                }

                // Price
                holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                // The size is first reset to 20 so a reused holder does not keep 14. No value and
                // no price limit shows the smaller "no offers" text; a positive value is
                // formatted; otherwise the price limit text is shown.
                if (smallPrice.Value <= 0 && (smallPrice.pricelimit.equals(""))) {
                    holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    holder.textViewPrice.setText(mActivity.getResources().getString(R.string.product_no_offers));
                } else {
                    if (smallPrice.Value > 0) {
                        holder.textViewPrice.setText(Helper.PriceFormat(smallPrice.Value));
                    } else {
                        if (!smallPrice.pricelimit.equals(""))
                            holder.textViewPrice.setText(smallPrice.pricelimit);
                    }
                }

                // Picture
                String strPicpath;
                // An empty advertisement string uses the product's low-quality picture path.
                // Otherwise the tag image URL is built from the main picture address plus the
                // low-quality image parameters.
                if (Helper.StringIsNullOrEmpty(smallPrice.SearchAdvertisementString)) {
                    strPicpath = Helper.GetPicPath(smallPrice, PicQuality.low, false);
                } else {
                    strPicpath = AppObject.MAIN_PIC_ADRESS_1 + "TagImage?tag=" + smallPrice.SearchAdvertisementString;
                    strPicpath += Helper.GetImgParam(PicQuality.low);
                }

                // The image comes from the advertisement's tag picture if set, else the low-quality product picture path.
                Glide.with(context).load(strPicpath).apply(mOptions).into(holder.imageViewProduct);

                //Seal
                // Das Zertifikat

                holder.imageSeal.setVisibility(View.VISIBLE);
                // The first pass picks the seal from the flags in the order bronze, silver, gold,
                // and hides the seal when none is set.
                if (smallPrice.HasBronzeSeal) {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                } else if (smallPrice.HasSilverSeal) {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                } else if (smallPrice.HasGoldSeal) {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                } else {
                    holder.imageSeal.setVisibility(View.GONE);
                }

                // Positive seal counts override the flags. They are checked bronze, then silver,
                // then gold, so the last positive one wins. For example, a row with HasBronzeSeal
                // and GoldSealCount 2 shows the gold seal.
                if (smallPrice.BronzeSealCount > 0 || smallPrice.SilverSealCount > 0 || smallPrice.GoldSealCount > 0) {
                    holder.imageSeal.setVisibility(View.VISIBLE);
                    if (smallPrice.BronzeSealCount > 0)
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                    if (smallPrice.SilverSealCount > 0)
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                    if (smallPrice.GoldSealCount > 0)
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                }

                // Promotion
                if (holder.promotionInfo != null) {
                    // The promotion icon is shown only for promotion prices, and is hidden
                    // otherwise so reused holders reset.
                    if (PriceType.getEnumByValue(smallPrice.PriceType_2) == PriceType.PromotionPrice) {
                        holder.promotionInfo.setVisibility(View.VISIBLE);
                    } else {
                        holder.promotionInfo.setVisibility(View.GONE);
                    }
                }

                // Click properties
                if (holder.parent instanceof LinearLayout)
                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The row is read from the list at click time using the position
                                // captured at bind time. A failure, such as an index beyond a
                                // cleared list, is caught and logged.
                                SmallPrice smallPriceLinearLayout = mProductView.get(item);

                                // A positive price opens the promotion dialog on the converted
                                // price object. Otherwise a non-empty price limit opens
                                // ProductActivity with the converted favorite product and
                                // isFirstStart set, and any other row does nothing.
                                if (smallPriceLinearLayout.Value > 0) {
                                    ResponsAllClass mResponsObj = TransformObjectHelper.smallPriceToResponsAllClass(smallPriceLinearLayout);
                                    PromotionDialog TmpDialog = new PromotionDialog(mActivity, mResponsObj, ActivityEnum.StoreActivity);
                                    TmpDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                    TmpDialog.show();
                                } else if (!smallPriceLinearLayout.pricelimit.equals("")) {
                                    FavoriteProduct favProduct = TransformObjectHelper.smallPriceToFavoriteProduct(smallPriceLinearLayout);
                                    Intent mIntent = new Intent(mActivity, ProductActivity.class);
                                    mIntent.putExtra("isFirstStart", true);
                                    mIntent.putExtra("quick_product_obj", favProduct);
                                    mActivity.startActivity(mIntent);
                                }
                            } catch (Exception ex) {
                                Log.e("OtherSizesPageAdapter", "onBindViewH_1: " + ex.getMessage());
                            }
                        }
                    });


                if (holder.parent instanceof RelativeLayout)
                    holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // Same handling as the LinearLayout case, for layouts whose
                                // promotion container is a RelativeLayout.
                                SmallPrice smallPriceRelativeLayout = mProductView.get(item);

                                if (smallPriceRelativeLayout.Value > 0) {
                                    ResponsAllClass mResponsObj = TransformObjectHelper.smallPriceToResponsAllClass(smallPriceRelativeLayout);
                                    PromotionDialog TmpDialog = new PromotionDialog(mActivity, mResponsObj, ActivityEnum.StoreActivity);
                                    // Requested before show, which is required for window
                                    // features; the LinearLayout handler does not request it.
                                    TmpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    TmpDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                    TmpDialog.show();
                                } else if (!smallPriceRelativeLayout.pricelimit.equals("")) {
                                    FavoriteProduct favProduct = TransformObjectHelper.smallPriceToFavoriteProduct(smallPriceRelativeLayout);
                                    Intent mIntent = new Intent(mActivity, ProductActivity.class);
                                    mIntent.putExtra("isFirstStart", true);
                                    mIntent.putExtra("quick_product_obj", favProduct);
                                    mActivity.startActivity(mIntent);
                                }
                            } catch (Exception ex) {
                                Log.e("OtherSizesPageAdapter", "onBindViewH_2: " + ex.getMessage());
                            }
                        }
                    });
            } catch (Exception ex) {
                // Any failure during binding is logged, which can leave the holder partly filled
                // from this row and partly from an earlier one.
                Log.e("OtherSizesPageAdapter", "onBindViewHolder: " + ex.getMessage());
            }
        }
    }

    /**
     * The count
     *
     * @return The count
     */

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mProductView != null) ? mProductView.size() : 0;
    }

    public boolean clearListData() {
        // Returns true only when items were removed; an empty list returns false.
        if (mProductView != null && mProductView.size() > 0) {
            mProductView.clear();
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so onCreateViewHolder can read the row by index
        // and pick a layout from that row's seal. Holders are therefore only reused for the same
        // position and seal.
        SmallPrice item = mProductView.get(position);
        // For example, position 3 gives type 7 when gold and 6 otherwise, and a null entry counts
        // as non-gold.
        return position * 2 + (item != null && item.HasGoldSeal ? 1 : 0);
    }

}
