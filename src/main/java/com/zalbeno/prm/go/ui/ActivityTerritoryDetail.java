/*
 * Detail screen for one Territory, built on BasePrmDetailActivity. The fetch starts
 * TerritoryFetchService under a calling tag derived from the territory. TerritoriesFetchedEvent
 * handling checks that tag to mark data as fetched and always hides progress. The pager holds a
 * single providers tab with its tab strip hidden, alerts are switched off, and create-activity
 * events open the custom activity editor for this territory.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.TerritoryFetchService;
import com.zalbeno.prm.go.bus.CreateNewActivityEvent;
import com.zalbeno.prm.go.bus.api.TerritoriesFetchedEvent;
import com.zalbeno.prm.go.model.AlertsHost;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;

import java.util.ArrayList;

public class ActivityTerritoryDetail extends BasePrmDetailActivity implements IApiResult {

    public static final String TAG = "ActivityProviderDetail";

    /**
     * Passes the territory under "prm_item" along with the caller's drawer position.
     */
    public static void startActivity(@NonNull BaseActivity context, @NonNull Territory territory) {
        Intent intent = new Intent(context, ActivityTerritoryDetail.class);
        intent.putExtra("prm_item", territory);
        BaseActivity.attachDrawerPositionToIntent(intent, context.getCurrentDrawerPosition());
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setupPager runs on every start, not just once per creation.
        setupPager();
    }

    @Override
    protected void setupPager() {
        super.setupPager();

        // disable it
        mPager.setEnabled(false);
        // There is only one tab, so the strip is hidden and the pager disabled.
        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void fetchDetailDataFromServer() {
        showProgress(true);

        TerritoryFetchService.Builder builder = new TerritoryFetchService.Builder();
        // The calling tag lets the event handler ignore results fetched for other screens.
        builder.territoryId(mPrmFilterable.getId())
                .callingTag(getCallingTag())
                .start(this);
    }

    @Override
    protected AlertsHost getAlertsHost() {
        return null; // no alerts for territories
    }

    @Override
    protected PrmActivityHost getPrmActivityHost() {
        return getTerritory();
    }

    @Override
    protected void setupName() {
        mTvName.setText(getTerritory().getName());
    }

    @Override
    protected PrmDetailPagerAdapter getPagerAdapter() {
        return new TerritoryPagerAdapter(getSupportFragmentManager(), this, getTerritory());
    }

    @Override
    protected String getCallingTag() {
        return getTerritory().getApiTag(TAG);
    }

    private Territory getTerritory() {
        // mPrmFilterable must hold a Territory, otherwise the cast throws.
        return (Territory) mPrmFilterable;
    }

    public void onEventMainThread(TerritoriesFetchedEvent event) {
        // Progress is hidden for every event, even one meant for another caller. mDataFetched is
        // set only when this caller received at least one territory.
        if (event != null && event.isCaller(getCallingTag())) {
            if (event.getTerritories() != null && event.getTerritories().size() > 0) {
                mDataFetched = true;
            }
        }

        showProgress(false);
    }

    public void onEventMainThread(CreateNewActivityEvent event) {
        if (event != null) {
            // Builds an empty custom activity of the requested type, attached to this territory,
            // and opens the editor for a result.
            Intent intent = ActivityPrmCustomActivityViewer.getCreateLaunchIntent(this,
                    PrmActivityUtils.getEmptyCustomActivityByType(event.getActivityType()),
                    (PrmActivityHost) mPrmFilterable, -1);

            startActivityForResult(intent, 10);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_alerts);
        // findItem returns null when the menu has no alerts item, so the check avoids a crash.
        if (item != null) {
            item.setVisible(false);
        }

        return true;
    }

    /**
     * Single-tab adapter listing the providers of the given territory.
     */
    class TerritoryPagerAdapter extends PrmDetailPagerAdapter {
        private Territory territory;

        public TerritoryPagerAdapter(FragmentManager fm, Context context, Territory territory) {
            super(fm, context);
            this.territory = territory;
            // territory is assigned before setupTabs because the tab's fragment is built from it.
            setupTabs();
        }

        @Override
        protected void setupTabs() {
            if (tabs == null) {
                tabs = new ArrayList<>();
            }

            FragmentProviders frag = FragmentProviders.newInstance(territory, false);
            PrmDetailPagerAdapter.TabInfo tab = new TabInfo(context, frag, R.string.provider_tab_details);
            tabs.add(tab);
        }
    }
}
