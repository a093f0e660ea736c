// Stand-in for io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter (FAB speed dial library, not served here).
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
