/*
 * Shows the staff linked to one FilterItem as two swipeable tabs: providers and other staff.
 * startActivity puts the item on the intent under "filter_provider". onCreate reads it back, lets
 * saved state replace it, and fails if it is still null. setupTabPager then builds one
 * FragmentStaff per tab and attaches the adapter and tab strip. ProviderPagerAdapter serves a list
 * of TabInfo entries by position, and TabInfo pairs each fragment with its title.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityStaff extends BaseActivity {

    public static final String TAG = "ActivityProviderDetail";

    @InjectView(R.id.provider_tabs)
    TabLayout mTabLayout;

    @InjectView(R.id.provider_pager)
    ViewPager mPager;

    /**
     * Built in setupTabPager only while null, so an existing adapter keeps its original tabs.
     */
    private ProviderPagerAdapter mPagerAdapter;

    /**
     * The item whose staff is listed. It comes from the launching intent or, on recreation, from
     * saved state, and is expected to be non-null once onCreate has finished restoring.
     */
    private FilterItem mFilterItem;

    /**
     * The key "filter_provider" must match the one read in onCreate and restoreDataIfNecessary.
     * The caller's drawer position is also carried on the intent.
     */
    public static void startActivity(@NonNull BaseActivity context, @NonNull FilterItem item) {
        Intent intent = new Intent(context, ActivityStaff.class);
        intent.putExtra("filter_provider", item);
        BaseActivity.attachDrawerPositionToIntent(intent, context.getCurrentDrawerPosition());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent inIntent = getIntent();
        mFilterItem = inIntent.getParcelableExtra("filter_provider");

        // Saved state is applied after the intent extra, so on recreation the saved item takes
        // precedence.
        restoreDataIfNecessary(savedInstanceState);

        // Fails before any tabs are built, because both staff fragments are created from this
        // item.
        if (mFilterItem == null) {
            throw new IllegalStateException("You must pass in an item that implements FilterItem to use this class");
        }

        setupTabPager();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Enables the up arrow once creation is complete. Pressing it ends up in homeClicked,
        // which finishes the screen.
        showHomeAsUp();
    }

    // region lifecycle

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when set, under the same key that restoreDataIfNecessary reads.
        if (mFilterItem != null) {
            outState.putParcelable("filter_provider", mFilterItem);
        }
    }

    private void restoreDataIfNecessary(Bundle inState) {
        if (inState != null) {
            mFilterItem = inState.getParcelable("filter_provider");
        }
    }

    // endregion

    // region Tabs

    private void setupTabPager() {
        List<TabInfo> tabs = new ArrayList<>();

        // Both fragments get the same item. They differ only in label, boolean flag and empty-list
        // string.
        FragmentStaff staffFrag = FragmentStaff.newInstance("Provider", mFilterItem, false, R.string.staff_empty_providers);
        FragmentStaff otherFrag = FragmentStaff.newInstance("Other Staff", mFilterItem, true, R.string.staff_empty);

        TabInfo staff = new TabInfo(this, staffFrag, R.string.staff_title_providers);
        TabInfo other = new TabInfo(this, otherFrag, R.string.staff_title);

        tabs.add(staff);
        tabs.add(other);

        // If an adapter already exists, the tab list built above is discarded.
        if (mPagerAdapter == null) {
            mPagerAdapter = new ProviderPagerAdapter(getSupportFragmentManager(), tabs);
        }

        mPager.setAdapter(mPagerAdapter);
        // setupWithViewPager takes its tab titles from the adapter's getPageTitle, so the adapter
        // must be set on the pager first.
        mTabLayout.setupWithViewPager(mPager);
    }

    /**
     * Maps pager positions to TabInfo entries. A null list passed to the constructor becomes an
     * empty one, so getCount then returns 0.
     */
    static class ProviderPagerAdapter extends FragmentPagerAdapter {

        private List<TabInfo> tabs;

        public ProviderPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;

            if (this.tabs == null) {
                this.tabs = new ArrayList<>();
            }
        }

        @Override
        public Fragment getItem(int pos) {
            // Only setTabs can make the list null. In that case getCount reports 0 and this method
            // throws if it is called anyway.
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

        /**
         * Empties the list in place and optionally notifies the pager. A null or already-empty
         * list is left alone, and no notification is sent.
         */
        void clear(boolean notify) {
            if (tabs != null && tabs.size() > 0) {
                tabs.clear();

                if (notify) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The title is resolved from the string resource once, at construction, using the given
     * context.
     */
    static class TabInfo {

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

    // endregion

    @Override
    protected void setView() {
        setContentView(R.layout.activity_pager);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        // Up/home closes this screen and reports the click as handled.
        finish();
        return true;
    }

    @Override
    protected int setDrawerPosition() {
        return 9998;
    }
}
