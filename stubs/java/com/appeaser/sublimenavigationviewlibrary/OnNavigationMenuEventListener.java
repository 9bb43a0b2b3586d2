// Stand-in for com.appeaser.sublimenavigationviewlibrary (SublimeNavigationView), which no reachable
// registry serves. Written from the app's callers only. The listener the drawer calls on a tap.
package com.appeaser.sublimenavigationviewlibrary;

public interface OnNavigationMenuEventListener {

    // CLICKED is a plain tap on an item; the group events come from tapping a group header.
    // CHECKED and UNCHECKED exist for the callers' switch; this stand-in never sends them.
    enum Event {
        CLICKED, CHECKED, UNCHECKED, GROUP_EXPANDED, GROUP_COLLAPSED
    }

    boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem menuItem);
}
