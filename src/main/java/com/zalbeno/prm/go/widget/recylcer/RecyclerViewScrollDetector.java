package com.zalbeno.prm.go.widget.recylcer;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalbeno.prm.go.list.EndlessRecyclerScrollListener;

public abstract class RecyclerViewScrollDetector extends EndlessRecyclerScrollListener {
    /**
     * True after a downward report, so each direction is reported once until the scroll reverses.
     */
    private boolean mFlag;

    private int mThreshold = 10;

    public RecyclerViewScrollDetector(LinearLayoutManager layoutManager) {
        super(layoutManager);
    }

    public RecyclerViewScrollDetector(LinearLayoutManager layoutManager, int viewTreshold) {
        super(layoutManager);
        mThreshold = viewTreshold;
    }

    public RecyclerViewScrollDetector() {

    }

    public abstract void scrollCallback(boolean scrollDown);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Moves of mThreshold px (10 by default) or less either way are ignored. For example, with the default, dy of 15 calls
        // scrollCallback(true) once, and nothing more fires until some dy is below -10.
        if (dy > mThreshold) {
            if (!mFlag) {
                scrollCallback(true);
                mFlag = true;
            }
        }

        else if (dy < -mThreshold) {
            if (mFlag) {
                scrollCallback(false);
                mFlag = false;
            }
        }


    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
