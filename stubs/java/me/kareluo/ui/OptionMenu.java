// Stand-in for me.kareluo.ui.OptionMenu of the PopMenu library (not served by Maven Central): one entry
// of a PopupMenuView, taken from an inflated menu item.
package me.kareluo.ui;

import android.view.MenuItem;

public class OptionMenu {

    private final int id;
    private final CharSequence title;

    public OptionMenu(MenuItem item) {
        id = item.getItemId();
        title = item.getTitle();
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }
}
