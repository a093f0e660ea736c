/*
 * Shows a list of ResponsAllClass items in a RecyclerView, each as a card with name, store, unit
 * price, product image, favourite star and seal, and opens a PromotionDialog when the promotion
 * area is tapped. Every row gets its own view type, made from its position and gold flag.
 * onCreateViewHolder decodes that type back to the item and picks a layout from the gold flag, the
 * screen orientation and the compact settings. onBindViewHolder then fills whichever views that
 * layout provides. The adapter owns its list: the constructor copies the items in,
 * RefreshSampleAdapter appends and clearListData empties it, and none of these notify the
 * RecyclerView.
 */
package de.garsario.androidapp.Adapters.Top;

import android.app.Activity;
import android.content.Context;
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
import com.squareup.picasso.Picasso;

import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class TopPageAdapter extends RecyclerView.Adapter<TopPageAdapter.ViewHolder> {

    /**
     * mActivity reads user settings and owns the dialogs, while context is the application
     * context, used for resources, the font-scale setting and Glide.
     */
    private Activity mActivity = null;
    private Context context;
    private ArrayList<ResponsAllClass> mRespAllList;
    private int mPosition = 0;
    /**
     * Read once in the constructor, so layout choices keep the orientation the adapter was created
     * under until a new adapter is built.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;


    /**
     * Copies the given items into a new list, so later adds or removals on the caller's list don't
     * change this adapter; a null or empty list gives an empty adapter.
     */
    public TopPageAdapter(ArrayList<ResponsAllClass> list, Activity activity) {
        try{
            // The field has no initializer, so this always creates the list; it runs first so
            // getItemCount still works if a later step throws and is logged, for example with a
            // null activity.
            if (mRespAllList == null)
                mRespAllList = new ArrayList<>();
            if (list != null && list.size() > 0)
                mRespAllList.addAll(list);
            context = activity.getApplicationContext();
            mActivity = activity;
            // Built once and shared by every Glide request in onBindViewHolder: decode to
            // ARGB_8888 and cache on disk under the ALL strategy.
            mOptions = new RequestOptions();
            mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
            mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            orientation = context.getResources().getConfiguration().orientation;
        }catch (Exception io){Log.e("TPagAdap/Constructor", io.getMessage());}
    }

    /**
     * Appends and returns the new size, for example 5 items plus 3 gives 8; a null list leaves the
     * list unchanged.
     */
    public int RefreshSampleAdapter(ArrayList<ResponsAllClass> list) {
        if (list != null) {
            mRespAllList.addAll(list);
        }
        return mRespAllList.size();
    }

    /**
     * Caches the row's views; the type of mPromotionLayout depends on the inflated layout, so at
     * most one of linearLayout and relativeLayout is set.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View parent;
        CardView mCardView;
        LinearLayout linearLayout;
        RelativeLayout relativeLayout;
        TextView textViewName, textViewPrice, textViewStore;
        ImageView imageViewProduct, img_star, imageSeal;

        ViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.product_name);
            imageViewProduct = itemView.findViewById(R.id.product_photo);
            textViewPrice = itemView.findViewById(R.id.product_price);
            textViewStore = itemView.findViewById(R.id.store_photo);
            img_star = itemView.findViewById(R.id.img_star);
            imageSeal = itemView.findViewById(R.id.img_seal);
            parent = itemView.findViewById(R.id.mPromotionLayout);
            mCardView = itemView.findViewById(R.id.card_view_top_page);

            if (parent instanceof LinearLayout) {
                linearLayout = (LinearLayout) itemView.findViewById(R.id.mPromotionLayout);
            }
            if (parent instanceof RelativeLayout) {
                relativeLayout = itemView.findViewById(R.id.mPromotionLayout);
            }
        }
    }


    @Override
    public TopPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: integer division by 2 drops the gold bit, so type 7 gives
        // position 3.
        viewType = viewType / 2;

        ResponsAllClass rac = null;   View v = null;
        // An out-of-range type skips item lookup and falls through to the standard layout below.
        if (mRespAllList != null && viewType < mRespAllList.size()) {
            try{
                rac = mRespAllList.get(viewType);
            }catch (Exception ufw){Log.e("TPagAdap/onCreateViewH", ufw.getMessage());}

            // str is only a log tag: the first 15 characters of PFN, all of PFN when it is 15 or
            // fewer, or "Error: " when reading PFN fails.
            String str = "Error: ";
                try{
                if(rac.PFN.length() > 14)
                    str = rac.PFN.substring(0, 15);
                else
                    str = rac.PFN;
                } catch (Exception skd){}

            // Gold items use the compact gold layout whenever compact or super-compact is set,
            // whatever the orientation; otherwise portrait and landscape use separate gold
            // layouts. Non-gold items always get the standard layout.
            if (rac.HGS) {
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    v = UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_prod_list_gold_compact, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_prod_list_gold, parent, false);
                    Log.e(str," Gold: " + rac.HGS+"/ "+"ORIENTATION_PORTRAIT");
                } else {
                        v = UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_prod_list_gold_compact, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_prod_list_gold_landscale, parent, false);
                    Log.e(str," Gold: " + rac.HGS+"/ "+"ORIENTATION_LANDSCAPE");
                }
            }   else { v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_prod_list, parent, false);
                Log.e(str, "Silber:" + rac.HSS + " / Bronse:" + rac.HBS);}
        }

        if(v == null)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_prod_list, parent, false);

        return new ViewHolder(v);
    }

    private RequestOptions mOptions = null;
    private Picasso picasso;
    private Picasso.Builder picassoBuilder;

    @Override
    public void onBindViewHolder(final TopPageAdapter.ViewHolder holder, final int position) {
        mPosition = position;

        // The whole bind runs in one try block, so an exception leaves the holder only partly
        // filled and is swallowed.
        if (mRespAllList != null && position < mRespAllList.size())
            try{
                ResponsAllClass rac = null;
                try{rac  = mRespAllList.get(position);} catch (Exception ufw){Log.e("TPagAdap/onBindViewH", ufw.getMessage());}

                try {
                    // At a system font scale of 1.3 or more, non-gold cards get a fixed height of
                    // 220 dp in pixels, replacing their layout params; gold cards keep their
                    // layout height. If the setting can't be read, the exception is logged and the
                    // card is left as inflated.
                    if (Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE) >= 1.3f) {
                        if(!rac.HGS) {
                            int heightInPixels = (int) Helper.convertDpToPixel(220, context);
                            holder.mCardView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightInPixels));
                        }}
                } catch (Exception hjt) {Log.e("TPagAdap/oCV/fontScale", hjt.getMessage());}

                String PFN = "";
                PFN = Helper.FavoritNameModify(rac, holder.textViewName, context.getResources(), false);
                holder.textViewName.setText(PFN);

                // Favourites show a blue alarm star only when both IsPPAl and IsPAlA are set,
                // otherwise a yellow one; non-favourites hide the star. Each position has its own
                // view type, so a hidden star is never carried over to another item.
                if(rac.IsPF) {
                    if (rac.IsPAlA || rac.IsPPAl) {
                        if (rac.IsPPAl && rac.IsPAlA) {  //Pushbereit und AlarmAktiviert
                            holder.img_star.setImageResource(R.drawable.star_blue_alarm);
                        } else {
                            holder.img_star.setImageResource(R.drawable.star_yellow_alarm);
                        }
                    } else {
                        holder.img_star.setImageResource(R.drawable.star_yellow_alarm);  //favorit
                    }
                } else { holder.img_star.setVisibility(View.GONE); };

                String store = rac.RN;
                // Store text is set to 17 dip except in super-compact mode, while price text is
                // set to 17 dip only in super-compact mode.
                if (!UserSettingsObj.getSuperCompactSymbol(mActivity))
                    holder.textViewStore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                holder.textViewStore.setText(store);
                // The price is bold in every branch; only a gold item without a bronze or silver
                // seal gets the blue colour, because bronze and silver are checked first.
                if(rac.HBS || rac.HSS ) {
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                } else if(rac.HGS) {
                    holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                }

                if(UserSettingsObj.getSuperCompactSymbol(mActivity))
                    holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                // Shows the unit price V / U in floating point, for example V = 299 and U = 2
                // gives 149.5 before formatting; U = 0 yields infinity or NaN rather than an
                // exception.
                holder.textViewPrice.setText(Helper.PriceFormat(rac.V / (double) rac.U));

                Glide.with(context)
                        .load(Helper.GetPicPath(rac, AppEnum.PicQuality.low))
                        .apply(mOptions)
                        .into(holder.imageViewProduct);


                // Bronze wins over silver; with neither, the seal keeps whatever image the layout
                // defines.
                if (rac.HBS) {
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                    } else if (rac.HSS) {
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                    }

                    // The listener captures the bound position and looks the item up when clicked,
                    // so it opens the item at that index at click time; failures are logged.
                    if (holder.parent instanceof LinearLayout) {
                        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ResponsAllClass ResponsAllObj = mRespAllList.get(position);
                                    PromotionDialog mDialog = new PromotionDialog(mActivity, ResponsAllObj, picasso, AppEnum.ActivityEnum.AppDashboardProducts);
                                    mDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                    mDialog.show();
                                } catch (Exception ufw) {
                                    Log.e("TopPageAp/onBindViewH_1", ufw.getMessage());
                                };
                            }
                        });
                    }

                    if (holder.parent instanceof RelativeLayout) {
                        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ResponsAllClass ResponsAllObj = mRespAllList.get(position);
                                    PromotionDialog mDialog = new PromotionDialog(mActivity, ResponsAllObj, picasso, AppEnum.ActivityEnum.AppDashboardProducts);
                                    // This variant also asks the dialog window for no title before
                                    // showing it.
                                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    mDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                    mDialog.show();
                                } catch (Exception ufw) {
                                    Log.e("TopPageAp/onBindViewH_2", ufw.getMessage());
                                };
                            }
                        });
                    }
                }catch (Exception fgj){ fgj.getMessage();}
    }

    @Override
    public int getItemCount() {
        // The list is created in the constructor and is never set to null.
        return mRespAllList.size();
    }

    /**
     * Returns true only when items were removed, and it does not notify the RecyclerView.
     */
    public boolean clearListData() {
        if (mRespAllList != null && mRespAllList.size() > 0) {
            mRespAllList.clear();
            return true;
        } else
            return false;
    }

    // The view type is the position and the gold flag, so onCreateViewHolder can choose the layout
    // per item and a holder is never reused for a row of the other layout
    @Override
    public int getItemViewType(int position) {
        ResponsAllClass item = mRespAllList.get(position);
        // For example, position 3 gives 7 for a gold item and 6 otherwise; a null item counts as
        // non-gold.
        return position * 2 + (item != null && item.HGS ? 1 : 0);
    }
}
