/*
 * Shows the detail screen for one Provider in four tabs: details, activities, scores and
 * territories. It fetches the full provider with a tagged ProviderFetchService and rebuilds the
 * pager when a ProvidersFetchEvent with the same tag arrives. While the pager scrolls, it moves
 * the floating action button vertically, and it saves that button's resting and current positions
 * so they can be restored after recreation. Events that add provider locations and that report
 * territory clicks are also handled here.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.ProviderFetchService;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.ProviderLocationsFetchEvent;
import com.zalbeno.prm.go.bus.api.ProvidersFetchEvent;
import com.zalbeno.prm.go.bus.clickevents.TerritoryClickEvent;
import com.zalbeno.prm.go.model.AlertsHost;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.ui.prmactivities.FragmentPrmActivities;
import com.zalbeno.prm.go.ui.score.FragmentProviderScoreList;

import java.util.ArrayList;

public class ActivityProviderDetail extends BasePrmDetailActivity implements IApiResult {
    public static final String TAG = "ActivityProviderDetail";

    /**
     * Starts the ActivityProviderDetail.
     * @param activity The activity being called from. Must be a BaseActivity.
     * @param provider The Provider.
     */
    public static void startActivity(@NonNull BaseActivity activity, @NonNull Provider provider) {
        Intent intent = createLaunchIntent(activity, provider);
        attachDrawerPositionToIntent(intent, activity.getCurrentDrawerPosition());
        activity.startActivity(intent);
    }

    /**
     * Creates an intent to launch this activity. It will have the given extras.
     * @param context The context to launch from.
     * @param provider The Provider.
     * @return The intent to launch this activity (with extras).
     */
    public static Intent createLaunchIntent(@NonNull Context context, @NonNull Provider provider) {

        Intent intent = new Intent(context, ActivityProviderDetail.class);
        intent.putExtra("prm_item", provider);
        return intent;
    }

    /**
     * Bundle keys: the first holds the button's resting Y and the second holds the Y it had when
     * state was saved.
     */
    private static final String EXTRA_FAB_Y = "fab_y";
    private static final String EXTRA_FAB_Y_OVERRIDE = "fab_y_override";
    /**
     * Resting Y of the button, recorded only once. A value of 0 means it has not been recorded
     * yet.
     */
    private float mFabStartY;
    /**
     * Y to restore after recreation. It is applied only when it is greater than 0.
     */
    private float mFabOverrideY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getDataFromBundle(Bundle savedInstanceState) {
        super.getDataFromBundle(savedInstanceState);
        // getFloat returns 0 when the key is absent, and setupPager treats 0 as not yet recorded.
        mFabStartY = savedInstanceState.getFloat(EXTRA_FAB_Y);
        if (savedInstanceState.containsKey(EXTRA_FAB_Y_OVERRIDE))
            mFabOverrideY = savedInstanceState.getFloat(EXTRA_FAB_Y_OVERRIDE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current FAB position so that we can re-apply it on rotation.
        outState.putFloat(EXTRA_FAB_Y_OVERRIDE, mFab.getY());
        // The resting Y is saved as well, so after rotation the scroll offsets start from the same
        // baseline instead of being measured again.
        outState.putFloat(EXTRA_FAB_Y, mFabStartY);
    }

    @Override
    protected void setupPager() {

        super.setupPager();

        // We only want to record the fab start Y the first time.
        if (mFabStartY == 0)
            mFabStartY = mFab.getY();

        // Re-apply a saved FAB position after a short delay.
        if (mFabOverrideY > 0)
            mFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFab.setY(mFabOverrideY);
                }
            }, 200); // HACK: small delay.

        // Adds the scroll listener that moves the button and clears the activities filter.
        setupPagerAnimation();
    }

    /**
     * Launches an API service to fetch the full provider detail.
     */
    @Override
    protected void fetchDetailDataFromServer() {

        // Requests the provider by the held item's id with all four additional-data flags set. The
        // request is tagged so that onEventMainThread(ProvidersFetchEvent) can match the reply.
        new ProviderFetchService.Builder()
                .fetchAdditionalData(true, true, true, true)
                .providerId(mPrmFilterable.getId())
                .callingTag(getCallingTag())
                .start(this);
    }

    @Override
    protected AlertsHost getAlertsHost() {
        return getProvider();
    }

    @Override
    protected PrmActivityHost getPrmActivityHost() {
        return getProvider();
    }

    /**
     * Throws ClassCastException if the held item is not a Provider.
     */
    private Provider getProvider() {
        return (Provider) mPrmFilterable;
    }

    private void setupPagerAnimation() {

        // Register for the Page Selected event.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The position is the page on the left of the scroll. Between pages 1 and 2, the
            // button drops by a third of the pixel offset, so 300 px scrolled moves it 100 px
            // below its resting Y. Integer division truncates, so 100 px scrolled gives 33.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Push the FAB down with the scroll offset past the second page; keep it in place on the first.
                if (position ==  1)
                    mFab.setY(mFabStartY + positionOffsetPixels / 3);

                // On page 0 the button returns to its resting Y. From page 2 onward, it keeps the
                // last Y it was given.
                if (position == 0)
                    mFab.setY(mFabStartY );
            }

            // Index 1 is the activities tab, the second tab added in
            // ProviderPagerAdapter.setupTabs.
            @Override
            public void onPageSelected(int position) {
                // If we ARE NOT showing the activities tab (which is index 1)...
                if (position != 1)
                    BusProvider.post(new FragmentPrmActivities.RemoveFilterEvent(true));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void setupName() {
        mTvName.setText(getProvider().getFormattedName());
    }

    @Override
    protected BasePrmDetailActivity.PrmDetailPagerAdapter getPagerAdapter() {
        return new ProviderPagerAdapter(getSupportFragmentManager(), this, getProvider());
    }

    @Override
    protected String getCallingTag() {
        // Recomputed on each call from the held item, which a fetch reply may have replaced.
        return mPrmFilterable.getApiTag(TAG);
    }

    /**
     * Does nothing while stopped, not even hiding progress. For a matching reply, the held item is
     * replaced by the event's provider even if that provider is null, and the pager is rebuilt in
     * either case. The null check below then decides whether to set the name.
     */
    public void onEventMainThread(ProvidersFetchEvent event) {
        if (!mIsStopped) {
            if (event != null) {
                // If it was OUR call...
                if (TextUtils.equals(event.getCallingTag(), getCallingTag())) {
                    mPrmFilterable = event.getProvider();
                    mDataFetched = true;
                    setupPager();

                    // Was no provider passed in at creation?
                    if (mPrmFilterable != null
                            && TextUtils.isEmpty(mTvName.getText().toString()))
                        setupName();
                }
            }
            showProgress(false);
        }
    }

    /**
     * Appends the fetched locations to the held provider when the reply carries this screen's tag.
     * Unlike the fetch handler, it also runs while the screen is stopped.
     */
    public void onEventMainThread(ProviderLocationsFetchEvent event) {

        if (event != null
                && TextUtils.equals(event.getCallingTag(), getCallingTag())
                && event.getProviders() != null) {

            getProvider().addLocationsToList(event.getProviders());
        }
    }

    /**
     * Opens the territory detail screen for a clicked territory, unless this screen is stopped.
     */
    public void onEventMainThread(TerritoryClickEvent event) {
        if (event != null)
            if (!mIsStopped && event.getTerritory() != null)
                ActivityTerritoryDetail.startActivity(this, event.getTerritory());
    }

    /**
     * Tabs are added in this order: details, activities, scores, territories. Index 1 is the one
     * onPageSelected checks.
     */
    class ProviderPagerAdapter extends PrmDetailPagerAdapter {

        private Provider provider;

        public ProviderPagerAdapter(FragmentManager fm, Context context, Provider provider) {
            super(fm, context);

            this.provider = provider;
            setupTabs();
        }

        @Override
        protected void setupTabs() {
            if (tabs == null)
                tabs = new ArrayList<>();

            TabInfo tab;

            tab = new TabInfo(context, FragmentProviderDetail.newInstance(provider), R.string.provider_tab_details);
            tabs.add(tab);

            tab = new TabInfo(context, FragmentPrmActivities.newInstance(provider), R.string.provider_tab_activities);
            tabs.add(tab);

            tab = new TabInfo(context, FragmentProviderScoreList.newInstance(provider), R.string.provider_score_tab_title);
            tabs.add(tab);

            tab = new TabInfo(context, FragmentTerritories.newInstance(provider, false, true, -1), R.string.provider_tab_territories);
            tabs.add(tab);

            // mTabLayout belongs to the outer activity, so it must already exist when this adapter
            // is built. Otherwise this line throws.
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        }
    }
}
