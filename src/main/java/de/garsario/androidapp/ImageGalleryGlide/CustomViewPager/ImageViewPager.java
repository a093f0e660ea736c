/*
 * A ViewPager whose page swiping can be switched off with one flag. Both setters write that flag,
 * with disableScroll using the inverted meaning. While the flag is off, ViewPager neither
 * intercepts nor handles touches, so the events stay with the child views.
 */
package de.garsario.androidapp.ImageGalleryGlide.CustomViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Aufgabe: ViewPager der Galerie, dessen Blättern per Wischen abgeschaltet werden kann, solange
 * ein Bild gezoomt ist. disableScroll(true) und SetSwipe(false) schalten es ab.
 */
public class ImageViewPager extends ViewPager {

    private boolean mSwipeEnabled = true;

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScroll(boolean disable) {
        mSwipeEnabled = !disable;
    }

    public void SetSwipe(boolean swipe) {
        mSwipeEnabled = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Because of short-circuit evaluation, ViewPager never sees the event while swiping is
            // off.
            return mSwipeEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // ViewPager wirft beim Zoomen mit zwei Fingern "pointerIndex out of range"
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onTouchEvent(event);
    }
}
