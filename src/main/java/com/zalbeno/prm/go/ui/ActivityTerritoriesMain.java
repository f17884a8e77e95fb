/*
 * Territory list screen. On first creation it adds a FragmentProvidersFilter, built with a
 * territory filter, under a fixed tag. On recreation it reattaches the fragment already held under
 * that tag. Territory click events open ActivityTerritoryDetail unless the activity is paused. The
 * file also holds shared list support: a parcelable row that is either a header title or a
 * filterable entry, a two-tab pager adapter, and an abstract adapter whose per-row type chooses
 * which view builder runs.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.clickevents.TerritoryClickEvent;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.filter.PrmTerritoryFilter;
import com.zalbeno.prm.go.utils.BaseFilterableAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityTerritoriesMain extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looking the fragment up by tag first stops a second copy being added when the fragment
        // manager has already restored it after recreation.
        Fragment frag = findFragmentByTag("FragmentProvidersFilter");
        if (frag == null) {
            FragmentProvidersFilter newFrag =
                    FragmentProvidersFilter.newInstance(PrmTerritoryFilter.newInstance());
            addFragment(newFrag, "FragmentProvidersFilter", false);
        } else {
            attemptToAttachFragment(frag);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_issues);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        return false;
    }

    @Override
    protected int setDrawerPosition() {
        return 9994;
    }

    public void onEventMainThread(TerritoryClickEvent event) {
        // Events that arrive while paused are dropped, and so are events without a territory.
        if (!mPaused) {
            if (event == null || event.getTerritory() == null) {
                return;
            }

            ActivityTerritoryDetail.startActivity(this, event.getTerritory());
        }
    }

    /**
     * One list row, either a header holding a title or a normal row wrapping a PrmFilterable. Its
     * type is what HeaderAdapter.getItemViewType reports.
     */
    public static class ProvidersListItem implements Parcelable {
        String title;
        PrmFilterable item;
        int type;

        ProvidersListItem(PrmFilterable prov) {
            item = prov;
            type = HeaderAdapter.TYPE_NORMAL;
        }

        ProvidersListItem(String head) {
            title = head;
            type = HeaderAdapter.TYPE_HEADER;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order title, item, type, which the Parcel constructor reads back.
            // Changing one side alone misaligns restored rows.
            dest.writeString(this.title);
            dest.writeParcelable(this.item, flags);
            dest.writeInt(this.type);
        }

        private ProvidersListItem(Parcel in) {
            this.title = in.readString();
            // PrmFilterable's class loader is passed so the nested parcelable can be rebuilt.
            this.item = in.readParcelable(PrmFilterable.class.getClassLoader());
            this.type = in.readInt();
        }

        public static final Parcelable.Creator<ProvidersListItem> CREATOR =
                new Parcelable.Creator<ProvidersListItem>() {
                    public ProvidersListItem createFromParcel(Parcel source) {
                        return new ProvidersListItem(source);
                    }

                    public ProvidersListItem[] newArray(int size) {
                        return new ProvidersListItem[size];
                    }
                };
    }

    /**
     * Builds its own tabs at construction: all providers and by location. It keeps the Context so
     * tab titles can be resolved from string resources.
     */
    static class ProviderPagerAdapter extends FragmentPagerAdapter {

        private List<TabInfo> tabs;

        private Context context;

        public ProviderPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // context is assigned before setupTabs because each TabInfo resolves its title through
            // it.
            this.context = context;

            setupTabs();
        }

        @Override
        public Fragment getItem(int pos) {
            if (this.tabs == null) {
                throw new IllegalStateException("You must set the tabs for this PagerAdapter.");
            }

            TabInfo tab = tabs.get(pos);

            return tab.getFragment();
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            if (this.tabs == null) {
                return "";
            }

            TabInfo tab = tabs.get(pos);

            return tab.getTitle();
        }

        public List<TabInfo> getTabs() {
            return this.tabs;
        }

        public void setTabs(List<TabInfo> tabs) {
            this.tabs = tabs;
        }

        private void setupTabs() {
            // Called only from the constructor, so the list ends up with exactly the two tabs
            // added below.
            if (tabs == null) {
                tabs = new ArrayList<>();
            }

            FragmentProvidersFilter filterFrag = FragmentProvidersFilter.newInstance();
            TabInfo tab = new TabInfo(context, filterFrag, R.string.provider_tab_all);
            tabs.add(tab);

            FragmentProviderLocation locFrag = FragmentProviderLocation.newInstance();
            TabInfo tab1 = new TabInfo(context, locFrag, R.string.provider_tab_location);
            tabs.add(tab1);
        }

        /**
         * Non-static holder pairing a tab fragment with a title resolved once from a string
         * resource.
         */
        public class TabInfo {
            private Fragment fragment;
            private String title;

            public TabInfo(Context context, Fragment fragment, int titleId) {
                this.fragment = fragment;
                title = context.getString(titleId);
            }

            public Fragment getFragment() {
                return fragment;
            }

            public void setFragment(Fragment fragment) {
                this.fragment = fragment;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    /**
     * List adapter for rows that mix headers, normal entries and a loading row. Subclasses supply
     * only getNormalView, while header and loading rows are built here.
     */
    public static abstract class HeaderAdapter extends BaseFilterableAdapter<ProvidersListItem> {

        /**
         * These values double as ListView view types, which must lie in 0 to getViewTypeCount()
         * minus 1. TYPE_COUNT therefore has to stay above the largest type.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_LOADING = 2;
        public static final int TYPE_COUNT = 3;

        public HeaderAdapter(Context context) {
            super(context);
            // items starts as an empty list when the adapter is constructed.
            items = new ArrayList<>();
        }

        @Override
        public boolean isEnabled(int position) {
            // Only normal rows respond to clicks. Header and loading rows are disabled.
            return getItemViewType(position) == TYPE_NORMAL;
        }

        public void clear(boolean notify) {
            // Does nothing when items is null. The notify flag lets callers refill the list before
            // the redraw.
            if (this.items != null) {
                items.clear();

                if (notify) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // A null list or a null entry is reported as a header.
            return items != null && items.get(position) != null
                    ? items.get(position).type
                    : TYPE_HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // A type outside the three cases falls through the switch, so convertView is returned
            // unchanged, even if it is null.
            switch (type) {
                case TYPE_HEADER:
                    convertView = getHeaderView(position, convertView, parent);
                    break;
                case TYPE_NORMAL:
                    convertView = getNormalView(position, convertView, parent);
                    break;
                case TYPE_LOADING:
                    convertView = getLoadingView(position, convertView, parent);
                    break;
            }

            return convertView;
        }

        protected View getHeaderView(int position, View convertView, ViewGroup parent) {
            ViewHolderHeader h;

            // A new header view gets its holder stored in the tag. Recycled views reuse that
            // holder, which relies on ListView only handing back views of the same type.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_header, parent, false);

                h = new ViewHolderHeader(convertView);
                convertView.setTag(h);
            } else {
                h = (ViewHolderHeader) convertView.getTag();
            }

            ProvidersListItem item = items.get(position);
            // Header rows show only the title, so the wrapped item is ignored here.
            h.tvHeader.setText(item.title);

            return convertView;
        }

        protected View getLoadingView(int position, View convertView, ViewGroup parent) {
            // The loading row carries no data, so a recycled view is returned as it is.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_progress, parent, false);
            }

            return convertView;
        }

        protected abstract View getNormalView(int position, View convertView, ViewGroup parent);

        /**
         * Holds the header row's text view and divider, bound by ButterKnife in the constructor.
         */
        class ViewHolderHeader {
            @InjectView(R.id.item_header_tv)
            TextView tvHeader;

            @InjectView(R.id.item_header_divider)
            View divider;

            ViewHolderHeader(View v) {
                ButterKnife.inject(this, v);
            }
        }
    }
}
