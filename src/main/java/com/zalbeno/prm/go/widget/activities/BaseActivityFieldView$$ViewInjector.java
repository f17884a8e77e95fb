/*
 * Binds the two optional views of a BaseActivityFieldView by id, and clears them again in reset.
 * Because ButterKnife's findOptionalView yields null when an id is absent from the layout, either
 * target field may stay null after inject.
 */
package com.zalbeno.prm.go.widget.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;

public class BaseActivityFieldView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.zalbeno.prm.go.widget.activities.BaseActivityFieldView target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.widget_detail_card_item_tv_title);
        target.mTvTitle = (TextView) view;
        view = finder.findOptionalView(source, R.id.widget_activity_field_required_indicator);
        target.mRequiredIndicator = view;
    }

    public static void reset(com.zalbeno.prm.go.widget.activities.BaseActivityFieldView target) {
        target.mTvTitle = null;
        target.mRequiredIndicator = null;
    }
}
