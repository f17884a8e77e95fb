package com.zalbeno.prm.go.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once per page when a linear RecyclerView is scrolled to within
 * VISIBLE_THRESHOLD items of its end. The next call waits until the item count has grown; a list
 * that shrinks (cleared or filtered) starts over at page 1.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager mLinearLayoutManager;
    private int mPreviousTotal;
    private boolean mLoading;
    private int mCurrentPage;

    public EndlessRecyclerScrollListener() {
        invalidateScrollListener();
    }

    public EndlessRecyclerScrollListener(LinearLayoutManager linearLayoutManager) {
        this();
        mLinearLayoutManager = linearLayoutManager;
    }

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * Back to page 1, waiting for the first page of items.
     */
    public void invalidateScrollListener() {
        mPreviousTotal = 0;
        mLoading = true;
        mCurrentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        checkForMore(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Subclasses that override onScrolled without calling it still page from here.
        checkForMore(recyclerView);
    }

    private void checkForMore(RecyclerView recyclerView) {
        LinearLayoutManager manager = mLinearLayoutManager;
        if (manager == null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        if (manager == null) {
            return;
        }

        final int totalItemCount = manager.getItemCount();
        final int visibleItemCount = manager.getChildCount();
        final int firstVisibleItem = manager.findFirstVisibleItemPosition();

        if (totalItemCount < mPreviousTotal) {
            mPreviousTotal = totalItemCount;
            mCurrentPage = 1;
            mLoading = totalItemCount == 0;
        }

        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        if (!mLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            mCurrentPage++;
            onLoadMore(mCurrentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
