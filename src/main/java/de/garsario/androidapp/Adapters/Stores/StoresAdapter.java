/*
 * Shows a list of QuickStore stores through a RecyclerView adapter and opens StoreActivity for a
 * tapped store. The constructor copies the given stores into the adapter's own list; clearDataList
 * empties that list and RefreshStoresAdapter appends to it. onCreateViewHolder inflates a row,
 * whose ViewHolder looks up its child views once. onBindViewHolder fills the name with a favorite
 * marker, the address, a shortened zip-and-city line, the distance, the colored product count and
 * the Glide-loaded icon, and sets a click listener.
 */
package de.garsario.androidapp.Adapters.Stores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class StoresAdapter extends RecyclerView.Adapter<StoresAdapter.ViewHolder> {

    /**
     * Created in the constructor and never replaced; it is emptied only by clearDataList and grown
     * only by RefreshStoresAdapter.
     */
    private ArrayList<QuickStore> mQuickStoreList = null;

    private Activity mActivity = null;

    private Context context;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private int mPosition = 0;

    private RequestOptions mOptions;

    public StoresAdapter(ArrayList<QuickStore> quickSubCategoryList, Activity activity) {

        // If anything in the constructor throws, the error is logged and the fields set after that
        // point keep their defaults, such as a null context or null mOptions.
        try {

            mOptions = null;

            // The field is always null here, so a new list is created. A null or empty argument
            // leaves the adapter with zero items.
            if ( mQuickStoreList == null ) {

                mQuickStoreList = new ArrayList<>();

            }

            if ( quickSubCategoryList != null && quickSubCategoryList.size() > 0 ) {

                mQuickStoreList.addAll(quickSubCategoryList);

            }

            mActivity = activity;

            context = mActivity.getApplicationContext();

            orientation = context.getResources().getConfiguration().orientation;

            // Set Options for GLIDE

            mOptions = new RequestOptions();

            mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);

            mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);


        } catch (Exception e) {

            Log.e("SearchAdap/Constructor", e.getMessage());

        }

    }

    /**
     * Empties the list without notifying the RecyclerView; rows already on screen stay until a
     * notify call or rebind.
     */
    public void clearDataList() {

        mQuickStoreList.clear();

    }

    /**
     * @param stores_list_add New Data List
     * Update Adapter Data with new Items from Data List
     */

    public int RefreshStoresAdapter(ArrayList<QuickStore> stores_list_add) {

        // A null argument is ignored. The return value is the total after appending; for example,
        // 5 stores plus 3 new ones returns 8.
        if ( stores_list_add != null) {

            mQuickStoreList.addAll(stores_list_add);
        }

        return mQuickStoreList.size();

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtStoreName;
        TextView txtAdresse;
        TextView txtCity;
        TextView txtDistanz;
        TextView txtOffers;
        ImageView imgMedia;
        ImageView img_star;
        LinearLayout linearLayout;


        /**
         * Looks up each child view once per holder, so binding a recycled holder does not repeat
         * findViewById.
         */
        ViewHolder(View itemView) {

            super(itemView);

            txtStoreName        = itemView.findViewById(R.id.txtStoreName);
            txtAdresse          = itemView.findViewById(R.id.txtAdresse);
            txtCity             = itemView.findViewById(R.id.txtCity);
            txtDistanz          = itemView.findViewById(R.id.txtDistanz);
            txtOffers           = itemView.findViewById(R.id.txtOffers);
            imgMedia            = itemView.findViewById(R.id.imgMedia);
            img_star            = itemView.findViewById(R.id.img_star);
            linearLayout        = itemView.findViewById(R.id.stores_list_click);

        }
    }

    @Override
    public StoresAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot set to false resolves the row's layout params
        // against the RecyclerView without adding the view, because RecyclerView adds it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stores_v2, parent, false);

        StoresAdapter.ViewHolder viewHolder = new StoresAdapter.ViewHolder(itemView);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(StoresAdapter.ViewHolder vh, final int position) {

        // Positions outside the list skip binding entirely, so the holder keeps whatever it showed
        // before.
        if ( mQuickStoreList != null && position < mQuickStoreList.size() ) {

            try {

                final QuickStore quickStore = mQuickStoreList.get(position);

                String ValN = "";   // Value Name Store

                // Both branches set the text, color, typeface and star visibility, so a recycled
                // holder never keeps a favorite's styling. INVISIBLE keeps the star's space in the
                // layout for non-favorites.
                if(quickStore.IsSFav) {

                    ValN = quickStore.ResN+" *";    // favoured store

                    vh.txtStoreName.setText(ValN);
                    vh.txtStoreName.setTextColor(context.getResources().getColor(R.color.backgroundYpiBlue));
                    vh.txtStoreName.setTypeface(null, Typeface.BOLD);
                    vh.img_star.setVisibility(View.VISIBLE);

                    } else {

                    ValN = quickStore.ResN;    // normal store

                    vh.txtStoreName.setText(ValN);
                    vh.txtStoreName.setTextColor(context.getResources().getColor(R.color.black));
                    vh.txtStoreName.setTypeface(null, Typeface.BOLD);
                    vh.img_star.setVisibility(View.INVISIBLE);

                }


                vh.txtAdresse.setText(quickStore.Str);


                String lsCity   = quickStore.Zip + " " + quickStore.City;

                // Lines of up to 28 characters are shown whole. Longer ones keep 25 characters
                // plus " ...", so a 36-character line becomes 29 characters.
                if ( lsCity.length() <= 28 ) {

                    vh.txtCity.setText(quickStore.Zip+ " " +quickStore.City);

                } else {
                    // location cut
                    lsCity = lsCity.substring(0, 25);
                    lsCity = lsCity + " ...";

                    vh.txtCity.setText(lsCity);
                }

                vh.txtDistanz.setText(Helper.DistanceUnit(quickStore.Dist));

                // offers

                String lsOffersStr = quickStore.PrC + " " + context.getResources().getString(R.string.page_products);

                // The count is joined with the localized page_products string, for example 12
                // followed by a space and that string.
                vh.txtOffers.setText(lsOffersStr);

                // A count above zero is shown green; zero or a negative count is shown in the dark
                // gold color.
                if (quickStore.PrC > 0) {

                    vh.txtOffers.setTextColor(context.getResources().getColor(R.color.gruen));

                } else {

                    vh.txtOffers.setTextColor(context.getResources().getColor(R.color.backgroundGoldDark));

                }



                // The listener captures the bound position and reads the list at that position
                // when tapped. It passes that store to StoreActivity under the key
                // "quick_store_obj".
                vh.linearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            QuickStore stores_list_position =  mQuickStoreList.get(position);

                            Intent intent = new Intent(mActivity, StoreActivity.class);

                            intent.putExtra("isFirstStart", true);

                            intent.putExtra("quick_store_obj", stores_list_position);

                            mActivity.startActivity(intent);

                        } catch(Exception e) {

                            Log.e("TopPageAp/onBindViewH_1", e.getMessage());

                        }

                    }

                });


                try {

                    // Icon load errors are caught and discarded without logging, so the row keeps
                    // the text already set.
                    Glide.with(context).load(Helper.GetPicPath(quickStore.IcName)).apply(mOptions).into(vh.imgMedia);

                } catch (Exception e) { e.getMessage(); }


            } catch (Exception e) { e.getMessage(); }

        }

    }

    @Override
    public int getItemCount() {

        // Reports the full list size, while onBindViewHolder still guards each position against
        // it.
        return mQuickStoreList.size();
    }

}
