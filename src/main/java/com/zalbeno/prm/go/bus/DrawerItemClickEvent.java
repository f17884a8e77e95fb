/*
 * A bus event for a drawer item click that carries the clicked item and a separate current item
 * id, both stored exactly as passed.
 */
package com.zalbeno.prm.go.bus;

import com.zalbeno.prm.go.ui.FragmentDrawer;

public class DrawerItemClickEvent {
    private FragmentDrawer.DrawerItem item;
    private int currentItemId;

    public DrawerItemClickEvent(FragmentDrawer.DrawerItem item, int currentItemId) {
        this.item = item;
        this.currentItemId = currentItemId;
    }

    public FragmentDrawer.DrawerItem getItem() {
        return item;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }
}
