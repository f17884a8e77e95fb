/*
 * Shows a loading indicator under a ListView by attaching one lazily created ProgressListRow as
 * the list's footer and detaching it again, using the ListView passed in at construction.
 */
package com.zalbeno.prm.go.list;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zalbeno.prm.go.utils.BaseFilterableAdapter;
import com.zalbeno.prm.go.widget.ProgressListRow;

public abstract class BaseFilterScrollAdapter<T> extends BaseFilterableAdapter<T> {

    private ProgressListRow mProgressRow;
    private ListView mListView;

    public BaseFilterScrollAdapter(Context context, ListView listView) {
        super(context);
        mListView = listView;
    }

    public void addProgressRow() {
        if (mProgressRow == null) {
            mProgressRow = new ProgressListRow(mContext);
        }

        // Added only when the list has no footer at all, so repeated calls never stack rows; it is
        // added with no data and as not selectable.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mProgressRow, null, false);
        }
    }

    public void removeProgressView() {
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mProgressRow);
        }
    }

    public boolean isProgressShowing() {
        // True only once the row exists and the list has any footer.
        return mProgressRow != null && mListView.getFooterViewsCount() > 0;
    }

    public View getProgressRow() {
        return mProgressRow;
    }
}
