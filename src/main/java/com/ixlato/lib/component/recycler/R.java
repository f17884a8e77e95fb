package com.ixlato.lib.component.recycler;

public final class R {
    public static final class id {
        public static final int dh_recyclerview_item_click_support = 2131755012;
    }
}
