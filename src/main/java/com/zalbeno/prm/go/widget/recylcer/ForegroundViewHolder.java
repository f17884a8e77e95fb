/*
 * Abstract RecyclerView view holder whose item view passes each touch position on to cardViewRoot
 * as its drawable hotspot on Lollipop and later, so the foreground ripple starts at the finger.
 * The listener returns false, so the touch still reaches normal click handling. instantiateView
 * runs in the constructor before the listener is attached. This class never assigns cardViewRoot,
 * yet reads it on every touch, so it must be set by then, for example during instantiateView.
 */
package com.zalbeno.prm.go.widget.recylcer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.ForegroundLinearLayout;

public abstract class ForegroundViewHolder extends RecyclerView.ViewHolder {

    @InjectView(R.id.item_view_root)
    public ForegroundLinearLayout cardViewRoot;

    public ForegroundViewHolder(View itemView) {
        super(itemView);
        instantiateView(itemView);
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Utils.isLollipopOrGreater()) {
                    cardViewRoot.drawableHotspotChanged(event.getX(), event.getY());
                }
                return false;
            }
        });
    }

    protected abstract void instantiateView(View itemView);
}
