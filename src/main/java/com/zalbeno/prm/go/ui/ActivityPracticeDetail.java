/*
 * Shows the detail screen for one Practice by filling in the practice-specific parts of the
 * detail-activity base class. getPractice casts the base class's mPrmFilterable to Practice, so
 * that field must hold a Practice on this screen. fetchDetailDataFromServer starts a
 * PracticeFetchService tagged with getCallingTag. When a PracticesFetchedEvent arrives with the
 * same tag, the held practice is replaced, the data is marked as fetched and the pager is rebuilt.
 * The pager has a details tab and an activities tab, and selecting any page other than activities
 * posts an event that clears the activities filter.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.PracticeFetchService;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.PracticesFetchedEvent;
import com.zalbeno.prm.go.model.AlertsHost;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.ui.prmactivities.FragmentPrmActivities;

import java.util.ArrayList;

public class ActivityPracticeDetail extends BasePrmDetailActivity implements IApiResult {
    public static final String TAG = "ActivityPracticeDetail";

    /**
     * Starts the ActivityPracticeDetail.
     * @param activity The activity being called from.
     * @param practice The Practice.
     */
    public static void startActivity(@NonNull BaseActivity activity, @NonNull Practice practice) {
        // The intent from createLaunchIntent carries only the practice, so the caller's current
        // drawer position is added to it here before starting.
        Intent intent = createLaunchIntent(activity, practice);
        attachDrawerPositionToIntent(intent, activity.getCurrentDrawerPosition());
        activity.startActivity(intent);
    }

    /**
     * Creates an intent to launch this activity. It will have the given extras.
     * @param activity The activity being called from.
     * @param practice The Practice.
     * @return The intent to launch this activity (with extras).
     */
    public static Intent createLaunchIntent(@NonNull Context activity, @NonNull Practice practice) {

        Intent intent = new Intent(activity, ActivityPracticeDetail.class);
        // This is the same "prm_item" key that ActivityProviderDetail uses, so both detail screens
        // pass their item the same way.
        intent.putExtra("prm_item", practice);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void fetchDetailDataFromServer() {
        // Requests the practice by the id of the currently held item, asks for additional data,
        // and tags the request with getCallingTag so onEventMainThread can pick out the reply to
        // this call.
        new PracticeFetchService.Builder()
                .practiceId(mPrmFilterable.getId())
                .fetchAdditionalData(true)
                .callingTag(getCallingTag())
                .start(this);
    }

    @Override
    protected AlertsHost getAlertsHost() {
        // The Practice itself is the alerts host, just as it is the activity host in
        // getPrmActivityHost.
        return getPractice();
    }

    @Override
    protected PrmActivityHost getPrmActivityHost() {
        return getPractice();
    }

    @Override
    protected void setupName() {
        mTvName.setText(getPractice().getName());
    }

    @Override
    protected BasePrmDetailActivity.PrmDetailPagerAdapter getPagerAdapter() {
        return new PracticePagerAdapter(getSupportFragmentManager(), this, getPractice());
    }

    /**
     * Throws ClassCastException if the held item is not a Practice.
     */
    private Practice getPractice() {
        return (Practice) mPrmFilterable;
    }

    @Override
    protected String getCallingTag() {
        // The tag is recomputed on each call from whatever practice is held at that moment, which
        // may be the fetched one that replaced the launch item.
        return getPractice().getApiTag(TAG);
    }

    /**
     * Handles fetch replies on the main thread. Events that carry another calling tag are ignored,
     * but the progress indicator is hidden for every event, even a null one. A matching reply with
     * no practice keeps the current item and leaves the pager as it is.
     */
    public void onEventMainThread(PracticesFetchedEvent event) {
        if (event != null) {
            // If it was OUR call...
            if (TextUtils.equals(event.getCallingTag(), getCallingTag())) {
                if (event.getPractice() != null) {
                    // The held item is replaced before setupPager so that the new adapter builds
                    // its tabs from the fetched practice.
                    mPrmFilterable = event.getPractice();
                    mDataFetched = true;
                    setupPager();
                }

                // Was no name shown yet?
                if (mPrmFilterable != null
                        && TextUtils.isEmpty(mTvName.getText())) {
                    // The name is set only when the label is still empty, so a name shown at
                    // creation is not overwritten.
                    setupName();
                }
            }
        }
        showProgress(false);
    }

    @Override
    protected void setupPager() {
        super.setupPager();

        // Register for the Page Selected event.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Index 1 is the activities tab, the second tab added in
            // PracticePagerAdapter.setupTabs.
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

    /**
     * Pager adapter with the details tab at index 0 and the activities tab at index 1, both built
     * for the given practice.
     */
    class PracticePagerAdapter extends PrmDetailPagerAdapter {

        private Practice practice;

        public PracticePagerAdapter(FragmentManager fm, Context context, Practice practice) {
            super(fm, context);

            this.practice = practice;
            // setupTabs runs after the practice field is set because both tab fragments are
            // created from it.
            setupTabs();
        }

        @Override
        protected void setupTabs() {
            if (tabs == null)
                tabs = new ArrayList<>();

            TabInfo tab = new TabInfo(context, FragmentPracticeDetail.newInstance(practice), R.string.provider_tab_details);
            tabs.add(tab);

            tab = new TabInfo(context, FragmentPrmActivities.newInstance(practice), R.string.provider_tab_activities);
            tabs.add(tab);
        }
    }
}
