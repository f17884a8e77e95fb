/*
 * Holds the views of one activity row: date, subject, body, owner name, a priority triangle, a
 * selection highlight and an overflow button, bound by ButterKnife on top of ForegroundViewHolder.
 */
package com.zalbeno.prm.go.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.widget.TriangleView;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder;

public class PrmActivityRowViewHolder extends ForegroundViewHolder {
    @InjectView(R.id.item_prm_activity_tv_date)
    public TextView tvDate;
    @InjectView(R.id.item_prm_activity_tv_subject)
    public TextView tvSubject;
    @InjectView(R.id.item_prm_activity_tv_body)
    public TextView tvBody;
    @InjectView(R.id.item_prm_activity_tv_name)
    public TextView tvName;
    @InjectView(R.id.item_prm_activity_priority_indicator)
    public TriangleView priorityIndicator;
    @InjectView(R.id.item_prm_activity_selected_view)
    public View selectedView;
    @InjectView(R.id.item_prm_activity_btn_overflow)
    public ImageView overflowButton;

    /**
     * Does no binding itself; the row view is only handed to ForegroundViewHolder.
     */
    public PrmActivityRowViewHolder(View view) {
        super(view);
    }

    /**
     * Injects the annotated fields from the given view, so they are set only once this hook has
     * run.
     */
    @Override
    protected void instantiateView(View view) {
        ButterKnife.inject(this, view);
    }
}
