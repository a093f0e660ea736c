/*
 * Triggers paged loading for a RecyclerView that uses a LinearLayoutManager. On each scroll it
 * compares the total item count with the visible range and calls the subclass's onLoadMore with an
 * incremented page number. A loading flag blocks further calls until the item count grows past the
 * last recorded total. The stop flag skips the whole check.
 */
package de.garsario.androidapp.Adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {


    private int mPreviousTotal = 0;

    private boolean mLoading = true;
    private boolean mStopp = false;

    private int current_page = 1;

    public EndlessRecyclerOnScrollListener() {
        super();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        if(!mStopp){
            if (mLoading) {
                if (totalItemCount > mPreviousTotal) {
                    mLoading = false;
                    mPreviousTotal = totalItemCount;
                }
            }

            // load the next page when fewer than 5 items remain below the visible ones
            if (!mLoading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + 5)) {

                // Example: with 20 items, 6 on screen and the first visible at 10, 20 - 6 = 14 is
                // at most 10 + 5 = 15, so the next page is requested.
                current_page++;

                onLoadMore(current_page, dy);

                mLoading = true;
            }
        }
    }

    /**
     * Resets the count baseline but keeps current_page, so later loads continue the page
     * numbering.
     */
    public void setDefaultparameter(){
        mPreviousTotal = 0;
        mLoading = true;
    }

    public void setStopp(boolean stopp) {
        mStopp = stopp;
    }

    public abstract void onLoadMore(int current_page, int dy);
}
