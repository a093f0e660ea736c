/*
 * Shows a list of stores, one row each, from ShoppingListOneStore entries that the constructor
 * copies into the adapter's own list. getView inflates a row or reuses one, keeps its child views
 * in a ViewHolder tag, and fills in the store name, street, city with distance, article count and
 * total price. Tapping a row passes that store's StoreId to the hosting activity, which must be a
 * ShoppingList for the cast in the click handler to succeed. Errors during construction and
 * binding are caught and logged, not thrown.
 */
package de.garsario.androidapp.Adapters.ShoppingList;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.ShoppingListOneStore;
import de.garsario.androidapp.R;
import de.garsario.androidapp.ShoppingList;

import java.util.ArrayList;

public class AlertShoppingListAdapter extends BaseAdapter {

    private ArrayList<ShoppingListOneStore> mShoppingListOneStore;
    private Context context;

    /**
     * Static, so every adapter instance shares one inflater; the constructor overwrites it, and
     * getView creates it again if it is null.
     */
    private static LayoutInflater inflater = null;

    private Activity mActivity = null;

    private int orientation = 1;

    public AlertShoppingListAdapter(ArrayList<ShoppingListOneStore> pShoppingListOneStore, Context con, Activity pActivity) {

        try {
            if(mShoppingListOneStore == null)
            {
                mShoppingListOneStore = new ArrayList<>();
            }

            // A null or empty argument leaves an empty list, so getCount returns 0 instead of
            // failing.
            if(pShoppingListOneStore != null && pShoppingListOneStore.size() > 0)
            {

                mShoppingListOneStore.addAll(pShoppingListOneStore);
            }

            context = con;
            mActivity = pActivity;

            // If this throws, for example when pActivity is null, the rest of the constructor is
            // skipped and the exception is only logged.
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            orientation = this.context.getResources().getConfiguration().orientation;
        }
        catch (Exception e) { Log.e("AlertShoppLAdap/Constr", e.getMessage()); }
    }

    @Override
    public int getCount() { return mShoppingListOneStore.size(); }

    /**
     * Returns the index itself, not the store object, so a caller gets back the position it passed
     * in.
     */
    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder viewHolder = null;

        try {
            // A recycled convertView already carries its ViewHolder tag, so only a newly inflated
            // row needs the findViewById lookups.
            if(vi == null)
            {
                if(inflater == null)
                {
                    inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                vi = inflater.inflate(R.layout.item_alert_shopping_store, null);

                viewHolder = new ViewHolder();

                viewHolder.mLinearLayout = (LinearLayout) vi.findViewById(R.id.shopping_store_alert);

                viewHolder.txtStoreName = (TextView) vi.findViewById(R.id.txtStoreName);
                viewHolder.txtCity = (TextView) vi.findViewById(R.id.txtCity);
                viewHolder.txtAdresse = (TextView) vi.findViewById(R.id.txtAdresse);
                viewHolder.txtArtikel = (TextView) vi.findViewById(R.id.txtArtikel);
                viewHolder.txtGesamt = (TextView) vi.findViewById(R.id.txtGesamt);

                vi.setTag(viewHolder);
            }

            // The bounds check skips binding for a position past the end of the list, and the row
            // is returned unfilled.
            if(mShoppingListOneStore != null && position < mShoppingListOneStore.size())
            {
                final ShoppingListOneStore spObj = mShoppingListOneStore.get(position);

                viewHolder = (ViewHolder) vi.getTag();

                // A new listener is set on every bind, so a recycled row calls back with the store
                // it now shows and not the one it showed before.
                viewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ShoppingList)mActivity).OptimizeShoppingLInOneStore(spObj.StoreId);
                    }
                });

                viewHolder.txtStoreName.setText(spObj.ResellerName);
                viewHolder.txtAdresse.setText(spObj.Street);
                viewHolder.txtCity.setText(spObj.City + "(" + Helper.DistanceUnit(spObj.Distance)+")");

                // Both visibility branches are needed because a reused row may still be shown or
                // hidden from its previous store; for example, a PriceCount of 3 shows the info
                // text, a space, then "3 Artikel".
                if(spObj.PriceCount > 0)
                {
                    viewHolder.txtArtikel.setVisibility(View.VISIBLE);
                    viewHolder.txtArtikel.setText(mActivity.getResources().getText(R.string.optimizer_artikel_info) + " " + spObj.PriceCount +" Artikel");
                }
                else
                {
                    viewHolder.txtArtikel.setVisibility(View.GONE);
                }

                if(spObj.Totals > 0)
                {
                    viewHolder.txtGesamt.setVisibility(View.VISIBLE);
                    viewHolder.txtGesamt.setText(mActivity.getResources().getText(R.string.optimizer_gesamt_price_info) + " " + Helper.PriceFormat(spObj.Totals) + " " + mActivity.getResources().getText(R.string.waehrung));
                }
                else
                {
                    viewHolder.txtGesamt.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) { Log.e("AlertShoppLAdap/getView", e.getMessage()); }

        return vi;
    }

    /**
     * Holds the row's LinearLayout and its five TextViews, looked up once per inflated row and
     * stored as that row's tag.
     */
    static class ViewHolder {
        public LinearLayout mLinearLayout;

        public TextView txtStoreName;
        public TextView txtCity;
        public TextView txtAdresse;
        public TextView txtArtikel;
        public TextView txtGesamt;
    }
}
