/*
 * Shows media entries (ResponsMedia) as cards in a RecyclerView and opens GalleryGlideActivity for
 * a tapped card. Unlike the coupon and extra-product adapters it copies the given dataset into its
 * own list, so RefreshSampleAdapter and clearListData change only that copy. Images load through
 * Glide with the application context, and the text shows the entry's vTxt, its store name and the
 * combined seal count. The click handler sets the entry's start page, puts it in the Intent and
 * records the dashboard in GalleryHelper before starting the gallery.
 */
package de.garsario.androidapp.Adapters.Top;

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

import de.garsario.androidapp.AppDashboard;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class MediaPageAdapter extends RecyclerView.Adapter<MediaPageAdapter.ViewHolder>
{


    private ArrayList<ResponsMedia> mRespAllList   = null;
    private Activity                mActivity      = null;
    private int                     mPosition      = 0;
    private Context                 context;
    private Picasso.Builder         picassoBuilder;
    private Picasso                 picasso;


    /**
     * mRespAllList is still null here, so a new list is always created and the dataset's entries
     * are copied into it; a null dataset gives an empty adapter. mActivity must not be null, as
     * its application context is read at once.
     */
    public MediaPageAdapter(ArrayList<ResponsMedia> myDataset, Activity mActivity)  {

        if ( mRespAllList == null )
            this.mRespAllList = new ArrayList<ResponsMedia>();

        if ( myDataset != null )
            this.mRespAllList.addAll(myDataset);

        this.mActivity = mActivity;
        this.context = mActivity.getApplicationContext();
        picassoBuilder = new Picasso.Builder(context);
        picasso = Picasso.get();

    }


    /**
     * Finds the card's views once per holder so binding only sets their contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView       imageViewProduct;
        ImageView       imageSeals;
        TextView        textGueltigName;
        TextView        textStoreName;
        TextView        textSealCount;
        CardView        mCardView;


        ViewHolder(View v) {

            super(v);

            imageSeals       = (ImageView) v.findViewById(R.id.imageSeals);
            imageViewProduct = (ImageView) v.findViewById(R.id.product_photo);
            textSealCount     = (TextView) v.findViewById(R.id.seal_count);
            textGueltigName  = (TextView) v.findViewById(R.id.gueltig_name);
            textStoreName    = (TextView) v.findViewById(R.id.store_name);
            mCardView        = (CardView) v.findViewById(R.id.card_view_top_page_media);

        }
    }

    /**
     * Appends to the adapter's own copy and returns the new size, e.g. 6 plus 4 gives 10; null
     * leaves it unchanged. No RecyclerView notification is sent from here.
     */
    public int RefreshSampleAdapter( ArrayList<ResponsMedia> pNewLsAllClass ) {

        if ( pNewLsAllClass != null )
            mRespAllList.addAll( pNewLsAllClass );

        return mRespAllList.size();
    }

    @Override
    public MediaPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One layout serves every row; viewType is not used.
        View v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_dashboard_media, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MediaPageAdapter.ViewHolder holder, final int position) {

        if ( mRespAllList == null || position >= mRespAllList.size() )
            return;

        try {

            final ResponsMedia mResponsMedia = mRespAllList.get(position);

            // ARGB_8888 keeps full colour quality at the cost of more memory than RGB_565, and
            // DiskCacheStrategy.ALL caches both the source and the transformed image.
            RequestOptions headerOptions = new RequestOptions()
                                                .format( DecodeFormat.PREFER_ARGB_8888 )
                                                .diskCacheStrategy( DiskCacheStrategy.ALL );

            // Using the application context ties the Glide request to the app rather than the
            // activity; a new into() on the same ImageView replaces its earlier request.
            Glide.with( context )
                 .load(Helper.GetPicPath(mResponsMedia, AppEnum.PicQuality.high))
                 .apply( headerOptions )
                 .into(holder.imageViewProduct);

            holder.textGueltigName.setText( mResponsMedia.vTxt );

            // Sum of bronze, gold and silver seal counts, e.g. 2 + 1 + 0 = 3.
            int totalSealCount = mResponsMedia.BSCou + mResponsMedia.GSCou + mResponsMedia.SSCou;

            // Names over 15 characters are cut only when seals are shown, e.g. Supermarkt Mitte
            // Nord becomes Supermarkt Mitt; with no seals the full name is shown.
            if ( totalSealCount > 0 ) {

                // Shorten long store names to make room for the seal count
                if ( mResponsMedia.RN.length() <= 15 ) {
                    holder.textStoreName.setText( mResponsMedia.RN );
                } else {
                    holder.textStoreName.setText( mResponsMedia.RN.substring(0, 15 ) );
                }

            } else {

                holder.textStoreName.setText( mResponsMedia.RN );

            }

            // The count is padded with a space on each side, e.g. 3 shows as " 3 ". With no seals
            // the text and icon are cleared so nothing from an earlier bind stays.
            if ( totalSealCount > 0 ) {

                holder.textSealCount.setText( " " + totalSealCount + " ");
                holder.imageSeals.setImageResource( R.drawable.picks_24x24_all );

            } else {

                holder.textSealCount.setText( "" );
                holder.imageSeals.setImageResource(android.R.color.transparent);

            }

            holder.mCardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public  void onClick(View v) {

                    try {

                        Intent imageGalleryIntent = new Intent( mActivity, GalleryGlideActivity.class );

                        // StartPage is set on the list entry itself, so the change stays in this
                        // adapter's list; the Intent carries the entry as media_class with -1 as
                        // start_data_page.
                        mResponsMedia.StartPage   = 1;

                        imageGalleryIntent.putExtra( "media_class",     mResponsMedia );
                        imageGalleryIntent.putExtra( "start_data_page", -1 );

                        // The dashboard is stored only if none is set yet. If the host activity is
                        // not an AppDashboard the cast throws, and its message is shown as a Toast
                        // instead of opening the gallery.
                        if ( GalleryHelper.mAppDashboard == null )
                             GalleryHelper.mAppDashboard = (AppDashboard) mActivity;

                        mActivity.startActivity( imageGalleryIntent );

                    } catch (Exception ex) {

                        Toast.makeText( context, ex.getMessage(), Toast.LENGTH_SHORT ).show();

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

        // Returns true only when entries were removed. Only the adapter's copy is cleared; the
        // list passed to the constructor is not touched.
        if ( mRespAllList != null && mRespAllList.size() > 0  ) {

            mRespAllList.clear();
            return true;

        } else {

            return false;

        }

    }

    /**
     * Each position is its own view type, so a holder is reused only for the same row and every
     * other row gets a newly inflated one.
     */
    @Override
    public int getItemViewType( int position ) {

        return position;

    }

}
