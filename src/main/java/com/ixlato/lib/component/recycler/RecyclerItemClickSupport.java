package com.ixlato.lib.component.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item click and long-click listeners for a RecyclerView, which has none of its own. The support
 * is kept on the RecyclerView as a tag, so addTo returns the same instance for the same view.
 * Listeners are set on each row as it attaches, and only when a listener is registered, so rows
 * keep their own click handling otherwise.
 */
public class RecyclerItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = getPosition(v);
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(mRecyclerView, v, position, getItemId(v));
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final int position = getPosition(v);
            return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemLongClickListener.onItemLongClick(mRecyclerView, v, position, getItemId(v));
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (mOnItemClickListener != null) {
                view.setOnClickListener(mOnClickListener);
            }
            if (mOnItemLongClickListener != null) {
                view.setOnLongClickListener(mOnLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // Listeners stay on the row; they are set again when it next attaches.
        }
    };

    private RecyclerItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.dh_recyclerview_item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static RecyclerItemClickSupport addTo(RecyclerView view) {
        RecyclerItemClickSupport support = (RecyclerItemClickSupport) view.getTag(R.id.dh_recyclerview_item_click_support);
        if (support == null) {
            support = new RecyclerItemClickSupport(view);
        }
        return support;
    }

    public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        attachToShownRows();
        return this;
    }

    public RecyclerItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        attachToShownRows();
        return this;
    }

    /**
     * Rows attached before a listener was set get it now, as later rows do when they attach.
     */
    private void attachToShownRows() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mAttachListener.onChildViewAttachedToWindow(mRecyclerView.getChildAt(i));
        }
    }

    private int getPosition(View v) {
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
        return holder == null ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
    }

    private long getItemId(View v) {
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
        return holder == null ? RecyclerView.NO_ID : holder.getItemId();
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }
}
