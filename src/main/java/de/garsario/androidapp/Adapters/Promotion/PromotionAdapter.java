/*
 * Shows promotion entries as cards in a RecyclerView and opens a PromotionDialog when a card is
 * tapped. getItemViewType packs each row's position and gold flag into the view type.
 * onCreateViewHolder unpacks that value and picks a gold, gold-landscape, compact or plain layout
 * from the stored orientation and the user settings, falling back to the plain layout.
 * onBindViewHolder fills in the name, favourite star, store, price style and value, picture and
 * seal. It then attaches a tap listener to whichever root layout type the inflated item has.
 * clearDataList and RefreshSampleAdapter change the shared list without notifying the
 * RecyclerView.
 */
package de.garsario.androidapp.Adapters.Promotion;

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

import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> {


    /**
     * Adapter-owned rows; view typing, holder creation, binding and the tap handlers all index
     * into it.
     */
    private ArrayList<ResponsAllClass> mRespAllList;
    private Activity mActivity;
    private int orientation;
    /**
     * Holds the last position passed to onBindViewHolder.
     */
    private int mPosition;
    private RequestOptions mOptions;
    private Context context;

    public PromotionAdapter(ArrayList<ResponsAllClass> respAllList, Activity activity) {
        mActivity = null;
        orientation = Configuration.ORIENTATION_PORTRAIT;
        mPosition = 0;
        mOptions = null;
        try {
            if (mRespAllList == null)
                mRespAllList = new ArrayList<ResponsAllClass>();
            // A null or empty argument is skipped, so the adapter starts with an empty list.
            if (respAllList != null &&
                    respAllList.size() > 0)
                mRespAllList.addAll(respAllList);

            mActivity = activity;
            context = activity.getApplicationContext();
            // Orientation is read only here, and onCreateViewHolder uses this stored value, so a
            // rotation shows up only in an adapter built afterwards.
            orientation = context.getResources().getConfiguration().orientation;

            mOptions = new RequestOptions();
            mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

        } catch (Exception e) {
            Log.e("SearchAdap/Constructor", e.getMessage());
        }
    }

    public void clearDataList() {
        mRespAllList.clear();
    }


    /**
     * Appends list and returns the new row count; a null list is ignored. No notify call is made
     * here.
     */
    public int RefreshSampleAdapter(ArrayList<ResponsAllClass> list) {
        if (list != null) {
            mRespAllList.addAll(list);
        }
        return mRespAllList.size();
    }


    /**
     * The second parameter is the view type. getItemViewType encodes the position and the gold
     * flag in the type, so the decoded position can index the list here.
     */
    @Override
    public PromotionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Recovers the position from the view type by integer division: type 7 becomes 3, which
        // drops the gold bit.
        position = position / 2;
        View v = null;
        // If the decoded position is outside the list, v stays null and the fallback below
        // inflates the plain layout.
        if (mRespAllList != null && position < mRespAllList.size()) {

            ResponsAllClass resp = null;
            try {
                resp = mRespAllList.get(position);
            } catch (Exception e) {
                Log.e("ProductsAdapter", "onCreateViewHolder(): " + e.getMessage());
                resp = null;
            }
            try {
                // Gold-seal items get their own layouts, depending on orientation and compact settings
                if (resp != null && resp.HGS) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // In either orientation, the compact or super-compact setting picks the
                        // compact gold layout; otherwise portrait uses the regular gold layout and
                        // landscape uses its own.
                        if (UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity)) {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_gold_compact, parent, false);
                        } else {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_gold, parent, false);
                        }
                    } else {
                        if (UserSettingsObj.getCompactSymbol(mActivity) || UserSettingsObj.getSuperCompactSymbol(mActivity)) {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_gold_compact, parent, false);
                        } else {
                            v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_product_gold_landscape, parent, false);
                        }
                        Log.e("Error: ", " Gold: " + resp.HGS + "/ ORIENTATION_LANDSCAPE");
                    }
                } else {
                    // Non-gold items and a null item both get the plain layout.
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_product, parent, false);
                    Log.e("Error: ", "Silber:" + resp.HSS + " / Bronse:" + resp.HBS);
                }
            } catch (Exception e) {
                Log.e("ProductsAdapter", "onCreateViewHolder2(): " + e.getMessage());
            }
        }

        // Makes sure every holder gets a view, also when the position was out of range or
        // inflation above threw.
        if (v == null) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        mPosition = position;

        if (mRespAllList != null && position < mRespAllList.size()) {

            try {
                ResponsAllClass resp;
                try {
                    resp = mRespAllList.get(position);
                } catch (Exception e) {
                    Log.e("TPagAdap/onBindViewH", e.getMessage());
                    resp = null;
                }

                try {

                    // Settings.System.getFloat throws when the setting is missing; the catch below
                    // logs it and binding continues. At a scale of 1.3 or more, non-gold cards get
                    // a fixed height of 220 dp, converted to pixels.
                    float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
                    if (fontScale >= 1.3f && !resp.HGS) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (Helper.convertDpToPixel(220, context)));
                        holder.mCardView.setLayoutParams(params);
                    }
                }
                catch (Exception e)
                {
                    Log.e("TPagAdap/oCV/fontScale",e.getMessage());
                }

                String fullproductname = Helper.FavoritNameModify(resp,holder.textViewName,context.getResources(),false);


                holder.textViewName.setText(fullproductname);

                // For favourites, the blue alarm star appears only when both IsPPAl and IsPAlA are
                // set, and any other combination shows the yellow alarm star; non-favourites hide
                // the star.
                if (resp.IsPF) {
                    if (resp.IsPAlA || resp.IsPPAl) {
                        if (resp.IsPPAl && resp.IsPAlA) {
                            holder.img_star.setImageResource(R.drawable.star_blue_alarm);
                        } else {
                            holder.img_star.setImageResource(R.drawable.star_yellow_alarm);
                        }
                    } else {
                        holder.img_star.setImageResource(R.drawable.star_yellow_alarm);
                    }
                } else {
                    holder.img_star.setVisibility(View.GONE);
                }

                String text = resp.RN;
                // The 17 dip size is applied to the store text only outside super-compact mode,
                // and to the price text only inside it.
                if(!UserSettingsObj.getSuperCompactSymbol(mActivity))
                {
                    holder.textViewStore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                }
                holder.textViewStore.setText(text);


                // Every branch makes the price bold; only gold without silver or bronze turns it
                // blue.
                if (resp.HBS || resp.HSS) {
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                } else if (resp.HGS) {
                    holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.textViewPrice.setTextColor(Color.BLACK);
                    holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                }

                if(UserSettingsObj.getSuperCompactSymbol(mActivity)) {
                    holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                }
                // Price per unit: V = 300 and U = 2 gives 150.0 before formatting. The cast makes
                // this a floating-point division, so U = 0 gives Infinity, or NaN when V is 0,
                // instead of throwing.
                holder.textViewPrice.setText(Helper.PriceFormat(resp.V / (double) resp.U));

                Glide.with(context).load(
                        Helper.GetPicPath(resp, AppEnum.PicQuality.low)).apply(mOptions)
                        .into(holder.imageViewProduct);


                // Made visible first, because the last branch below hides the seal for items
                // without one and the holder may be bound again.
                if (holder.imageSeal != null)
                    holder.imageSeal.setVisibility(View.VISIBLE);

                if (resp.HBS) {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                } else if (resp.HSS) {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                } else if (resp.HGS) {
                    holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                } else {
                    // INVISIBLE, unlike GONE, keeps the seal's space in the layout.
                    holder.imageSeal.setVisibility(View.INVISIBLE);
                }

                // The listener target depends on the runtime type of the item layout's root;
                // ViewHolder fills only the matching container field.
                if (holder.parent instanceof LinearLayout) {

                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                // The item is read from the list again at tap time, using the
                                // bound position.
                                ResponsAllClass responsAllClass = mRespAllList.get(position);

                                PromotionDialog promotionDialog = new PromotionDialog(mActivity, responsAllClass, AppEnum.ActivityEnum.ProductActivity);
                                promotionDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                promotionDialog.show();

                            } catch (Exception e) {
                                Log.e("TopPageAp/onBindViewH_1", e.getMessage());
                            }

                        }
                    });
                }


                if (holder.parent instanceof RelativeLayout) {

                    holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                ResponsAllClass responsAllClass = mRespAllList.get(position);

                                final PromotionDialog promotionDialog = new PromotionDialog(mActivity, responsAllClass, AppEnum.ActivityEnum.ProductActivity);
                                // Only this variant requests a title-less window, and it does so
                                // before show().
                                promotionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                promotionDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                promotionDialog.show();

                            } catch (Exception e) {
                                Log.e("TopPageAp/onBindViewH_2", e.getMessage());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

    }

    /**
     * Finds the row views once per holder. parent is the mPromotionLayout view, and its runtime
     * type decides whether linearLayout or relativeLayout is set, leaving the other null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        ImageView imageViewProduct;
        TextView textViewPrice;
        TextView textViewStore;
        ImageView imageSeal;
        ImageView img_star;
        CardView mCardView;
        View parent;
        LinearLayout linearLayout;
        RelativeLayout relativeLayout;

        ViewHolder(View itemView) {

            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.product_name);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.product_photo);
            textViewPrice = (TextView) itemView.findViewById(R.id.product_price);
            textViewStore = (TextView) itemView.findViewById(R.id.store_photo);
            imageSeal = (ImageView) itemView.findViewById(R.id.img_seal);
            img_star = (ImageView) itemView.findViewById(R.id.img_star);
            parent = itemView.findViewById(R.id.mPromotionLayout);
            mCardView = (CardView) itemView.findViewById(R.id.card_view_top_page);

            // The promotion layout root differs between the item layouts
            if (parent instanceof LinearLayout) {
                linearLayout = (LinearLayout) itemView.findViewById(R.id.mPromotionLayout);
            }

            if (parent instanceof RelativeLayout) {
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.mPromotionLayout);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The constructor always creates the list, so this needs no null check.
        return mRespAllList.size();
    }

    /**
     * A unique type per position and gold flag lets onCreateViewHolder choose a layout for each
     * item. As a result, holders are never reused between positions or layouts.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: a gold item at position 3 gives 7, and a non-gold one gives 6;
        // onCreateViewHolder halves either back to 3. A null item counts as non-gold.
        ResponsAllClass item = mRespAllList.get(position);
        return position * 2 + (item != null && item.HGS ? 1 : 0);
    }

}
