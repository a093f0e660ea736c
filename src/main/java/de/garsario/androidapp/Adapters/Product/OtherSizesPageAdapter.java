/*
 * Shows a list of SmallPrice offers as RecyclerView cards, each with a name, a reseller, a price,
 * an image and a seal. The list is filled in the constructor and can grow through
 * RefreshSampleAdapter or be emptied by clearListData; neither call notifies the RecyclerView, so
 * callers must do that. getItemViewType packs each position together with its gold flag, and
 * onCreateViewHolder unpacks the position to choose a layout from the gold seal, the screen
 * orientation and the user's compact symbol settings. onBindViewHolder fills the holder and
 * attaches a click handler that opens a PromotionDialog for priced items, or starts
 * ProductActivity for items that only carry a price limit text.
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
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class OtherSizesPageAdapter extends RecyclerView.Adapter<OtherSizesPageAdapter.ViewHolder> {

    /**
     * Used for string lookups, user settings, dialogs and starting ProductActivity, so it must be
     * a live Activity rather than the application context.
     */
    private Activity mActivity = null;
    /**
     * Application context taken from mActivity; it serves Glide, colors, dp conversion and the
     * font scale lookup.
     */
    private Context context;
    /**
     * Read once in the constructor, so cards built after a rotation still use this value unless a
     * new adapter is created.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Backing list that the adapter owns; the constructor and RefreshSampleAdapter add the
     * caller's items to it rather than keeping the caller's list.
     */
    private ArrayList<SmallPrice> mProductView;
    /**
     * Shared by every image load: decode in ARGB_8888 and cache both source and transformed images
     * on disk.
     */
    private RequestOptions mOptions = null;

    public OtherSizesPageAdapter(Activity mActivity, ArrayList<SmallPrice> listMax){
        // The field has no initializer, so this check is always true here and the list is always
        // created.
        if(mProductView == null)
            mProductView = new ArrayList<>();

        // A null argument leaves the adapter empty instead of failing.
        if(listMax != null)
            mProductView.addAll(listMax);

        this.mActivity = mActivity;
        // mActivity must not be null, because it is dereferenced here.
        this.context= mActivity.getApplicationContext();

        mOptions = new RequestOptions();
        // Each builder call's result is assigned back, so the options always hold the last setting
        // applied.
        mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
        mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        orientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * Appends without clearing and returns the new total, for example 5 existing items plus 3 new
     * ones returns 8; the caller must notify the RecyclerView.
     */
    public int RefreshSampleAdapter(ArrayList<SmallPrice> listMax){

        if(listMax != null)
            mProductView.addAll(listMax);

        return mProductView.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType's position * 2 + gold. For example, position 3 with a gold seal
        // gives view type 7, and 7 / 2 = 3.
        viewType = viewType / 2;
        View v = null;

        if(mProductView != null)
            if(viewType < mProductView.size()) {
                SmallPrice smallPrice = null;
                try
                {
                    // A failed lookup leaves smallPrice null, and that null is caught by the outer
                    // handling only if it reaches a try block.
                    smallPrice = mProductView.get(viewType);
                }
                catch (Exception exe){
                    Log.e("ProductPageAdapter", "onCreateViewHolder: " + exe.getMessage() );
                }

                // The log tag is the first 15 characters of the product name, or "Error: " when
                // the name cannot be read.
                String s = "Error: ";
                try
                {
                    // A length above 14 means at least 15 characters, so substring(0, 15) stays in
                    // range; a 20 character name is logged as its first 15 characters.
                    if (smallPrice.ProductFullName.length() > 14) {
                        s = smallPrice.ProductFullName.substring(0, 15);
                    } else {
                        s = smallPrice.ProductFullName;
                    }
                } catch (Exception e) {

                }

                // Gold items get a gold layout. The compact gold layout wins in both orientations
                // whenever either compact setting is on; otherwise portrait and landscape each get
                // their own layout.
                if (smallPrice.HasGoldSeal) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                        if(UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity))
                        {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_list_gold_compact, parent, false);
                        }
                        else
                        {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_list_gold, parent, false);
                        }

                        Log.e(s, " Gold: " + smallPrice.HasGoldSeal + "/ ORIENTATION_PORTRAIT");
                    } else {
                        if(UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity))
                        {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_list_gold_compact, parent, false);
                        }
                        else
                        {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_list_gold_landscape, parent, false);
                        }

                        Log.e(s, " Gold: " + smallPrice.HasGoldSeal + "/ ORIENTATION_LANDSCAPE");
                    }
                } else {
                    // Non-gold items always use the standard layout, whatever the orientation or
                    // settings.
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_product_list, parent, false);
                    Log.e(s, "Silber:" + smallPrice.HasSilverSeal + " / Bronse:" + smallPrice.HasBronzeSeal);

                }
            }

        // Fallback when the list is null or the decoded position is out of range, so a holder is
        // always returned.
        if(v == null)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product_list, parent, false);



        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(mProductView != null)
        {
            if(position < mProductView.size())
            {

                try {
                    SmallPrice data = null;

                    try{
                        data = mProductView.get(position);
                    }
                    catch (Exception exe){

                        Log.e("OtherSizesPageAdapter", "onBindViewHolder(2): " + exe.getMessage());
                    }

                    // Maximum number of reseller name characters shown: 9 by default, lowered to 7
                    // at large font scales.
                    int shortenStringHelper = 9;
                    try
                    {
                        // Settings.System.getFloat throws when the setting is absent; the catch
                        // below then keeps the default of 9 and the card height.
                        float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);

                        if(fontScale >= 1.3f)
                        {
                            shortenStringHelper = 7;

                            // At a font scale of 1.3 or more, non-gold cards get a fixed 220dp
                            // height, while gold cards keep their layout height.
                            if(!data.HasGoldSeal)
                            {
                                int actualHeight = (int) Helper.convertDpToPixel(220, context);
                                holder.mCardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,actualHeight));
                            }
                        }
                    }
                    catch (Exception exe){
                        Log.e("OtherSizesPageAdapter", "ontScale: " + exe.getMessage());
                    }

                    // For promotion prices with a positive count, the count and a singular or
                    // plural word replace the product name.
                    if(AppEnum.PriceType.getEnumByValue(data.PriceType_2) == AppEnum.PriceType.PromotionPrice && data.PromotionCount > 0){

                        if(data.PromotionCount == 1)
                            holder.textViewName.setText(data.PromotionCount + " " + mActivity.getString(R.string.aktion));
                        else
                            holder.textViewName.setText(data.PromotionCount + " " + mActivity.getString(R.string.aktionen));
                    }
                    else
                    {
                        String str = data.ProductFullName;

                        // Names over 25 characters are cut to 25 and followed by "...", so a 30
                        // character name shows as 28 characters.
                        if(data.ProductFullName.length() > 25)
                            str = data.ProductFullName.substring(0,25) + "...";

                        holder.textViewName.setText(str);
                    }

                    String str = data.ResellerName;

                    if (str.length() > shortenStringHelper) {
                        str = str.substring(0,shortenStringHelper);
                    }

                    holder.textViewStore.setText(str);

                    // A bronze or silver seal takes precedence over gold here, so only an item
                    // with gold alone gets the blue bold price.
                    if(data.HasBronzeSeal || data.HasSilverSeal)
                    {
                        holder.textViewPrice.setTextColor(Color.BLACK);
                        holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                    }
                    else
                    {
                        if(data.HasGoldSeal)
                        {
                            holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                            holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                        }
                        else
                        {
                            holder.textViewPrice.setTextColor(Color.BLACK);
                            holder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                        }
                    }

                    // The size is reset on every bind because the no offers branch shrinks it to
                    // 15sp and holders are reused.
                    holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                    // A positive Value is shown formatted; otherwise the price limit text is
                    // shown; only when both are missing does the no offers text appear, at 15sp.
                    if(data.Value <= 0 && data.pricelimit.equals("")){
                        holder.textViewPrice.setText(mActivity.getResources().getString(R.string.product_no_offers));
                        holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }

                    else if(data.Value > 0)
                        holder.textViewPrice.setText(Helper.PriceFormat(data.Value));
                    else if(!data.pricelimit.equals(""))
                        holder.textViewPrice.setText(data.pricelimit);

                    // Glide is bound to the application context, so these loads are not tied to
                    // the activity's lifecycle.
                    Glide.with(context)
                            .load(Helper.GetPicPath(data, AppEnum.PicQuality.low))
                            .apply(mOptions)
                            .into(holder.imageViewProduct);

                    // The flags are checked in the order bronze, silver, gold, and the first one
                    // set picks the image; with no flag the seal is hidden.
                    holder.imageSeal.setVisibility(View.VISIBLE);
                    if(data.HasBronzeSeal)
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                    else if(data.HasSilverSeal)
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                    else if(data.HasGoldSeal)
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                    else
                        holder.imageSeal.setVisibility(View.GONE);

                    // Positive counts override the flags. Each later check replaces the image, so
                    // gold beats silver and silver beats bronze; bronze count 2 with gold count 1
                    // shows gold.
                    if(data.BronzeSealCount > 0 || data.SilverSealCount > 0 || data.GoldSealCount > 0)
                    {
                        holder.imageSeal.setVisibility(View.VISIBLE);

                        if(data.BronzeSealCount > 0)
                            holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);

                        if(data.SilverSealCount > 0)
                            holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);

                        if(data.GoldSealCount > 0)
                            holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                    }

                    // Some layouts have no promotion_info view, so the holder field can be null.
                    if(holder.promotionInfo != null){
                        if(AppEnum.PriceType.getEnumByValue(data.PriceType_2) == AppEnum.PriceType.PromotionPrice)
                            holder.promotionInfo.setVisibility(View.VISIBLE);
                        else
                            holder.promotionInfo.setVisibility(View.GONE);
                    }

                    // The click target depends on the root type of mPromotionLayout in the
                    // inflated layout; only the matching holder field is set.
                    if (holder.parent instanceof LinearLayout) {

                        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try{
                                    // Reads the item again at click time, using the position
                                    // captured when the card was bound.
                                    SmallPrice data = mProductView.get(position);

                                    // A positive price opens the promotion dialog; with no price,
                                    // a price limit text opens the product screen; with neither,
                                    // the click does nothing.
                                    if(data.Value > 0)
                                    {
                                        ResponsAllClass dataClass = TransformObjectHelper.smallPriceToResponsAllClass(data);

                                        PromotionDialog gDialog = new PromotionDialog(mActivity, dataClass, AppEnum.ActivityEnum.StoreActivity);

                                        // The window animation is set before show so that the
                                        // opening uses it.
                                        gDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                        gDialog.show();
                                    }
                                    else
                                    {
                                        if(!data.pricelimit.equals(""))
                                        {
                                            FavoriteProduct product = TransformObjectHelper.smallPriceToFavoriteProduct(data);
                                            Intent intent = new Intent(mActivity, ProductActivity.class);
                                            // These extra keys carry the converted product into
                                            // ProductActivity as a first start.
                                            intent.putExtra("isFirstStart", true);
                                            intent.putExtra("quick_product_obj",product);
                                            mActivity.startActivity(intent);
                                        }
                                    }

                                }
                                catch (Exception exe){
                                    Log.e("OtherSizesPageAdapter", "onBindViewH_1: " + exe.getMessage());
                                }
                            }
                        });
                    }

                    // Same handling as the LinearLayout path, except that this dialog also asks
                    // for no title bar.
                    if (holder.parent instanceof RelativeLayout) {

                        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try{
                                    SmallPrice data = mProductView.get(position);

                                    if(data.Value > 0)
                                    {
                                        ResponsAllClass dataClass = TransformObjectHelper.smallPriceToResponsAllClass(data);

                                        PromotionDialog gDialog = new PromotionDialog(mActivity, dataClass, AppEnum.ActivityEnum.StoreActivity);

                                        // Window features have to be requested before the dialog
                                        // is shown, which is why this comes before show.
                                        gDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        gDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                        gDialog.show();
                                    }
                                    else
                                    {
                                        if(!data.pricelimit.equals(""))
                                        {
                                            FavoriteProduct product = TransformObjectHelper.smallPriceToFavoriteProduct(data);
                                            Intent intent = new Intent(mActivity, ProductActivity.class);
                                            intent.putExtra("isFirstStart", true);
                                            intent.putExtra("quick_product_obj",product);
                                            mActivity.startActivity(intent);
                                        }
                                    }

                                }
                                catch (Exception exe){
                                    Log.e("OtherSizesPageAdapter", "onBindViewH_2: " + exe.getMessage());
                                }
                            }
                        });
                    }
                } catch (Exception ex){
                    // Any failure while binding is logged, and the card keeps whatever was set
                    // before the failure.
                    Log.e("OtherSizesPageAdapter", "onBindViewHolder: " + ex.getMessage() );
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero when the list is missing, instead of failing.
        if(mProductView != null)
            return mProductView.size();
        else
            return 0;
    }

    /**
     * Returns true only when items were removed; the RecyclerView is not notified here.
     */
    public boolean clearListData(){
        if(mProductView != null && mProductView.size() > 0){
            mProductView.clear();
            return true;
        }
        return false;
    }

    // The position and the gold flag make the view type so onCreateViewHolder can pick the layout per item
    @Override
    public int getItemViewType(int position) {
        // The lookup has no range check, so position must be within the list.
        SmallPrice item = mProductView.get(position);
        return position * 2 + (item != null && item.HasGoldSeal ? 1 : 0);
    }

    /**
     * Looks up the views once per inflated layout; a field stays null when that layout lacks the
     * view.
     */
    static class ViewHolder  extends RecyclerView.ViewHolder {
        TextView textViewName;
        ImageView imageViewProduct;
        TextView textViewPrice;
        TextView textViewStore;

        RelativeLayout relativeLayout;
        LinearLayout linearLayout;
        View parent;

        ImageView imageSeal;
        ImageView promotionInfo;

        CardView mCardView;


        ViewHolder(View itemView) {
            super(itemView);
            textViewName = (TextView)itemView.findViewById(R.id.product_name);
            imageViewProduct = (ImageView)itemView.findViewById(R.id.product_photo);
            textViewPrice = (TextView)itemView.findViewById(R.id.product_price);
            textViewStore = (TextView)itemView.findViewById(R.id.store_photo);

            imageSeal = (ImageView)itemView.findViewById(R.id.img_seal);

            promotionInfo = (ImageView)itemView.findViewById(R.id.promotion_info);

            // Kept as a plain View so that its layout type decides which click field below is
            // filled.
            parent = itemView.findViewById(R.id.mPromotionLayout);

            mCardView = (CardView)itemView.findViewById(R.id.card_view_top_page);

            // At most one of linearLayout and relativeLayout is set; if mPromotionLayout is
            // absent, both stay null and onBindViewHolder attaches no click handler.
            if (parent instanceof LinearLayout) {
                linearLayout = (LinearLayout) itemView.findViewById(R.id.mPromotionLayout);
            }

            if (parent instanceof RelativeLayout) {
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.mPromotionLayout);
            }
        }
    }
}
