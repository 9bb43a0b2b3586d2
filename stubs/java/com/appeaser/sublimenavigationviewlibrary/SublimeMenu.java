// Stand-in for com.appeaser.sublimenavigationviewlibrary (SublimeNavigationView), which no reachable
// registry serves. Written from the app's callers only. The drawer's items and groups by id.
package com.appeaser.sublimenavigationviewlibrary;

import android.util.SparseArray;

public class SublimeMenu {

    final SparseArray<SublimeBaseMenuItem> items = new SparseArray<>();
    final SparseArray<SublimeGroup> groups = new SparseArray<>();

    // Top-level items, group headers and items inside groups alike; null when absent.
    public SublimeBaseMenuItem getMenuItem(int id) {
        return items.get(id);
    }

    public SublimeGroup getGroup(int id) {
        return groups.get(id);
    }
}
