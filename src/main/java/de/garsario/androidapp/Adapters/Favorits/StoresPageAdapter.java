/*
 * Shows the user's favourite stores as a scrolling list and handles each row's touch actions: a
 * tap opens the store, a long press hands it to the owning fragment for deletion, and the alarm
 * button toggles its pick alarm after a yes/no dialog. Rows are filled from the shared
 * FavoriteInfos store list, and the AlarmInfo store list is searched by StoreId to choose the star
 * icon and the gold highlight. RefreshAdapter appends further stores to the same list the adapter
 * renders. Every bind and listener body is wrapped in try/catch, so a failure is only logged and
 * the row stays partly filled.
 */
package de.garsario.androidapp.Adapters.Favorits;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Fragments.Favorits.StoreFavoritsFragment;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Favorits.AlarmInfo;
import de.garsario.androidapp.Model.Favorits.AlarmStore;
import de.garsario.androidapp.Model.Favorits.FavoriteInfos;
import de.garsario.androidapp.Model.Favorits.FavoriteStore;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;

/**
 * Each row reads its store by adapter position from mFavoriteInfos.Stores, so the list must stay
 * in the order the RecyclerView was last told about.
 */
public class StoresPageAdapter extends RecyclerView.Adapter<StoresPageAdapter.ViewHolder> {

    //Attribute
    private FavoriteInfos mFavoriteInfos;
    /**
     * Only its Stores list is read, matched to favourites by StoreId; it has to be non-null while
     * rows are bound.
     */
    private AlarmInfo mAlarmInfo;
    private Context context;
    private Activity mActivity;
    /**
     * Built once in the constructor and reused for every store icon load.
     */
    private RequestOptions mOptions = null;
    private StoreFavoritsFragment mFragmentActivity;

    /**
     * The fragment may be null; the long-press delete checks for that, but the short-click toast
     * uses it directly and relies on the catch.
     */
    public StoresPageAdapter(FavoriteInfos mFavoriteInfos, AlarmInfo mAlarmInfo, Context context, Activity activity,  StoreFavoritsFragment fragmentActivity) {
        this.mFavoriteInfos = mFavoriteInfos;
        this.mAlarmInfo = mAlarmInfo;
        this.context = context;
        this.mActivity = activity;
        this.mFragmentActivity = fragmentActivity;
        //icons
        mOptions = new RequestOptions();
        // ARGB_8888 decodes icons at full colour depth, and DiskCacheStrategy.ALL keeps both the
        // source and the resized image on disk.
        mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
        mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

    }

    //Adapter Ladeverhalten
    public int RefreshAdapter(FavoriteInfos favoriteInfos) {
        // A null argument skips the append, but the size is still returned.
        try {
            if (favoriteInfos != null) {
                mFavoriteInfos.Stores.addAll(favoriteInfos.Stores);
            }
        } catch (Exception e) {
            Log.e("StoresPageAdapter", "RefreshAdapter: " + e.getMessage());
        }

        // Returns the size of the Products list, not the Stores list just extended.
        return mFavoriteInfos.Products.size();
    }

    @Override
    public StoresPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_store_favorit, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoresPageAdapter.ViewHolder holder, final int position) {
        // Positions past the end, or a null list, leave the holder exactly as it was last bound.
        if (mFavoriteInfos.Stores == null || position >= mFavoriteInfos.Stores.size()) {
            return;
        }
        try {
            final FavoriteStore mObj = mFavoriteInfos.Stores.get(position);

            // Null when no alarm entry shares this StoreId; that decides which star is drawn.
            final AlarmStore alarmStore = getAlarmStore(mAlarmInfo.Stores, mObj);

            setFavoritAlarmIcon(holder.img_alarm, mObj, holder.mAlarmStop);

            if (alarmStore != null) {
                setFavoritStarIcon(holder.img_star, mObj, true);
            } else {
                setFavoritStarIcon(holder.img_star, mObj, false);
            }


            holder.store.setText(mObj.ResellerName);
            holder.adresse.setText(mObj.Street);
            holder.stadt.setText(mObj.City);
            holder.distance.setText(Helper.DistanceUnit(mObj.Distance));
            holder.angebote.setText(mObj.OffersCount + " Akt.");
            // Reset to white first because holders are reused, so the gold from an earlier bind
            // would otherwise stay.
            holder.mNotificationColor.setBackgroundColor(context.getResources().getColor(R.color.white));
            // The row turns gold if any alarm entry with the same StoreId has a non-null
            // Notification.
            for (AlarmStore alarmStore1 : mAlarmInfo.Stores) {
                if (alarmStore1.Notification != null) {
                    if (mObj.StoreId == alarmStore1.StoreId) {
                        holder.mNotificationColor.setBackgroundColor(context.getResources().getColor(R.color.backgroundGold));
                    }
                }
            }

            // The three seal counts are summed and turned into a String, e.g. bronze 2, gold 1,
            // silver 0 gives "3". Passing a bare int to setText would be read as a resource id.
            String a = (mObj.BronzeSealCount + mObj.GoldSealCount + mObj.SilverSealCount) + "";
            holder.picks.setText(a);


            try {
                // A failed icon load is logged on its own, so the listeners below are still
                // attached.
                Glide.with(context).load(Helper.GetPicPath(mObj.IconName)).apply(mOptions).into(holder.store_img);
            } catch (Exception e) {
                Log.e("StoresPageAdapter", "onBindViewHolder_icon: " + e.getMessage());
            }
            // The favourite is converted to a QuickStore flagged IsSFav and passed to
            // StoreActivity with isFirstStart set.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        QuickStore quickObj = TransformObjectHelper.favoriteStoreToQuickStore(mObj);
                        quickObj.IsSFav=true;
                        Intent intent = new Intent(mActivity, StoreActivity.class);
                        intent.putExtra("isFirstStart", true);
                        intent.putExtra("quick_store_obj", quickObj);
                        mActivity.startActivity(intent);

                    } catch (Exception e) {
                        Log.e("TopPageAp/onBindViewH_1", e.getMessage());
                    }
                }
            });

            // Reads the store again at the bound position when the press happens, and leaves the
            // removal to the fragment.
            holder.mOnLongClickDelete.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if (mFragmentActivity != null) {
                            FavoriteStore mFavoriteStore = mFavoriteInfos.Stores.get(position);
                            mFragmentActivity.deleteFavorit(mFavoriteStore);

                        }
                    } catch (Exception e) {
                        Log.e("ShoppingListAdapter", "DELETE onLnClick Error:" + e.getMessage());
                    }
                    // Returning false leaves the long press unconsumed, so the short-click toast
                    // can also show on release.
                    return false;
                }
            });
            // A short tap only shows a toast telling the user how to delete.
            holder.mOnLongClickDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Toast.makeText(context, mFragmentActivity.getResources().getString(R.string.delete_favorit_info), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e("DELETE onClick Error:", e.getMessage());
                    }
                }
            });

            // Alarm entry and store are looked up at tap time, before the dialog opens; the dialog
            // needs mActivity to be a live Activity.
            holder.mAlarmStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final FavoriteStore mFavoriteStore = mFavoriteInfos.Stores.get(position);
                    final AlarmStore mAlarmStore = getAlarmStore(mAlarmInfo.Stores, mFavoriteStore);
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(R.string.favorit_alarm_aendern);
                        builder.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Asks for the inverse of the current flag; the local flag is not
                                // touched until the callback reports success.
                                Favorit.getInstance().setAlarmeState(mActivity, mFavoriteStore.StoreId, AppEnum.FavoritsEnum.Store, !mFavoriteStore.IsPickAlarm, new ICallBackAll<Boolean>() {
                                    @Override
                                    public void callback(Boolean aBoolean) {

                                        // On success the flag is flipped here to match, e.g. false
                                        // becomes true, then the alarm and star icons are redrawn.
                                        // A false result leaves both unchanged.
                                        if (aBoolean) {
                                            mFavoriteStore.IsPickAlarm = !mFavoriteStore.IsPickAlarm;
                                            setFavoritAlarmIcon(holder.img_alarm, mFavoriteStore, holder.mAlarmStop);
                                            if (mAlarmStore != null) {
                                                setFavoritStarIcon(holder.img_star, mObj, true);
                                            } else {
                                                setFavoritStarIcon(holder.img_star, mObj, false);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        Log.e("ProductsPageAdapter", "mAlarmStop Error:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("StoresPageAdapter", "onBindViewHolder: " + e.getMessage());
        }
    }

    /**
     * Scans the whole list and keeps the last entry whose StoreId matches, or null when none does.
     */
    private AlarmStore getAlarmStore(ArrayList<AlarmStore> alarmlInfoStore, FavoriteStore mObj) {
        AlarmStore tmpAlarmStore = null;
        for (AlarmStore alarmlInfoStores : alarmlInfoStore) {
            if (alarmlInfoStores.StoreId == mObj.StoreId) {
                tmpAlarmStore = alarmlInfoStores;
            }
        }
        return tmpAlarmStore;
    }

    /**
     * IsPickAlarm chooses the alarm_on icon on red or alarm_off on blue, so both the icon and its
     * button background follow the flag.
     */
    private void setFavoritAlarmIcon(ImageView img_alarm, FavoriteStore mObj, LinearLayout mAlarmStop) {
        if (mObj.IsPickAlarm) {
            img_alarm.setImageResource(R.drawable.alarm_on);
            mAlarmStop.setBackgroundColor(mActivity.getResources().getColor(R.color.backgroundRed));
        } else {
            img_alarm.setImageResource(R.drawable.alarm_off);
            mAlarmStop.setBackgroundColor(mActivity.getResources().getColor(R.color.backgroundYpiBlue));
        }
    }


    /**
     * With IsPickAlarm false the plain yellow star is shown. With it true, star_blue_alarm is used
     * when an alarm entry exists for the store and star_yellow_alarm otherwise. The star is made
     * visible in both cases.
     */
    private void setFavoritStarIcon(ImageView img_star, FavoriteStore mObj, boolean hasAlarm) {
        if (!mObj.IsPickAlarm) {
            img_star.setVisibility(View.VISIBLE);
            if (mObj.IsPickAlarm) {
                img_star.setImageResource(R.drawable.star_yellow_alarm);
            } else {
                img_star.setImageResource(R.drawable.star_yellow);
            }
        } else {
            if (mObj.IsPickAlarm) {
                img_star.setVisibility(View.VISIBLE);
                if (hasAlarm) {
                    img_star.setImageResource(R.drawable.star_blue_alarm);
                } else {
                    img_star.setImageResource(R.drawable.star_yellow_alarm);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts stores only, so the Stores list must not be null here.
        return  mFavoriteInfos.Stores.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only hands a recycled holder back
        // to the same position.
        return position;
    }

    /**
     * Holds the row's views so findViewById runs once per holder rather than on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView adresse, stadt, store, distance,angebote,picks;
        ImageView store_img, picks_img, img_alarm, img_star;
        LinearLayout relativeLayout, mOnLongClickDelete, mAlarmStop,mNotificationColor;


        /**
         * The field names do not always match the layout ids: relativeLayout is stores_item_click,
         * mOnLongClickDelete is LLayoutDelete, mAlarmStop is LLayoutAlarmStop and
         * mNotificationColor is LLayoutAngebote.
         */
        ViewHolder(View itemView) {
            super(itemView);
            adresse = itemView.findViewById(R.id.adresse);
            stadt = itemView.findViewById(R.id.stadt);
            store = itemView.findViewById(R.id.store);
            distance = itemView.findViewById(R.id.distance);
            angebote = itemView.findViewById(R.id.angebote);
            picks = itemView.findViewById(R.id.picks);
            store_img = itemView.findViewById(R.id.store_img);
            img_alarm = itemView.findViewById(R.id.img_alarm);
            img_star = itemView.findViewById(R.id.img_star);
            picks_img = itemView.findViewById(R.id.picks_img);
            relativeLayout = itemView.findViewById(R.id.stores_item_click);
            mOnLongClickDelete = itemView.findViewById(R.id.LLayoutDelete);
            mAlarmStop = itemView.findViewById(R.id.LLayoutAlarmStop);
            mNotificationColor = itemView.findViewById(R.id.LLayoutAngebote);
        }
    }
}
