/*
 * Binds cardViewRoot of a ForegroundViewHolder to item_view_root, and reset clears it. Because
 * findRequiredView throws when the id is missing, a bound holder always has a non-null root after
 * inject.
 */
package com.zalbeno.prm.go.widget.recylcer;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class ForegroundViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.item_view_root, "field 'cardViewRoot'");
        target.cardViewRoot = (com.zalbeno.prm.go.widget.ForegroundLinearLayout) view;
    }

    public static void reset(com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder target) {
        target.cardViewRoot = null;
    }
}
