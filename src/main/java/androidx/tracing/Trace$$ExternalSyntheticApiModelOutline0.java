/*
 * Static, stateless helpers; each overload of m, chosen by its argument types, forwards one
 * Android framework call or field assignment on the object passed in, so calls need no order.
 */
package androidx.tracing;

import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.drawee.view.DraweeView;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static ColorStateList m(DraweeView draweeView) {
        return draweeView.getImageTintList();
    }

    /**
     * Stores the caller's array reference itself as the editor's accepted content MIME types.
     */
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void m(DrawerLayout drawerLayout, View.OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        drawerLayout.setOnApplyWindowInsetsListener(onApplyWindowInsetsListener);
    }

    /**
     * Only decodes that later use these same options see the chosen color space.
     */
    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
}
