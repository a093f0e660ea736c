/*
 * Feeds a RecyclerView with SmallPrice search results, drawing each as a store row or a product
 * row depending on isStore. The constructor copies the caller's list into the adapter's own list.
 * RefreshSampleAdapter and clearListData later replace, extend or empty that list, and
 * onBindViewHolder reads from it by position. The isStore value in force when a holder is created
 * picks both the layout in onCreateViewHolder and the views the ViewHolder looks up. Clicking a
 * row opens StoreActivity or ProductActivity with a converted copy of the item, and a product row
 * can add its item to the shopping list when the dashboard is a ShoppingList.
 */
package de.garsario.androidapp.Adapters.Search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.R;
import de.garsario.androidapp.ShoppingList;

import java.util.ArrayList;

/**
 * Binds search results either as store rows or as product rows. The isStore flag decides
 * which, and it applies to every row the adapter creates.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * The adapter's own result list, read only by adapter position. It is filled by copying
     * entries, so later changes to a list passed in don't show here until that list is passed
     * again.
     */
    private ArrayList<SmallPrice> mRespAllList;
    private Activity mActivity = null;
    private Context context;
    private Picasso picasso;
    private Picasso.Builder picassoBuilder;
    private int mPosition = 0;
    private int orientation = 1;
    /**
     * Holds the item of the most recent bind or product click. Every onBindViewHolder call and the
     * product click listeners overwrite it, so it holds no lasting per-row value.
     */
    SmallPrice spObj = null;


    /**
     * Read by the inner ViewHolder in its constructor. The value set by the most recent
     * constructor or RefreshSampleAdapter call applies to this SearchAdapter instance only.
     */
    private boolean isStore=false;

    /**
     * The field starts null, so a new list is always created here and the given entries are copied
     * in; a null or empty argument leaves it empty. Any exception, such as a null activity, is
     * logged, and the fields set after the failing step stay unset.
     */
    public SearchAdapter(ArrayList<SmallPrice> mRespAllList,Activity mActivity, boolean mIsStore) {
        super();
        try {
            if (this.mRespAllList == null) {
                this.mRespAllList = new ArrayList<SmallPrice>();
            }

            if (mRespAllList != null) {
                if (mRespAllList.size() > 0)
                    this.mRespAllList.addAll(mRespAllList);
            }

            isStore = mIsStore;
            this.mActivity = mActivity;
            this.context = mActivity.getApplicationContext();
            picassoBuilder = new Picasso.Builder(this.context);
            picasso = Picasso.get();
            orientation = context.getResources().getConfiguration().orientation;
        } catch (Exception ex) {
            Log.e("SearchAdap/Constructor", ex.getMessage());
        }
    }

    /**
     * Sets the row mode, then either appends the new items or clears the list and refills it, and
     * returns the new size. For example, 10 stored items plus 5 appended gives 15, while a
     * non-append call with 5 items gives 5. A null list in append mode adds nothing. Nothing here
     * notifies the RecyclerView, so the caller has to do that.
     */
    public int RefreshSampleAdapter(ArrayList<SmallPrice> mRespAllList, boolean append,boolean mIsStore) {
        // Only holders created after this call pick up the new mode. Existing holders keep the
        // view references they looked up.
        isStore = mIsStore;

        if(append){
            //append
            if(mRespAllList != null)
                this.mRespAllList.addAll(mRespAllList);
        }else {
            //clear
            this.mRespAllList.clear();
            this.mRespAllList.addAll(mRespAllList);
        }

        return this.mRespAllList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=null;
        // The layout depends on the isStore flag, which getItemViewType also encodes in viewType.
        if(isStore) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_store, parent, false);

        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_product, parent, false);

        }
        SearchAdapter.ViewHolder holder = new SearchAdapter.ViewHolder(view);
        return holder;
    }

    /**
     * Looks up view references once for each created holder. Which ones it fills depends on
     * isStore at construction time, and the fields for the other mode stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textStoreName;
        TextView textStoreAdresse;
        TextView textStoreOrt;

        TextView textStoreAngebot;
        TextView textStoreDistance;
        TextView textViewAction;
        TextView textViewPrice;
        ImageView imageSeal;
        ImageView imageViewProduct;
        ImageView imgAddShoppL;
        ImageView promotionInfo;
        CardView mCardView;
        LinearLayout linearLayout;
        RelativeLayout relativeLayout;
        LinearLayout promotionLayoutStore;
        LinearLayout promotionLayout3;
        LinearLayout addShoppLL;
        View parent;

        ViewHolder(View itemView) {
            super(itemView);

            if(isStore) {
                textStoreAdresse = itemView.findViewById(R.id.store_adresse);
                textStoreOrt = itemView.findViewById(R.id.store_ort);
                textStoreAngebot = itemView.findViewById(R.id.store_angebot);
                textStoreDistance = itemView.findViewById(R.id.store_distance);
                promotionLayoutStore = itemView.findViewById(R.id.mPromotionLayout);
            }else{
                imageViewProduct = itemView.findViewById(R.id.product_photo);
                textViewName = itemView.findViewById(R.id.product_name);
                textViewAction = itemView.findViewById(R.id.aktion_name);
                addShoppLL = itemView.findViewById(R.id.addShoppL);
                textViewPrice = itemView.findViewById(R.id.product_price);
                imageSeal = itemView.findViewById(R.id.img_seal);
                imgAddShoppL = itemView.findViewById(R.id.img_add_shoppL);
                promotionLayout3 = itemView.findViewById(R.id.mPromotionLayout3);
                promotionInfo = itemView.findViewById(R.id.promotion_info);
            }
            // These lookups run in both modes. findViewById returns null for any id the inflated
            // layout lacks.
            textStoreName=itemView.findViewById(R.id.store_name);
            mCardView = (CardView) itemView.findViewById(R.id.card_view_search);
            // The class of the mPromotionLayout view decides whether linearLayout or
            // relativeLayout is set, and the other stays null. The bind code's instanceof checks
            // use this to decide which click listeners to attach.
            parent = itemView.findViewById(R.id.mPromotionLayout);
            if(parent instanceof  LinearLayout)
                linearLayout = itemView.findViewById(R.id.mPromotionLayout);
            if(parent instanceof RelativeLayout)
                relativeLayout=itemView.findViewById(R.id.mPromotionLayout);

        }
    }


    /**
     * Fills the holder from the item at position. The whole bind sits inside one try, so an
     * exception in any step is logged and the rest of that row's steps are skipped.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Positions at or past the end of the list bind nothing, and the row keeps whatever it
            // showed before.
            if(mRespAllList != null && position < mRespAllList.size()){
                try {
                    spObj = mRespAllList.get(position);
                } catch (Exception ex) {
                    Log.e("TPagAdap/onBindViewH", ex.getMessage());
                }
                if(isStore) {

                    holder.textStoreName.setText(spObj.ResellerName);
                    holder.textStoreAdresse.setText(spObj.Street );
                    holder.textStoreOrt.setText(spObj.Zip + " " + spObj.City);
                    // A count of 0 or less shows the no-offers text instead of a number; a count
                    // of 4, for example, gives "4 " followed by the offers string.
                    if(spObj.PriceCount > 0) {
                        holder.textStoreAngebot.setText(spObj.PriceCount + " " + mActivity.getResources().getString(R.string.menu_angebote));
                    }else holder.textStoreAngebot.setText(mActivity.getResources().getString(R.string.product_no_offers));
                    // Helper.DistanceUnit formats the distance, and concatenating with the empty
                    // string turns its result into text.
                    holder.textStoreDistance.setText("" + Helper.DistanceUnit(spObj.Distance));
                    // instanceof is false when the lookup found nothing, so a missing view gets no
                    // listener.
                    if(holder.promotionLayoutStore instanceof LinearLayout) {
                        holder.promotionLayoutStore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Reads the item at the bound position when the click happens,
                                    // so after a refresh it opens whatever item now sits at that
                                    // index.
                                    SmallPrice sp = mRespAllList.get(position);
                                    Intent mIntent = new Intent(mActivity, StoreActivity.class);
                                    mIntent.putExtra("isFirstStart", true);
                                    mIntent.putExtra("quick_store_obj", TransformObjectHelper.smallPriceToQuickStore(sp));
                                    mActivity.startActivity(mIntent);
                                } catch (Exception ex) {
                                    Log.e("TopPageAp/onBindViewH_1", ex.getMessage());
                                }
                            }
                        });
                    }
                }else{
                    holder.textViewName.setText(spObj.ProductFullName);
                    // Visibility is reset first, so rebinding a row that had hidden the label
                    // shows it again when a name is present. The reseller name wins over the brand
                    // name, and the label is hidden when both are empty.
                    holder.textStoreName.setVisibility(View.VISIBLE);
                    if (!spObj.ResellerName.equals("")) {
                        holder.textStoreName.setText(spObj.ResellerName);
                    } else if (!spObj.BrandName.equals("")) {
                        holder.textStoreName.setText(spObj.BrandName);
                    } else holder.textStoreName.setVisibility(View.GONE);

                    if (spObj.PromotionCount > 0) {
                        holder.promotionInfo.setVisibility(View.VISIBLE);
                        // Exactly one promotion uses the singular string. A count of 3, for
                        // example, gives "3 " followed by the plural string.
                        if (spObj.PromotionCount == 1) {
                            holder.textViewAction.setText(spObj.PromotionCount + " " + mActivity.getString(R.string.aktion));
                        } else
                            holder.textViewAction.setText(spObj.PromotionCount + " " + mActivity.getString(R.string.aktionen));
                    }else {
                        holder.textViewAction.setText(mActivity.getResources().getString(R.string.product_no_offers));
                        holder.promotionInfo.setVisibility(View.GONE);
                    }
                    // Any price text containing a dash is drawn at 14 dip; all other text is drawn
                    // at 20 dip.
                    if(spObj.pricelimit.contains("-")){
                        holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    }else {
                        holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    }
                    holder.textViewPrice.setText(spObj.pricelimit);
                    holder.imageSeal.setVisibility(View.VISIBLE);
                    if (!spObj.HasBronzeSeal && !spObj.HasSilverSeal && !spObj.HasGoldSeal) {
                        holder.imageSeal.setVisibility(View.GONE);
                    }
                    if (spObj.HasBronzeSeal) {
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                    } else if (spObj.HasSilverSeal) {
                        holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                    }
                    // The count checks run in the order gold, silver, bronze, and each overwrites
                    // the image, so the last non-zero count wins: GoldSealCount 2 with
                    // BronzeSealCount 1 shows bronze. With all counts at 0, the seal is hidden
                    // whatever the Has...Seal flags above were.
                    if (spObj.GoldSealCount > 0 || spObj.SilverSealCount > 0 || spObj.BronzeSealCount > 0) {
                        holder.imageSeal.setVisibility(View.VISIBLE);
                        if (spObj.GoldSealCount > 0) {
                            holder.imageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
                        }
                        if (spObj.SilverSealCount > 0) {
                            holder.imageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
                        }
                        if (spObj.BronzeSealCount > 0) {
                            holder.imageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
                        }

                    } else {
                        holder.imageSeal.setVisibility(View.GONE);

                    }

                    String urlImg = "";
                    // Without an advertisement tag, the image path is appended to the image host.
                    // With a tag, the tag image endpoint is used together with the low-quality
                    // parameter from Helper.GetImgParam.
                    if(Helper.StringIsNullOrEmpty(spObj.SearchAdvertisementString)){
                        urlImg = "http://img.example/" + spObj.imagePath;
                    }else{
                        urlImg = "http://img.example/file/TagImage?tag=" + spObj.SearchAdvertisementString +
                                Helper.GetImgParam(AppEnum.PicQuality.low);
                    }
                    // Picasso loads the image asynchronously into the row's image view.
                    Picasso.get()
                            .load(urlImg)
                            .into(holder.imageViewProduct);

                    //add to shoppingList
                    if (GalleryHelper.mAppDashboard == null && holder.imgAddShoppL != null)
                        holder.imgAddShoppL.setVisibility(View.GONE);

                    // relativeLayout is non-null only when the product layout's mPromotionLayout
                    // is a RelativeLayout. In that case a click anywhere on it opens
                    // ProductActivity.
                    if(holder.relativeLayout instanceof RelativeLayout) {
                        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Looks up the item at click time and writes it into the
                                    // shared spObj field before converting it.
                                    spObj = mRespAllList.get(position);
                                } catch (Exception ex) {
                                    Log.e("SearchAdapter", "Error OnClickListener()1.0" + ex.getMessage());
                                }
                                try {
                                    // The item is converted to a FavoriteProduct, which is sent as
                                    // the quick_product_obj extra together with isFirstStart set
                                    // to true.
                                    FavoriteProduct p = TransformObjectHelper.smallPriceToFavoriteProduct(spObj);
                                    Intent mIntent = new Intent(mActivity, ProductActivity.class);
                                    mIntent.putExtra("isFirstStart", true);
                                    mIntent.putExtra("quick_product_obj", p);
                                    mActivity.startActivity(mIntent);

                                } catch (Exception ex) {
                                    Log.e("SearchAdapter", "Error OnClickListener()1: " + ex.getMessage());
                                }
                            }
                        });
                    }

                    // holder.parent is the same mPromotionLayout view, so this block runs under
                    // the same condition as the one above. It adds the promotion-area listener and
                    // the shopping list listener.
                    if (holder.parent instanceof RelativeLayout) {
                        holder.promotionLayout3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    spObj = mRespAllList.get(position);
                                } catch (Exception ex) {
                                    Log.e("SearchAdapter", "Error OnClickListener()2.0" + ex.getMessage());
                                }
                                try {
                                    FavoriteProduct p = TransformObjectHelper.smallPriceToFavoriteProduct(spObj);
                                    Intent mIntent = new Intent(mActivity, ProductActivity.class);
                                    mIntent.putExtra("isFirstStart", true);
                                    mIntent.putExtra("quick_product_obj", p);
                                    mActivity.startActivity(mIntent);

                                } catch (Exception ex) {
                                    Log.e("SearchAdapter", "Error OnClickListener()2: " + ex.getMessage());
                                }

                            }
                        });
                        holder.addShoppLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //To Einkaufsliste Fügen
                                try {
                                    // The item is added only when the dashboard is a ShoppingList;
                                    // otherwise the click does nothing.
                                    if (GalleryHelper.mAppDashboard instanceof ShoppingList) {
                                        // Converts the clicked item and sets PTy to 1, V to -1.0,
                                        // U to 1 and RN to a string resource before handing it to
                                        // the dashboard.
                                        ResponsAllClass _spObj = TransformObjectHelper.smallPriceToResponsAllClass(mRespAllList.get(position));
                                        _spObj.PTy = 1;
                                        _spObj.V = -1.0;
                                        _spObj.U = 1;
                                        _spObj.RN = mActivity.getResources().getText(R.string.shoppinhlist_ingerndwo).toString();
                                        GalleryHelper.mAppDashboard.addPromotionToShoppingList(_spObj);
                                        Toast.makeText(mActivity, mActivity.getResources().getText(R.string.shopp_list_add_elem), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    Log.e("SearchAdapter", "Error To Einkaufsliste: " + ex.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SearchAdapter ==>>", "onBindViewHolder: "+ ex.getMessage());

        }
    }

    /**
     * Counts the adapter's own list, which the constructor creates as its first step.
     */
    @Override
    public int getItemCount() {
        return mRespAllList.size();
    }

    /**
     * Returns true only when items were removed; an already empty list returns false. The
     * RecyclerView is not notified here.
     */
    public boolean clearListData() {
        if (mRespAllList != null) {
            if (mRespAllList.size() > 0) {
                mRespAllList.clear();
                return true;
            }
        }
        return false;
    }

    /**
     * For example, position 3 gives 7 in store mode and 6 in product mode. Positions never share a
     * type, and the lowest bit carries the mode.
     */
    @Override
    public int getItemViewType(int position) {
        // Every row gets its own view type, combined with the layout mode, so a holder is reused
        // only for the same position and the same mode.
        return position * 2 + (isStore ? 1 : 0);
    }


}
