/*
 * Shows a list of media items as cards in a RecyclerView and opens a gallery screen when a card is
 * tapped. The adapter keeps its own list: the constructor fills it, RefreshMediaStorePageAdapter
 * extends it and clearListData empties it. onCreateViewHolder inflates item_store_media, and the
 * ViewHolder caches that row's views. onBindViewHolder then fills those views from the item at
 * that position. Images are loaded by Glide through the application context, and a tap starts
 * GalleryGlideActivity from the stored activity with the item attached as an extra.
 */
package de.garsario.androidapp.Adapters.Store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class MediaStorePageAdapter extends RecyclerView.Adapter<MediaStorePageAdapter.ViewHolder> {
    /**
     * Adapter-owned list; the constructor copies the caller's list into it, so later changes to
     * the caller's list do not show up here, though both lists hold the same item objects.
     */
    private ArrayList<ResponsMedia> mRespAllList;
    private Activity mActivity = null;
    private int mPosition = 0;
    /**
     * Application context taken from the activity, used for Glide loads and toasts; the activity
     * itself is used only to start the gallery.
     */
    private Context context;

    private Picasso.Builder picassoBuilder;
    private Picasso picasso;

    public MediaStorePageAdapter(ArrayList<ResponsMedia> NewArrayWithMediaClass, Activity mActivity) {
        if (NewArrayWithMediaClass != null) {
            // A null argument leaves an empty list, so getItemCount always has a list to measure.
            mRespAllList = new ArrayList<ResponsMedia>(NewArrayWithMediaClass);
        } else {
            mRespAllList = new ArrayList<ResponsMedia>();
        }
        this.mActivity = mActivity;
        this.context = mActivity.getApplicationContext();
        // The Picasso.get() singleton is used, so the adapter does not hold on to the activity
        // or build an instance of its own.
        this.picassoBuilder = new Picasso.Builder(context);
        this.picasso = Picasso.get();
    }


    /**
     * Appends rather than replaces: a page of 20 added to 40 existing items returns 60. A null
     * argument changes nothing and returns the current size.
     */
    public int RefreshMediaStorePageAdapter(ArrayList<ResponsMedia> Array) {
        if (Array != null) {
            mRespAllList.addAll(Array);
        }
        return mRespAllList.size();
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MediaStorePageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_media, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (mRespAllList != null && position < mRespAllList.size()) {
            try {
                // Any exception from here to the end of the binding is caught and dropped, leaving
                // the row partly filled.
                final ResponsMedia mResponsMedia = mRespAllList.get(position);

                // Decodes as ARGB_8888 and caches both source and resized images on disk; the
                // high-quality path from Helper.GetPicPath goes into the product image.
                RequestOptions options = new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(Helper.GetPicPath(mResponsMedia, AppEnum.PicQuality.high)).apply(options).into(holder.imageViewProduct);

                holder.textStoreName.setText(mResponsMedia.RN);
                holder.textGueltigName.setText(mResponsMedia.vTxt);
                // Total picks across the three counters; e.g. 2, 1 and 0 give 3, which is shown
                // with the picks icon. A total of zero clears the text and makes the icon
                // transparent, so a rebound row shows no stale count.
                int picksCount=mResponsMedia.BSCou+mResponsMedia.GSCou+mResponsMedia.SSCou;
                if (picksCount> 0) {
                    holder.textSealCount.setText("" + picksCount);
                    holder.imageSeals.setImageResource(R.drawable.picks_24x24_all);
                } else {
                    holder.textSealCount.setText("");
                    holder.imageSeals.setImageResource(android.R.color.transparent);
                }
                // The listener captures this item. A tap sets its StartPage to 1 on the shared
                // object before passing it as the media_class extra, with start_data_page set to
                // -1.
                holder.mCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(mActivity, GalleryGlideActivity.class);
                            mResponsMedia.StartPage=1;
                            intent.putExtra("media_class", mResponsMedia);
                            intent.putExtra(("start_data_page"), -1);
                            mActivity.startActivity(intent);
                        } catch (Exception e) {
                            // If the gallery cannot be started, the exception message is shown in
                            // a short toast.
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Returns true only when items were removed; an already empty list gives false. Only the list
     * changes here; the method sends no change notification to the RecyclerView.
     */
    public boolean clearListData() {
        if (mRespAllList != null && mRespAllList.size() > 0) {
            mRespAllList.clear();
            return true;
        }
        return false;
    }

    /**
     * Looks up the card's views once per inflated row, so binding does not search the hierarchy
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageSeals;
        ImageView imageViewProduct;
        TextView textSealCount;
        TextView textGueltigName;
        TextView textStoreName;
        CardView mCardView;

        ViewHolder(View v) {
            super(v);

            imageSeals = (ImageView) v.findViewById(R.id.imageSeals);
            imageViewProduct = (ImageView) v.findViewById(R.id.product_photo);
            textSealCount = (TextView) v.findViewById(R.id.seal_count);
            textGueltigName = (TextView) v.findViewById(R.id.gueltig_name);
            textStoreName = (TextView) v.findViewById(R.id.store_name);
            mCardView = (CardView) v.findViewById(R.id.card_view_top_page_media);

        }

    }


    @Override
    public int getItemCount() {
        return mRespAllList.size();
    }

    /**
     * Each position is its own view type, so RecyclerView never hands a holder made for one
     * position to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


}
