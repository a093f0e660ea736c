/*
 * Shows extra products in a RecyclerView as cards built from ResponsAllClass entries and opens a
 * PromotionDialog for a tapped card. The list given to the constructor is kept by reference;
 * RefreshSampleAdapter appends to it and clearListData empties it, so the caller sees the same
 * changes. onCreateViewHolder chooses a compact or full layout from the user's symbol settings,
 * and onBindViewHolder writes name, store, per-unit price, picture and seal into the cached views.
 * No view type is declared, so holders are recycled between rows and each bind resets what a
 * previous row styled.
 */
package de.garsario.androidapp.Adapters.Top;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class ExtraProdPageAdapter extends RecyclerView.Adapter<ExtraProdPageAdapter.ViewHolder>
{
    /**
     * Never null after construction: a null dataset is swapped for an empty list, otherwise the
     * caller's list itself is used.
     */
    private ArrayList<ResponsAllClass> mRespAllList   = null;
    private Activity                    mActivity      = null;
    private int                         mPosition      = 0;
    private Context                     context;
    private Picasso.Builder             picassoBuilder;
    private Picasso                     picasso;


    /**
     * The dataset is shared, not copied, so adding to or clearing this adapter's list also changes
     * the caller's. Setup failures are logged rather than thrown.
     */
    public ExtraProdPageAdapter(ArrayList<ResponsAllClass> myDataset, Context pContext, Activity mActivity)  {

        try
        {
            if (myDataset != null)
                this.mRespAllList = myDataset;
            else
                this.mRespAllList = new ArrayList<>();

            this.context = pContext;
            this.mActivity = mActivity;
            // The dialog gets the shared Picasso instance, as the row pictures do.
            picassoBuilder = new Picasso.Builder(context);
            picasso = Picasso.get();

        } catch (Exception ex) {

            Log.e( "ExPrPagAdap/Constructor", ex.getMessage() );

        }

    }


    /**
     * Caches the card's views once per holder. Both extra-product layouts are expected to contain
     * these ids; a missing one leaves its field null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView       textViewName;
        ImageView      imageViewProduct;
        TextView       textViewPrice;
        TextView       textViewStore;
        ImageView      imageSeal;
        RelativeLayout  relativeLayout;

        ViewHolder(View v) {
            super(v);
            textViewName     = (TextView) v.findViewById(R.id.product_name);
            imageViewProduct = (ImageView) v.findViewById(R.id.product_photo);
            textViewPrice    = (TextView) v.findViewById(R.id.product_price);
            textViewStore    = (TextView) v.findViewById(R.id.store_photo);
            imageSeal        = (ImageView) v.findViewById(R.id.img_seal);
            relativeLayout   = (RelativeLayout) v.findViewById(R.id.product_layout);
        }
    }

    /**
     * Adds the new entries after the current ones and returns the resulting size, e.g. 12 plus 8
     * gives 20; null just returns the current size. Unlike the coupon adapter there is no try
     * block here, so an exception from addAll reaches the caller.
     */
    public int RefreshSampleAdapter( ArrayList<ResponsAllClass> pNewLsAllClass ) {

        if ( pNewLsAllClass != null )
            mRespAllList.addAll(pNewLsAllClass);

        return mRespAllList.size();
    }

    @Override
    public ExtraProdPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // The compact layout is used when either compact setting is on; viewType is ignored.
        if ( UserSettingsObj.getCompactSymbol( mActivity ) == true || UserSettingsObj.getSuperCompactSymbol( mActivity ) == true ) {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dashboard_extra_prod_compact, parent, false);

        } else {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dashboard_extra_prod, parent, false);

        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExtraProdPageAdapter.ViewHolder holder, final int position) {

        mPosition = position;

        // A position past the list's end, e.g. after clearListData, binds nothing.
        if ( mRespAllList == null || position >= mRespAllList.size() )
            return;

        try {

            ResponsAllClass mResponsAllClass = null;

            try {

                mResponsAllClass = mRespAllList.get(position);

            } catch (Exception ex) {

                Log.e("ExPrPagAdap/onBindViewH", ex.getMessage());

            }

            String modifyName = Helper.FavoritNameModify( mResponsAllClass, holder.textViewName, context.getResources() );

            holder.textViewName.setText(modifyName);

            String storeName = mResponsAllClass.RN;
            // Store text becomes 17dip except in super-compact mode, which keeps its XML size.
            if (!UserSettingsObj.getSuperCompactSymbol( mActivity ) ) {

                holder.textViewStore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            }
            holder.textViewStore.setText(storeName);

            // Because holders move between rows here, the white reset is needed so a holder last
            // used for a gold entry loses its gold background.
            holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

            // Bronze and silver are tested before gold, so an entry with both HBS and HGS shows a
            // black price on white, not the gold styling.
            if ( mResponsAllClass.HBS || mResponsAllClass.HSS ) {
                holder.textViewPrice.setTextColor(Color.BLACK);
                holder.textViewPrice.setTypeface(null, Typeface.BOLD);

            } else if ( mResponsAllClass.HGS ) {

                holder.textViewPrice.setTextColor(context.getResources().getColor(R.color.blueTransparent));
                holder.textViewPrice.setTypeface(null, Typeface.BOLD);
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.backgroundGold));

            } else {

                holder.textViewPrice.setTextColor(Color.BLACK);
                holder.textViewPrice.setTypeface(null, Typeface.BOLD);

            }

            // Only super-compact rows get the larger price. The division below is floating point
            // because of the double cast: V=9 and U=4 give 2.25 before formatting.
            if ( UserSettingsObj.getSuperCompactSymbol( mActivity ) ) {

                holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            }
            // Price per unit
            holder.textViewPrice.setText(Helper.PriceFormat(mResponsAllClass.V / (double) mResponsAllClass.U));

            // Loads through the Picasso singleton; a recycled ImageView gets its earlier request
            // replaced by this one.
            Picasso.get().load(Helper.GetPicPath(mResponsAllClass, AppEnum.PicQuality.high)).into(holder.imageViewProduct);

            // Checked bronze, silver, gold in that order; the transparent fallback removes a seal
            // left by the row this holder showed before.
            if (mResponsAllClass.HBS) {

                holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);

            } else if (mResponsAllClass.HSS) {

                holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);

            } else if (mResponsAllClass.HGS) {

                holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);

            } else {

                holder.imageSeal.setImageResource(android.R.color.transparent);

            }

            // On click show the product detail dialog
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // The list is read at click time with the position captured at bind time,
                        // so a click after the list shrank throws, is logged, and opens no dialog.
                        final ResponsAllClass mResponsAllClass = mRespAllList.get( position );

                        // The extras-dashboard origin is passed to the dialog along with the
                        // tapped entry and the shared Picasso instance.
                        final PromotionDialog dialog = new PromotionDialog(mActivity,  mResponsAllClass, picasso, AppEnum.ActivityEnum.AppDashboardExtras);
                        // The no-title feature and the animation are applied before show(), as a
                        // window feature must be requested before the dialog's content is set.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                        dialog.show();

                    } catch (Exception ex) {

                        Log.e( "TopPageAp/onBindViewH_2", ex.getMessage() );

                    }

                }

            });

        } catch (Exception ex) {

            ex.getMessage();

        }

    }

    @Override
    public int getItemCount() {
        return mRespAllList.size();
    }

    // Clean the Sample List
    public boolean clearListData() {

        // True only if entries were removed; an empty list gives false. The caller's list is
        // emptied too, since it is the same object.
        if ( mRespAllList != null && mRespAllList.size() > 0  ) {

            mRespAllList.clear();
            return true;

        } else {
            return false;
        }

    }


}
