/*
 * Displays a user's favourite products as RecyclerView rows, each with brand, name, offer count,
 * price range, seal, photo and alarm state. Rows come from the shared FavoriteInfos product list;
 * RefreshAdapter appends to that list and clearListData empties it. onBindViewHolder fills each
 * row and attaches click handlers that look the product up again by the bound position. The
 * handlers open the product screen, hand deletion to the owning fragment, add the product to the
 * shopping list through FavoritsActivity, or toggle its alarm through the Favorit singleton.
 * setFavoritAlarmIcon and setFavoritStarIcon derive the icons from the IsPickAlarm and
 * IsPickAlarmActive flags, both during binding and after a successful alarm change.
 */
package de.garsario.androidapp.Adapters.Favorits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Fragments.Favorits.ProductFavoritsFragment;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Favorits.AlarmInfo;
import de.garsario.androidapp.Model.Favorits.AlarmProduct;
import de.garsario.androidapp.Model.Favorits.FavoriteInfos;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.R;
import de.garsario.androidapp.ShoppingList;

public class ProductsPageAdapter extends RecyclerView.Adapter<ProductsPageAdapter.ViewHolder> {

    private Context context;
    private Activity mActivity;
    private ProductFavoritsFragment mFragmentActivity;
    private FavoriteInfos mFavoriteInfos;
    private AlarmInfo mAlarmInfo;
    /**
     * Built once in the constructor with ARGB_8888 decoding and full disk caching, then reused for
     * every photo load.
     */
    private RequestOptions mOptions = null;

    public ProductsPageAdapter(FavoriteInfos favoriteInfos, AlarmInfo alarmInfo, Context ctx, Activity activity, ProductFavoritsFragment fragmentActivity) {
        mFavoriteInfos = favoriteInfos;
        mAlarmInfo = alarmInfo;
        context = ctx;
        mActivity = activity;
        mFragmentActivity =fragmentActivity;
        mOptions = new RequestOptions();
        mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
        mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Appends the incoming products to the existing list rather than replacing it and returns the
     * new size. With null data, nothing is added and the current size is returned. An exception
     * from addAll is only logged.
     */
    public int RefreshAdapter(FavoriteInfos data) {
        int item_count = -1;
        if (data != null) {
            try {
                mFavoriteInfos.Products.addAll(data.Products);
            } catch (Exception ex) {
                Log.e("CoupPagAdap/RefSampAdap", ex.getMessage());
            }
        }
        item_count = mFavoriteInfos.Products.size();
        return item_count;
    }

    /**
     * Returns true only when a non-empty list was cleared; an empty or null list gives false.
     */
    public boolean clearListData() {
        boolean status = false;
        if (mFavoriteInfos.Products != null && mFavoriteInfos.Products.size() > 0) {
            mFavoriteInfos.Products.clear();
            status = true;
        }
        return status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_favorit_v2, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each position is its own view type, so a recycled holder is only handed back for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The bounds check makes a position at or past the list size bind nothing, leaving the row's
     * views as inflated.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mFavoriteInfos.Products != null && position < mFavoriteInfos.Products.size()) {
            FavoriteProduct favoriteProduct = null;
            try {
                favoriteProduct = mFavoriteInfos.Products.get(position);
            } catch (Exception ex) {
                Log.e("CoupPagAdap/RefSampAdap", ex.getMessage());
            }

            holder.brand.setText(favoriteProduct.BrandName);
            holder.product.setText(favoriteProduct.ProductName);

            // fill promotion text
            if (favoriteProduct.Promotion == 1) {
                // Any positive Promotion count shows as the number followed by " Akt.", e.g. 3
                // gives "3 Akt."; zero or below shows the no-offers string.
                holder.angebot.setText(favoriteProduct.Promotion + " Akt.");
            } else if (favoriteProduct.Promotion > 0) {
                holder.angebot.setText(favoriteProduct.Promotion + " Akt.");
            } else {
                holder.angebot.setText(mActivity.getResources().getString(R.string.product_no_offers));
            }

            // set price string
            String priceStr = Helper.GetPriceInterval(favoriteProduct.MinPrice, favoriteProduct.MaxPrice);
            holder.price.setText(priceStr);

            // set favorit icon
            setFavoritStarIcon(holder.img_star, favoriteProduct);

            // set alarm icon
            setFavoritAlarmIcon(holder.img_alarm, favoriteProduct, holder.mAlarmStop);

            // set notification color
            holder.mNotificationColor.setBackgroundColor(context.getResources().getColor(R.color.white));
            // The row starts white and turns gold if any alarm product with a non-null
            // Notification has the same ID. For example, alarms for IDs 7 and 9 with a
            // notification on 9 turn only product 9's row gold.
            for (AlarmProduct aProduct : mAlarmInfo.Products) {
                if (aProduct.Notification != null) {
                    if (favoriteProduct.ProductID == aProduct.ProductId) {
                        holder.mNotificationColor.setBackgroundColor(context.getResources().getColor(R.color.backgroundGold));
                    }
                }
            }

            // set seal icon
            if (favoriteProduct.GoldSeal == 1) {
                // Seals are checked in order gold, silver, bronze, so only the first flag equal to
                // 1 is shown; with none set, the image is cleared to transparent.
                holder.img_seal.setImageResource(R.drawable.pickit_seal_gold_200x200);
            } else if (favoriteProduct.SilverSeal == 1) {
                holder.img_seal.setImageResource(R.drawable.pickit_seal_silver_200x200);
            } else if (favoriteProduct.BronzeSeal == 1) {
                holder.img_seal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
            } else {
                holder.img_seal.setImageResource(android.R.color.transparent);
            }

            // load picture
            Glide.with(context).
                    load(Helper.GetPicPath(favoriteProduct.ProductID, false, AppEnum.PicQuality.low))
                    .apply(mOptions).into(holder.product_photo);

            // True only when the layout contains a RelativeLayout with that ID; otherwise this row
            // gets no tap-to-open handler.
            if(holder.promotionLayout instanceof  RelativeLayout){
                holder.promotionLayout.setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        try {
                            // Uses the position captured at bind time, so the product is read from
                            // whatever is at that index when the tap happens.
                            FavoriteProduct product = mFavoriteInfos.Products.get(position);
                            Intent productActivity = new Intent(mActivity, ProductActivity.class);
                            productActivity.putExtra("isFirstStart", true);
                            productActivity.putExtra("quick_product_obj", product);
                            mActivity.startActivity(productActivity);
                        }catch (Exception ex){
                            Log.e("ProductsPageAdapter", "Error onBindViewHolder(): "+ex.getMessage());
                        }
                    }
                });
            }
            // A long press asks for confirmation before deleting; the plain click on the same view
            // only shows a hint about this.
            holder.mOnLongClickDelete.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(R.string.shoppinhlist_angebot_loeschen);
                        builder.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The fragment carries out the deletion; this adapter does not
                                // remove the item from its own list here. Without a fragment,
                                // "yes" does nothing.
                                if (mFragmentActivity != null) {
                                    FavoriteProduct product = mFavoriteInfos.Products.get(position);
                                    mFragmentActivity.deleteFavorit(product);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }catch (Exception ex){
                        Log.e("ShoppingListAdapter", "DELETE onLnClick Error:" + ex.getMessage());

                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            holder.mOnLongClickDelete.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    try {
                        // A tap explains that a long press is needed to delete; it reads the
                        // string through the fragment's resources.
                        Toast.makeText(context, mFragmentActivity.getResources().getString(R.string.delete_favorit_info), Toast.LENGTH_LONG).show();
                    }catch (Exception ex){
                        Log.e("DELETE onClick Error:", ex.getMessage());
                    }
                }
            });
            holder.mShoppinglist.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(mActivity.getResources().getText(R.string.shopp_list_add_elem) + " ?");
                        builder.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The add only happens when the current dashboard is a
                                // ShoppingList; otherwise "yes" closes the dialog with no effect.
                                if(GalleryHelper.mAppDashboard instanceof ShoppingList){
                                    FavoriteProduct product = mFavoriteInfos.Products.get(position);
                                    ResponsAllClass responsAllClass = TransformObjectHelper.favoriteProductToResponsAllClass(product);
                                    // The converted entry gets fixed values for these fields and
                                    // the "somewhere" store name string before it is added to the
                                    // list.
                                    responsAllClass.Max = -1;
                                    responsAllClass.Min = -1;
                                    responsAllClass.PTy = 4;
                                    responsAllClass.V = -1;
                                    responsAllClass.U = 1;
                                    responsAllClass.RN = mActivity.getResources().getText(R.string.shoppinhlist_ingerndwo).toString();
                                    // Only FavoritsActivity can add to the shopping list; from any
                                    // other host the user sees an "Error" toast instead.
                                    if(mActivity instanceof FavoritsActivity){
                                        ((FavoritsActivity)mActivity).addPromotionToShoppingList(responsAllClass);
                                        Toast.makeText(mActivity, mActivity.getResources().getText(R.string.shopp_list_add_elem), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, "Error", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }catch (Exception ex){
                        Log.e("addShoppinglist", "onClick Error:" + ex.getMessage());
                    }
                }
            });

            holder.mAlarmStop.setOnClickListener( new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The product is captured before the dialog opens, so the callback below
                    // updates that same object even if the list changes.
                    final FavoriteProduct mFavoriteProduct = mFavoriteInfos.Products.get(position);
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(R.string.favorit_alarm_aendern);
                        builder.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Requests the opposite of IsPickAlarm, the flag the icon shows;
                                // the local fields change only after the callback reports success.
                                Favorit.getInstance().
                                        setAlarmeState(mActivity,
                                                mFavoriteProduct.ProductID,
                                                AppEnum.FavoritsEnum.Product,
                                                !mFavoriteProduct.IsPickAlarm,
                                                new ICallBackAll<Boolean>() {
                                                    @Override
                                                    public void callback(Boolean result) {
                                                        if (result) {

                                                            // The local flag flips only after the server call
                                                            // reports success, so a failed request leaves the
                                                            // icons unchanged.
                                                            mFavoriteProduct.IsPickAlarm = !mFavoriteProduct.IsPickAlarm;

                                                            // Clearing IsPickAlarmActive means
                                                            // setFavoritStarIcon can no longer pick the blue
                                                            // alarm star for this product after a toggle.
                                                            mFavoriteProduct.IsPickAlarmActive = false;

                                                            setFavoritAlarmIcon(holder.img_alarm, mFavoriteProduct, holder.mAlarmStop);
                                                            setFavoritStarIcon(holder.img_star, mFavoriteProduct);
                                                        }
                                                    }
                                                });
                            }
                        });
                        builder.setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }catch (Exception ex){
                        Log.e("ProductsPageAdapter", "mAlarmStop Error:"+ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * An alarm that is on shows the "on" icon over a red strip; an alarm that is off shows the
     * "off" icon over a blue strip.
     */
    private void setFavoritAlarmIcon(ImageView img, FavoriteProduct favoriteProduct, LinearLayout alarmStop) {
        if (favoriteProduct.IsPickAlarm) {
            img.setImageResource(R.drawable.alarm_on);
            alarmStop.setBackgroundColor(mActivity.getResources().getColor(R.color.backgroundRed));
        } else {
            img.setImageResource(R.drawable.alarm_off);
            alarmStop.setBackgroundColor(mActivity.getResources().getColor(R.color.backgroundYpiBlue));
        }
    }

    /**
     * Only when both IsPickAlarmActive and IsPickAlarm are set does the star turn blue with an
     * alarm. If only IsPickAlarm is set, the star is yellow with an alarm, and otherwise plain
     * yellow. The star is always made visible.
     */
    private void setFavoritStarIcon(ImageView img, FavoriteProduct favoriteProduct) {
        // star icon for alarm products
        if (favoriteProduct.IsPickAlarmActive && favoriteProduct.IsPickAlarm) {
            if(favoriteProduct.IsPickAlarm && favoriteProduct.IsPickAlarmActive){
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.star_blue_alarm);
            }
        } else {
            img.setVisibility(View.VISIBLE);
            if (favoriteProduct.IsPickAlarm) {
                img.setImageResource(R.drawable.star_yellow_alarm);
            } else {
                img.setImageResource(R.drawable.star_yellow);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the same shared list that RefreshAdapter and clearListData change, so those
        // changes appear once the adapter is told to refresh.
        return mFavoriteInfos.Products.size();
    }

    /**
     * Holds the row's views, looked up once per inflated item_product_favorit_v2 layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView brand, angebot, product, price;
        ImageView product_photo, img_star, img_seal, img_alarm;
        LinearLayout mNotificationColor, mOnLongClickDelete, mShoppinglist, mAlarmStop;
        RelativeLayout promotionLayout;

        ViewHolder(View itemView) {
            super(itemView);

            brand = (TextView) itemView.findViewById(R.id.brand_name);
            angebot = (TextView) itemView.findViewById(R.id.angebot_favorit);
            product = (TextView) itemView.findViewById(R.id.product_name);
            price = (TextView) itemView.findViewById(R.id.product_price);
            product_photo = (ImageView) itemView.findViewById(R.id.product_photo);
            img_star = (ImageView) itemView.findViewById(R.id.img_star);
            img_seal = (ImageView) itemView.findViewById(R.id.img_seal);
            img_alarm = (ImageView) itemView.findViewById(R.id.img_alarm);
            // These casts assume the layout defines each ID with the matching view class; a
            // mismatch throws ClassCastException when the holder is created.
            promotionLayout =  (RelativeLayout)itemView.findViewById(R.id.mPromotionLayout);
            mOnLongClickDelete = (LinearLayout)itemView.findViewById(R.id.LLayoutDelete);
            mShoppinglist = (LinearLayout)itemView.findViewById(R.id.LLayoutShoppinglist);
            mAlarmStop = (LinearLayout)itemView.findViewById(R.id.LLayoutAlarmStop);
            mNotificationColor = (LinearLayout)itemView.findViewById(R.id.LLayoutNotificationColor);
        }
    }
}
