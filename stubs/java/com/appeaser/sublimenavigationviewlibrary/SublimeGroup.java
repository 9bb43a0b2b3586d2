// Stand-in for com.appeaser.sublimenavigationviewlibrary (SublimeNavigationView), which no reachable
// registry serves. Written from the app's callers only. The items of one menu group.
package com.appeaser.sublimenavigationviewlibrary;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SublimeGroup {

    final List<SublimeBaseMenuItem> items = new ArrayList<>();
    boolean collapsed;

    // A collapsed group hides its items' rows. Sends no event.
    public void setStateCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        for (SublimeBaseMenuItem item : items) {
            item.row.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        }
    }
}
