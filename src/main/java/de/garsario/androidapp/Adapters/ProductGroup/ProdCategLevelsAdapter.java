/*
 * Lists product group names in a RecyclerView, one text row per ProductGroupFull. The constructor
 * copies the given groups into a list the adapter owns. Binding, getItemCount, clearDataList and
 * RefreshStoresAdapter all share that list, and the last two change it without notifying the
 * RecyclerView. Each position reports its own view type, while onCreateViewHolder always inflates
 * the same layout.
 */
package de.garsario.androidapp.Adapters.ProductGroup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.Model.Store.ProductGroupFull;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class ProdCategLevelsAdapter extends RecyclerView.Adapter<ProdCategLevelsAdapter.ViewHolder> {

    /**
     * Adapter-owned rows, read by binding and getItemCount and changed by clearDataList and
     * RefreshStoresAdapter.
     */
    private ArrayList<ProductGroupFull> mProductGroup;
    private Activity mActivity;
    private int orientation;
    private int mPosition;
    private RequestOptions mOptions;
    private Context context;

    /**
     * Defaults are set before the try block, so a failure inside it, which is only logged, still
     * leaves known values.
     */
    public ProdCategLevelsAdapter(ArrayList<ProductGroupFull> productGroup, Activity activity) {
        mActivity = null;
        orientation = Configuration.ORIENTATION_PORTRAIT;
        mPosition = 0;
        mOptions = null;
        try {
            // mProductGroup is always null at this point, so a new list is created and
            // productGroup's elements are added to it rather than the caller's list being kept.
            if(mProductGroup == null)
                mProductGroup = new ArrayList<ProductGroupFull>();
            if (mProductGroup != null && mProductGroup.size() == 0)
                mProductGroup.addAll(productGroup);
            mActivity = activity;
            context = activity.getApplicationContext();
            orientation = context.getResources().getConfiguration().orientation;

        }

        catch (Exception e)
        {
            Log.e("ProdCategLevelsAdapter","ProdCategLevelsAdapter(): "+e.getMessage());
        }
    }


    @Override
    public ProdCategLevelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same group layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_group, parent, false);


        ProdCategLevelsAdapter.ViewHolder vh = new ProdCategLevelsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // A position outside the list leaves the holder as it is.
        if (mProductGroup != null && position < mProductGroup.size()) {

            try {
                ProductGroupFull resp = mProductGroup.get(position);

                holder.txtGroupName.setText(resp.ProductGroupName);
                // The count view is always cleared, so a reused row never shows an earlier value.
                holder.txtGroupCount.setText("");
            }
            catch (Exception e)
            {
                e.getMessage();
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtGroupName;
        TextView txtGroupCount;

        ViewHolder(View itemView) {

            super(itemView);
            txtGroupName = (TextView) itemView.findViewById(R.id.txtGroupName);
            txtGroupCount = (TextView) itemView.findViewById(R.id.txtGroupCount);

        }

    }

    @Override
    public int getItemCount() {
        return mProductGroup.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView reuses a holder
        // only for a row that reports the same position.
        return position;
    }


    public void clearDataList()
    {
        mProductGroup.clear();
    }

    /**
     * Appends and returns the new size; a null list is ignored.
     */
    public int RefreshStoresAdapter(ArrayList<ProductGroupFull> list)
    {
        if (list != null) {
            mProductGroup.addAll(list);
        }
        return mProductGroup.size();
    }

    /**
     * Adds up the count of every group: counts 2, 5 and 0 give 7. An empty list gives 0, and a
     * null list throws from the loop.
     */
    protected int getSum(ArrayList<ProductGroupFull> data) {
        int sum = 0;
        for (ProductGroupFull d : data) {
            sum += d.count;
        }
        return sum;
    }

}
