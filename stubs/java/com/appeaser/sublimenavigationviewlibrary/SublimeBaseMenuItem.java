// Stand-in for com.appeaser.sublimenavigationviewlibrary (SublimeNavigationView), which no reachable
// registry serves. Written from the app's callers only. One drawer row, made from a menu item.
package com.appeaser.sublimenavigationviewlibrary;

import android.widget.TextView;

public class SublimeBaseMenuItem {

    final String title;
    final TextView row;
    // The group this item heads (an item with a submenu), or null.
    SublimeGroup headedGroup;
    private boolean checked;

    SublimeBaseMenuItem(CharSequence title, TextView row) {
        this.title = title == null ? "" : title.toString();
        this.row = row;
    }

    // A String, so callers can compare it with equals(String).
    public CharSequence getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    // Only marks the row; sends no event.
    public void setChecked(boolean checked) {
        this.checked = checked;
        row.setBackgroundColor(checked ? 0x22000000 : 0);
    }
}
