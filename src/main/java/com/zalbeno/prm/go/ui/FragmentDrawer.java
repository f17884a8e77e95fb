package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeno.prm.go.BuildConfig;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.DrawerIdEvent;
import com.zalbeno.prm.go.bus.DrawerItemClickEvent;

import java.util.ArrayList;

/**
 * The side drawer of the activity layouts that have R.id.drawer_layout. A click posts a
 * DrawerItemClickEvent, which the foreground BaseActivity turns into navigation; the current item
 * follows the DrawerIdEvent the activity posts after each resume.
 */
public class FragmentDrawer extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "FragmentDrawer";

    private static final String EXTRA_CURRENT_ID = "current_id";

    private DrawerAdapter mAdapter;
    private int mCurrentId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mCurrentId = savedInstanceState.getInt(EXTRA_CURRENT_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drawer, container, false);
        ListView list = (ListView) v.findViewById(R.id.drawer_list);

        mAdapter = new DrawerAdapter(inflater.getContext(), buildItems());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return v;
    }

    /**
     * One item per destination BaseActivity handles; the debug tools only when the build shows
     * them.
     */
    private static ArrayList<DrawerItem> buildItems() {
        ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(9999, R.string.drawer_home));
        items.add(new DrawerItem(9998, R.string.drawer_physician));
        items.add(new DrawerItem(9995, R.string.drawer_practices));
        items.add(new DrawerItem(9994, R.string.drawer_territories));
        items.add(new DrawerItem(9989, R.string.drawer_feedback));
        if (BuildConfig.SHOW_REVOKE_TOKEN) {
            items.add(new DrawerItem(9299, R.string.drawer_revoke_token));
        }
        if (BuildConfig.SHOW_SET_NULL) {
            items.add(new DrawerItem(9199, R.string.drawer_api_test));
        }
        items.add(new DrawerItem(9990, R.string.drawer_logout));
        return items;
    }

    /**
     * Registered only while started, so the drawer of an activity further back does not take
     * another screen's position.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_CURRENT_ID, mCurrentId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrawerItem item = mAdapter.getItem(position);
        if (item != null) {
            BusProvider.post(new DrawerItemClickEvent(item, mCurrentId));
        }
    }

    public void onEventMainThread(DrawerIdEvent event) {
        if (event != null) {
            mCurrentId = event.getDrawerId();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A drawer destination; the id is the one BaseActivity switches on.
     */
    public static class DrawerItem {
        private final int id;
        @StringRes
        private final int titleId;

        public DrawerItem(int id, @StringRes int titleId) {
            this.id = id;
            this.titleId = titleId;
        }

        public int getId() {
            return id;
        }
    }

    private class DrawerAdapter extends ArrayAdapter<DrawerItem> {
        private final LayoutInflater mInflater;

        DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
            super(context, 0, items);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_drawer, parent, false);
            }

            DrawerItem item = getItem(position);
            boolean current = item.id == mCurrentId;
            TextView title = (TextView) convertView.findViewById(R.id.drawer_item_title);
            title.setText(item.titleId);
            title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            convertView.setActivated(current);
            return convertView;
        }
    }
}
