package com.zalbeno.prm.go.list;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Calls onLoadMore once per page when a list is scrolled to within VISIBLE_THRESHOLD items of its
 * end. Header and footer rows (such as the progress row) are not counted as items. The next call
 * waits until the item count has grown; a list that shrinks starts over.
 */
public abstract class EndlessListScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private int mPreviousTotal;
    private boolean mLoading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int itemCount = totalItemCount;
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            itemCount -= listView.getHeaderViewsCount() + listView.getFooterViewsCount();
        }

        if (itemCount < mPreviousTotal) {
            mPreviousTotal = itemCount;
            mLoading = itemCount == 0;
        }

        if (mLoading && itemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = itemCount;
        }

        if (!mLoading && itemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= itemCount) {
            mLoading = true;
            onLoadMore(itemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
    }

    public abstract void onLoadMore(int totalItemsCount);
}
