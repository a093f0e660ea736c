/*
 * Reserves a fixed pixel gap after every list item by setting only the right and bottom offsets,
 * so two neighbouring items are separated by one gap rather than two.
 */
package de.garsario.androidapp.Adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Aufgabe: Trennabstand (in Pixel) rechts und unter jedem Element der Liste.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mDividerSize;

    public DividerItemDecoration(int dividerSize) {
        this.mDividerSize = dividerSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mDividerSize, mDividerSize);
    }
}
