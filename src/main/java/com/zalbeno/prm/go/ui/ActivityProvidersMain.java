/*
 * Hosts the provider list screen and defines the list and pager pieces that such screens use. The
 * activity adds a FragmentProvidersFilter with a provider filter, or reattaches that fragment
 * after recreation, and opens ActivityProviderDetail when a provider is clicked while the screen
 * is not paused. ProvidersListItem wraps either a filterable item or a header title and can be
 * written to a Parcel. HeaderAdapter turns a list of such items into header, normal and loading
 * rows, and leaves the normal rows to subclasses. ProviderPagerAdapter pages between an
 * all-providers tab and a location tab.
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
import com.zalbeno.prm.go.bus.clickevents.ProviderClickEvent;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.filter.PrmProviderFilter;
import com.zalbeno.prm.go.utils.BaseFilterableAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityProvidersMain extends com.zalbeno.prm.go.ui.BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation, the fragment is found by its tag and reattached rather than added a
        // second time.
        Fragment frag = findFragmentByTag("FragmentProvidersFilter");
        if (frag == null) {
            addFragment(FragmentProvidersFilter.newInstance(PrmProviderFilter.newInstance()),
                    "FragmentProvidersFilter",
                    false);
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
        // A fixed drawer id, rather than one read from the intent as ActivityPractices does.
        return 9998;
    }

    public void onEventMainThread(ProviderClickEvent event) {
        // Clicks that arrive while paused are dropped, as are events that carry no provider.
        if (!mPaused)
            if (event != null && event.getProvider() != null)
                ActivityProviderDetail.startActivity(this, event.getProvider());
    }

    /**
     * A row is either a normal item, with item set and type TYPE_NORMAL, or a header, with title
     * set and type TYPE_HEADER. The other field stays null. No constructor sets TYPE_LOADING, so
     * that type can only come from assigning the field directly.
     */
    public static class ProvidersListItem implements Parcelable {

        /**
         * Rebuilds items through the private Parcel constructor.
         */
        public static final Creator<ProvidersListItem> CREATOR = new Creator<ProvidersListItem>() {
            public ProvidersListItem createFromParcel(Parcel source) {
                return new ProvidersListItem(source);
            }

            public ProvidersListItem[] newArray(int size) {
                return new ProvidersListItem[size];
            }
        };

        String title;
        PrmFilterable item;
        int type;

        ProvidersListItem(PrmFilterable item) {
            this.item = item;
            type = HeaderAdapter.TYPE_NORMAL;
        }

        ProvidersListItem(String title) {
            this.title = title;
            type = HeaderAdapter.TYPE_HEADER;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here (title, item, type) must match the read order in the Parcel
            // constructor.
            dest.writeString(title);
            dest.writeParcelable(this.item, flags);
            dest.writeInt(this.type);
        }

        private ProvidersListItem(Parcel in) {
            this.title = in.readString();
            // The item is read back using the class loader of PrmFilterable.
            this.item = in.readParcelable(PrmFilterable.class.getClassLoader());
            this.type = in.readInt();
        }
    }

    /**
     * Adapter for rows of three view types. Headers and loading rows are drawn here, and
     * subclasses supply only getNormalView.
     */
    public static abstract class HeaderAdapter extends BaseFilterableAdapter<ProvidersListItem> {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_LOADING = 2;

        public static final int TYPE_COUNT = 3;

        public HeaderAdapter(Context context) {
            super(context);
            // Starts with an empty list so that clear and getItemViewType work before any data
            // arrives.
            items = new ArrayList<>();
        }

        @Override
        public boolean isEnabled(int position) {
            // Only normal rows can be clicked. Header and loading rows are disabled.
            return getItemViewType(position) == TYPE_NORMAL;
        }

        /**
         * With notify set to false, the list is not redrawn until notifyDataSetChanged is called.
         */
        public void clear(boolean notify) {
            if (items != null) {
                items.clear();
                if (notify)
                    notifyDataSetChanged();
            }
        }

        @Override
        public int getViewTypeCount() {
            // The count must cover every value that getItemViewType returns, which here is 0 to 2.
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // A null item reports 0, the header type. For example, a header row returns 0 and a
            // provider row returns 1.
            return items == null || items.get(position) == null ? 0 : items.get(position).type;
        }

        /**
         * Returns the header, normal or loading view depending on the item's type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // An unknown type matches no case, so the recycled view is returned unchanged.
            View v = convertView;
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_HEADER:
                    v = getHeaderView(position, convertView, viewGroup);
                    break;
                case TYPE_NORMAL:
                    v = getNormalView(position, convertView, viewGroup);
                    break;
                case TYPE_LOADING:
                    v = getLoadingView(position, convertView, viewGroup);
                    break;
            }
            return v;
        }

        protected View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolderHeader holder;
            // A recycled view already holds its holder in its tag. Separate view types keep header
            // views from being handed to other kinds of rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_header, viewGroup, false);
                holder = new ViewHolderHeader(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderHeader) convertView.getTag();

            ProvidersListItem item = (ProvidersListItem) items.get(position);

            holder.tvHeader.setText(item.title);

            return convertView;
        }

        protected View getLoadingView(int position, View convertView, ViewGroup viewGroup) {
            // A progress row has no data to bind, so a recycled view is returned as it is.
            return convertView == null
                    ? mInflater.inflate(R.layout.item_progress, viewGroup, false)
                    : convertView;
        }

        protected abstract View getNormalView(int position, View convertView, ViewGroup viewGroup);

        /**
         * Holder for a header row. The view injector fills its fields from item_header_tv and
         * item_header_divider.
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

    /**
     * A PagerAdapter showing the providers list tab and the location tab.
     */
    static class ProviderPagerAdapter extends FragmentPagerAdapter {

        private List<TabInfo> tabs;
        private Context context;

        /**
         * Creates the adapter and sets up its tabs.
         *
         * @param fm      The {@link FragmentManager} that will interact with this {@link android.support.v4.app.FragmentPagerAdapter FragmentPagerAdapter}
         * @param context The context for this adapter.
         */
        public ProviderPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;
            // The tabs are built in the constructor, so getCount returns 2 right after creation.
            setupTabs();
        }

        @Override
        public Fragment getItem(int pos) {
            // This can be reached only after setTabs(null), because the constructor always creates
            // the list.
            if (tabs == null)
                throw new IllegalStateException("You must set the tabs for this PagerAdapter.");

            // A position outside 0 to size-1 throws IndexOutOfBoundsException from the list.
            TabInfo tab = tabs.get(pos);

            return tab.getFragment();
        }

        @Override
        public int getCount() {
            // Returns 0 when there are no tabs, for example after setTabs(null).
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            if (tabs == null)
                return "";

            TabInfo tab = tabs.get(pos);

            return tab.getTitle();
        }

        public List<TabInfo> getTabs() {
            return tabs;
        }

        /**
         * Replaces the list without telling the pager. The caller must call notifyDataSetChanged
         * for the pager to pick up the change.
         */
        public void setTabs(List<TabInfo> tabs) {
            this.tabs = tabs;
        }

        private void setupTabs() {

            if (tabs == null)
                tabs = new ArrayList<>();

            TabInfo tab;

            // Here FragmentProvidersFilter is created with no filter, unlike the call in onCreate.
            tab = new TabInfo(context, FragmentProvidersFilter.newInstance(), R.string.provider_tab_all);
            tabs.add(tab);

            tab = new TabInfo(context, FragmentProviderLocation.newInstance(), R.string.provider_tab_location);
            tabs.add(tab);
        }

        /**
         * Pairs a fragment with its title. The title is resolved once from the string resource
         * when the tab is created.
         */
        public class TabInfo {

            private Fragment fragment;
            private String title;

            public TabInfo(Context context, Fragment fragment, int titleId) {
                this.fragment = fragment;
                this.title = context.getString(titleId);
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
}
