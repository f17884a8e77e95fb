package com.zalbeno.prm.go.widget.recylcer;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalbeno.prm.go.list.EndlessRecyclerScrollListener;

public abstract class RecyclerViewScrollDetector extends EndlessRecyclerScrollListener {
    /**
     * True after a downward report, so each direction is reported once until the scroll reverses.
     */
    private boolean mFlag;

    public RecyclerViewScrollDetector(LinearLayoutManager layoutManager) {
        super(layoutManager);
    }

    public RecyclerViewScrollDetector(LinearLayoutManager layoutManager, int viewTreshold) {
        super(layoutManager);
    }

    public RecyclerViewScrollDetector() {

    }

    public abstract void scrollCallback(boolean scrollDown);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Moves of 10 px or less either way are ignored. For example, dy of 15 calls
        // scrollCallback(true) once, and nothing more fires until some dy is below -10.
        if (dy > 10) {
            if (!mFlag) {
                scrollCallback(true);
                mFlag = true;
            }
        }

        else if (dy < -10) {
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
