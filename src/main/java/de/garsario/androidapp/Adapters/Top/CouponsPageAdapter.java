/*
 * Shows coupon offers in a RecyclerView, one card per ResponsAllClass entry, and opens a
 * PromotionDialog when a card is tapped. The constructor keeps the caller's list by reference,
 * RefreshSampleAdapter appends to it and clearListData empties it, so the adapter and its caller
 * work on one shared list. onCreateViewHolder picks a compact or full layout from the user's
 * symbol settings, ViewHolder caches the card's views, and onBindViewHolder fills them with name,
 * store, per-unit price, image and seal. Because getItemViewType returns the position, a holder is
 * only reused for the row it was made for.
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

public class CouponsPageAdapter  extends RecyclerView.Adapter<CouponsPageAdapter.ViewHolder>
{
    /**
     * Never null once the constructor has run, because a null dataset is replaced by an empty
     * list.
     */
    private ArrayList<ResponsAllClass> mRespAllList   = null;
    private Activity                    mActivity      = null;
    private int                         mPosition      = 0;
    private Context                     context;
    private Picasso.Builder             picassoBuilder;
    private Picasso                     picasso;


    /**
     * A non-null dataset is kept as the same object, not copied, so later addAll and clear calls
     * here also change the caller's list. Any exception during setup is logged under the
     * constructor tag instead of being thrown.
     */
    public CouponsPageAdapter(ArrayList<ResponsAllClass> myDataset, Context pContext, Activity mActivity)  {

        try
        {
            if (myDataset != null)
                this.mRespAllList = myDataset;
            else
                this.mRespAllList = new ArrayList<>();

            this.context = pContext;
            this.mActivity = mActivity;
            // The Picasso.get() singleton is handed to the dialog and also loads the row images.
            picassoBuilder = new Picasso.Builder(context);
            picasso = Picasso.get();

        } catch (Exception ex) {

            Log.e( "CoupPagAdap/Constructor", ex.getMessage() );

        }

    }


    /**
     * Looks up each view once when the holder is built, so binding only sets values. Both the
     * compact and the full coupon layout are expected to hold these ids; a missing id leaves its
     * field null.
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
     * Appends new entries after the existing ones and returns the new total, e.g. 20 rows plus 10
     * new gives 30. A null argument leaves the list as it is and just returns the current size.
     * Only the list changes here; this method sends no RecyclerView notification.
     */
    public int RefreshSampleAdapter( ArrayList<ResponsAllClass> pNewLsAllClass ) {

        if ( pNewLsAllClass != null ) {
            try {
                mRespAllList.addAll(pNewLsAllClass);
            } catch (Exception ex) {

                Log.e( "CoupPagAdap/RefSampAdap", ex.getMessage() );

            }
        }

        return mRespAllList.size();
    }

    @Override
    public CouponsPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Either compact setting selects the compact layout; the full layout is used only when
        // both are off. The viewType argument is not consulted.
        if ( UserSettingsObj.getCompactSymbol( mActivity ) == true || UserSettingsObj.getSuperCompactSymbol( mActivity ) == true ) {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dashboard_coupon_compact, parent, false);

        } else {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dashboard_coupon, parent, false);

        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CouponsPageAdapter.ViewHolder holder, final int position) {

        mPosition = position;

        // Skips a bind for a position the list no longer has, e.g. after clearListData emptied it.
        if ( mRespAllList == null || position >= mRespAllList.size() )
            return;

        try {

            ResponsAllClass mResponsAllClass = null;

            try {

                mResponsAllClass = mRespAllList.get(position);

            } catch (Exception ex) {

                Log.e("CoupPagAdap/RefSampAdap", ex.getMessage());

            }

            String modifyName = Helper.FavoritNameModify( mResponsAllClass, holder.textViewName, context.getResources() );
            holder.textViewName.setText(modifyName);

            String storeName = mResponsAllClass.RN;

            // Store text is set to 17dip for the full and plain compact layouts; the super-compact
            // variant keeps the size from its XML.
            if (!UserSettingsObj.getSuperCompactSymbol( mActivity ) ) {

                holder.textViewStore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            }

            holder.textViewStore.setText(storeName);

            // The background is reset to white before the seal check, so only gold entries get the
            // gold background, whatever the holder showed before.
            holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));


            // Bronze or silver is checked before gold, matching the seal order below: an entry
            // with both HSS and HGS gets a black price and a white background, not the gold
            // styling.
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

            // Only super-compact rows enlarge the price. The price set next casts U to double, so
            // the division is floating point: V=7 and U=2 give 3.5 before formatting.
            if ( UserSettingsObj.getSuperCompactSymbol( mActivity ) ) {

                holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            }

            // Price per unit
            holder.textViewPrice.setText(Helper.PriceFormat(mResponsAllClass.V / (double) mResponsAllClass.U));
            // Row images load through the shared Picasso singleton at high quality; targeting the
            // same ImageView again makes Picasso drop the earlier request.
            Picasso.get().load(Helper.GetPicPath(mResponsAllClass, AppEnum.PicQuality.high)).into(holder.imageViewProduct);

            // Seals are checked in the order bronze, silver, gold; the transparent fallback clears
            // any seal image from an earlier bind of this holder.
            if (mResponsAllClass.HBS) {

                holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);

            } else if (mResponsAllClass.HSS) {

                holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);

            } else if (mResponsAllClass.HGS) {

                holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);

            } else {
                holder.imageSeal.setImageResource(android.R.color.transparent);
            }

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // The entry is read again at click time with the captured position, so a
                        // click after the list was cleared or shortened throws here, is only
                        // logged, and opens no dialog.
                        final ResponsAllClass mResponsAllClass = mRespAllList.get( position );

                        final PromotionDialog dialog = new PromotionDialog(mActivity,  mResponsAllClass, picasso, AppEnum.ActivityEnum.AppDashboardCoupons);
                        // Title removal and the window animation are set before show(), since a
                        // window feature must be requested before the dialog's content is added.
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

        // Returns true only when entries were removed; an already empty list gives false. As the
        // list is the caller's own, the caller's copy is emptied too.
        if ( mRespAllList != null && mRespAllList.size() > 0  ) {
            mRespAllList.clear();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position and inflates a new one for every other row.
     */
    @Override
    public int getItemViewType( int position ) {

        return position;

    }

}
