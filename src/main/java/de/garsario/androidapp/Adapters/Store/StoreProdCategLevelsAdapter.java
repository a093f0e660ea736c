/*
 * Feeds a list view with product-category rows, each showing a group name and its item count. The
 * constructor copies the given groups and fetches a layout inflater. getView inflates
 * item_store_product_categorie rows, keeps their text views in a tagged ViewHolder for reuse, and
 * fills them from the group at that position. A group named ProductGroup.PRODUCT_NAME is shown as
 * the localized all-categories row, with getSum's total in place of its own count.
 */
package de.garsario.androidapp.Adapters.Store;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.garsario.androidapp.Model.Store.ProductGroup;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class StoreProdCategLevelsAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<ProductGroup> mProductGroupArr = null;
    /**
     * Static, so one inflater is shared by all instances; getView fetches it again when it is
     * still null.
     */
    private static LayoutInflater inflater = null;

    /**
     * A null products list makes addAll throw; the exception is swallowed, leaving the list empty
     * and the inflater unset by this call.
     */
    public StoreProdCategLevelsAdapter(Activity activity, ArrayList<ProductGroup> products) {
        try {
            mActivity = activity;
            mProductGroupArr = new ArrayList<ProductGroup>();
            mProductGroupArr.clear();
            mProductGroupArr.addAll(products);
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Replaces the contents rather than appending; a null argument makes addAll throw out of the
     * method.
     */
    public int RefreshStoreProdCategLevelsAdapter(ArrayList<ProductGroup> Array) {
        if (mProductGroupArr != null) {
            mProductGroupArr.clear();
            mProductGroupArr.addAll(Array);
        }
        return mProductGroupArr.size();
    }

    @Override
    public int getCount() {
        return mProductGroupArr.size();
    }

    /**
     * Returns the position itself, not the group.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // New rows get a holder stored as the view's tag; recycled rows take it back, so no
        // further findViewById calls are needed.
        if (convertView == null) {
            if (inflater == null) {
                inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            vi = inflater.inflate(R.layout.item_store_product_categorie, null);
            holder = new ViewHolder();
            holder.txtLevelName = (TextView) vi.findViewById(R.id.txtLevelName);
            holder.txtLevelCount = (TextView) vi.findViewById(R.id.txtLevelCount);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        try {
            ProductGroup mProductGroup = mProductGroupArr.get(position);
            // The marker group shows the all-categories label with the sum of all other groups;
            // e.g. other groups with counts 4 and 6 give 10.
            if (mProductGroup.PrGName.equals(ProductGroup.PRODUCT_NAME)) {
                holder.txtLevelName.setText(mActivity.getString(R.string.prod_categ_store_all));
                holder.txtLevelCount.setText(""+getSum(mProductGroupArr));
            } else if (mProductGroupArr != null && position < mProductGroupArr.size()) {
                // Both branches show the group's name and count.
                if (mProductGroup != null && mProductGroup.IsLL) {
                    holder.txtLevelName.setText(mProductGroup.PrGName);
                    holder.txtLevelCount.setText(mProductGroup.cou + "");
                } else {
                    holder.txtLevelName.setText(mProductGroup.PrGName);
                    holder.txtLevelCount.setText(mProductGroup.cou + "");
                }
            }
        } catch (Exception e) {
            Log.e("StoreProdCategLevelsAdp", "getView: " + e.getMessage());
        }
        return vi;
    }

    static class ViewHolder {
        public TextView txtLevelName;
        public TextView txtLevelCount;
    }

    /**
     * Adds the cou of every group except marker entries, so the total does not include the all row
     * itself.
     */
    protected int getSum(ArrayList<ProductGroup> data) {
        int sum = 0;
        for (ProductGroup mProductGroup : data) {
            if(!mProductGroup.PrGName.equals(ProductGroup.PRODUCT_NAME)) { sum = sum + mProductGroup.cou; }
        }
        return sum;
    }

}
