/*
 * Renders the toolbar's cart icon as a square bitmap with a red badge in the top right corner that
 * shows a count text. getInstance creates the single shared instance once from the Application and
 * replaces the Activity on every call. editIcon loads the drawable from the Activity when one is
 * set and otherwise from the Application.
 */
package de.garsario.androidapp.DrawingInPicture;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.garsario.androidapp.R;

/**
 * Aufgabe: Das Einkaufswagen-Symbol der Toolbar mit der Anzahl der Einträge der Einkaufsliste
 * (roter Kreis oben rechts) als Bitmap zeichnen.
 */
public class DrawingShoppingLIcon {

    private static DrawingShoppingLIcon mInstance = null;
    private Application mApplication;
    private Activity mActivity;

    private DrawingShoppingLIcon(Application application) {
        this.mApplication = application;
    }

    public static DrawingShoppingLIcon getInstance(Application application, Activity activity) {
        if (mInstance == null)
            mInstance = new DrawingShoppingLIcon(application);
        mInstance.mActivity = activity;
        return mInstance;
    }

    /**
     * count: Text im Kreis; resolution: Bildschirmklasse (LDPI, MDPI, ...); density: dpi (0 = 160).
     * Das Symbol ist 32dp groß.
     */
    public Bitmap editIcon(String count, String resolution, int density) {
        if (density <= 0)
            density = 160;
        // Converts 32 dp to pixels using integer arithmetic. For example, density 480 gives 32 *
        // 480 / 160 = 96 px, and density 240 gives 48 px.
        int size = 32 * density / 160;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable cart = ContextCompat.getDrawable(mActivity != null ? mActivity : mApplication, R.drawable.shopping_cart);
        if (cart != null) {
            cart.setBounds(0, 0, size, size);
            cart.draw(canvas);
        }

        // Kreis oben rechts mit der Anzahl
        float radius = size / 4f;
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.RED);
        canvas.drawCircle(size - radius, radius, radius, circlePaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // A count longer than two characters gets a smaller font, 0.9 × radius instead of 1.3 ×
        // radius, so it still fits inside the circle.
        textPaint.setTextSize(count.length() > 2 ? radius * 0.9f : radius * 1.3f);
        // Ascent is negative and descent is positive. Subtracting half their sum from the circle's
        // centre y therefore puts the visual middle of the text on the centre, not its baseline.
        canvas.drawText(count, size - radius, radius - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);

        return bitmap;
    }
}
