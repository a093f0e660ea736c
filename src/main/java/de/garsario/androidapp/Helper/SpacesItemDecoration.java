/*
 * Puts the same pixel inset on all four sides of every list item, so two adjacent items end up
 * twice that distance apart.
 */
package de.garsario.androidapp.Helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Aufgabe: Gleicher Abstand (in Pixel) um jedes Element der Liste.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public SpacesItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
