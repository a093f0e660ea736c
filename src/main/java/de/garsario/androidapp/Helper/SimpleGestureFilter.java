/*
 * Turns horizontal flings on a dialog into clicks on the dialog's page navigation views. As a
 * touch listener it passes every event to a GestureDetector. onDown claims the gesture so that the
 * later fling is delivered, and onFling picks the direction and clicks the matching view.
 */
package de.garsario.androidapp.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.garsario.androidapp.R;

/**
 * Aufgabe: Wischen über den Angebots-Dialog. Nach links wischen blättert eine Seite weiter, nach
 * rechts eine zurück (wie ein Klick auf die Seitennavigation des Dialogs, sofern er eine hat).
 */
public class SimpleGestureFilter implements View.OnTouchListener {

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private Dialog mDialog;
    private GestureDetector mGestureDetector;

    public SimpleGestureFilter(Activity activity, Dialog dialog) {
        this.mDialog = dialog;
        this.mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null)
                    return false;
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // A fling counts only if it is more horizontal than vertical, covers more than 100
                // px and is faster than 100 px/s. For example, a 150 px leftward move at 800 px/s
                // qualifies, but a 60 px move does not.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                    if (diffX < 0)
                        return clickView(R.id.seitennavigation_right);  // nach links: nächste Seite
                    else
                        return clickView(R.id.seitennavigation_left);   // nach rechts: vorherige Seite
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private boolean clickView(int id) {
        View view = mDialog.findViewById(id);
        // If the dialog has no view with that id, the swipe is left unhandled.
        if (view == null)
            return false;
        return view.performClick();
    }
}
