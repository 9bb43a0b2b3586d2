// Stand-in for com.appeaser.sublimenavigationviewlibrary (SublimeNavigationView), which no reachable
// registry serves. Written from the app's callers only. A scrolling column: the header layout
// (app:snvHeaderLayout), then one tappable TextView row per item of a standard menu resource
// (app:snvMenu). An item with a submenu heads the group of its submenu's items: tapping it expands or
// collapses that group. Groups start expanded.
package com.appeaser.sublimenavigationviewlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrarel.statusforwhatsapp.R;

public class SublimeNavigationView extends ScrollView {

    private final LinearLayout list;
    private final SublimeMenu menu = new SublimeMenu();
    private final int unit;
    private View headerView;
    private OnNavigationMenuEventListener listener;

    public SublimeNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        unit = (int) (16 * getResources().getDisplayMetrics().density);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SublimeNavigationView);
        int headerRes = a.getResourceId(R.styleable.SublimeNavigationView_snvHeaderLayout, 0);
        int menuRes = a.getResourceId(R.styleable.SublimeNavigationView_snvMenu, 0);
        a.recycle();

        if (headerRes != 0) {
            headerView = LayoutInflater.from(context).inflate(headerRes, list, false);
            list.addView(headerView);
        }
        if (menuRes != 0) {
            Menu m = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, m);
            for (int i = 0; i < m.size(); i++) {
                MenuItem item = m.getItem(i);
                SublimeBaseMenuItem header = addRow(item, item.getGroupId(), unit);
                if (item.hasSubMenu()) {
                    SubMenu sub = item.getSubMenu();
                    for (int j = 0; j < sub.size(); j++) {
                        MenuItem child = sub.getItem(j);
                        int groupId = child.getGroupId() != 0 ? child.getGroupId() : item.getItemId();
                        addRow(child, groupId, 2 * unit);
                        header.headedGroup = menu.groups.get(groupId);
                    }
                    header.row.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        }
    }

    // The row's view id is the menu item's id, its text the item's title.
    private SublimeBaseMenuItem addRow(MenuItem item, int groupId, int indent) {
        TextView row = new TextView(getContext());
        row.setId(item.getItemId());
        row.setText(item.getTitle());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight(3 * unit);
        row.setPadding(indent, 0, unit, 0);
        list.addView(row);

        final SublimeBaseMenuItem smi = new SublimeBaseMenuItem(item.getTitle(), row);
        menu.items.put(item.getItemId(), smi);
        if (groupId != 0) {
            SublimeGroup group = menu.groups.get(groupId);
            if (group == null) {
                group = new SublimeGroup();
                menu.groups.put(groupId, group);
            }
            group.items.add(smi);
        }
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap(smi);
            }
        });
        return smi;
    }

    // A group header toggles its group and reports it; any other item reports CLICKED.
    private void onTap(SublimeBaseMenuItem item) {
        OnNavigationMenuEventListener.Event event = OnNavigationMenuEventListener.Event.CLICKED;
        SublimeGroup group = item.headedGroup;
        if (group != null) {
            group.setStateCollapsed(!group.collapsed);
            event = group.collapsed ? OnNavigationMenuEventListener.Event.GROUP_COLLAPSED
                    : OnNavigationMenuEventListener.Event.GROUP_EXPANDED;
        }
        if (listener != null) listener.onNavigationMenuEvent(event, item);
    }

    public View getHeaderView() {
        return headerView;
    }

    public SublimeMenu getMenu() {
        return menu;
    }

    public void setNavigationMenuEventListener(OnNavigationMenuEventListener listener) {
        this.listener = listener;
    }
}
