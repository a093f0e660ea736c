// Stand-in for io.github.yavski.fabspeeddial.FabSpeedDial (FAB speed dial library, not served here): a
// FloatingActionButton that opens the visible items of the menu given by app:fabMenu as labelled buttons above
// it; tapping one closes them and calls MenuListener.onMenuItemSelected with that item.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.garsario.androidapp.R;

public class FabSpeedDial extends LinearLayout {

    /**
     * Only onMenuItemSelected is here. The library's listener also has onPrepareMenu, called
     * before the menu opens, and onMenuClosed, and this stub calls neither.
     */
    public interface MenuListener {
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    private final Menu mMenu;
    private final LinearLayout mItemsLayout;
    private MenuListener mMenuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        int menuId = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();
        PopupMenu popupMenu = new PopupMenu(context, this);
        if (menuId != 0) {
            popupMenu.getMenuInflater().inflate(menuId, popupMenu.getMenu());
        }
        mMenu = popupMenu.getMenu();

        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(VERTICAL);
        mItemsLayout.setGravity(Gravity.END);
        mItemsLayout.setVisibility(GONE);
        addView(mItemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        FloatingActionButton fab = new FloatingActionButton(context);
        // The icon is always the platform's add icon, and the library's fabDrawable attribute is
        // not read.
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener menuListener) {
        mMenuListener = menuListener;
    }

    private boolean isMenuOpen() {
        return mItemsLayout.getVisibility() == VISIBLE;
    }

    private void openMenu() {
        mItemsLayout.removeAllViews();
        for (int i = 0; i < mMenu.size(); i++) {
            final MenuItem item = mMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeMenu();
                    if (mMenuListener != null) {
                        mMenuListener.onMenuItemSelected(item);
                    }
                }
            });
            mItemsLayout.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mItemsLayout.setVisibility(VISIBLE);
    }

    private void closeMenu() {
        mItemsLayout.setVisibility(GONE);
    }
}
