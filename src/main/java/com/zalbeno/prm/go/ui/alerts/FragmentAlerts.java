/*
 * Shows the alerts of one alerts host as a sectioned list. The host and an optional cached
 * response arrive through arguments or saved state. onResume registers on the bus and either
 * builds rows from the cached response or starts PrmAlertsFetchService, which answers with an
 * AlertsApiResponse event or an ApiFailureEvent. FilterIssuesTask turns a response into header and
 * alert rows and posts each one to AlertsAdapter on the main thread. The adapter binds them with
 * dates from AlertsDateHandler. When an opened alert comes back changed, the list is refetched and
 * ActivityAlerts hears about it through AlertsAlteredEvent.
 */
package com.zalbeno.prm.go.ui.alerts;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.ixlato.lib.component.SimpleBackgroundTask;
import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.gson.AlertsApiResponse;
import com.zalbeno.prm.go.api.service.PrmAlertsFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.model.AlertsHost;
import com.zalbeno.prm.go.model.IAlert;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.model.activities.custom.PrmActivity;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.BaseFragment;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;
import com.zalbeno.prm.go.ui.interfaces.EmptyView;
import com.zalbeno.prm.go.utils.DateUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * Implementing OnItemClickListener lets setupRecyclerView register this fragment with
 * RecyclerItemClickSupport, so row clicks reach onItemClick.
 */
public class FragmentAlerts extends BaseFragment implements EmptyView, IApiResult, RecyclerItemClickSupport.OnItemClickListener {
    /**
     * This fragment is used to display all Alerts that are tied to a given Prm object.
     * <p/>
     * This Fragment uses the --> {@link com.zalbeno.prm.go.api.service.PrmAlertsFetchService} We have to pass in a {@link AlertsHost}
     * object and a {@link AlertsApiResponse}
     * <p/>
     * This Fragment is used in the --> {@link ActivityAlerts}
     */
    @InjectView(R.id.alerts_list)
    RecyclerView mAlertsList;
    @InjectView(R.id.empty_view_icon)
    ImageView mAlertsEmptyImg;
    @InjectView(R.id.alerts_empty_container)
    LinearLayout mAlertsEmptyContainer;

    public static final String TAG = "FragmentAlerts";
    private static final String EXTRA_ALERTS_ALTERED = "alerts_altered";

    /**
     * Cached response. When it is non-null, fetchAlerts(false) builds the list from it instead of
     * calling the api.
     */
    private AlertsApiResponse mApiResponse;
    /**
     * Host whose alerts url drives the fetch; onCreate refuses to continue without one.
     */
    private AlertsHost mPrmObj;

    private AlertsAdapter mAdapter;

    private static String sHighPriority;

    /**
     * Set once an opened alert returns a change result code. It survives recreation through saved
     * state and decides whether onPause and the success handler report a change.
     */
    private boolean mAlertsAltered;

    public FragmentAlerts() {

    }

    /**
     * The 'alerts' and 'alerts_host' keys must match those read in getDataFromBundle.
     */
    public static FragmentAlerts newInstance(AlertsHost object, AlertsApiResponse alerts) {
        FragmentAlerts fragment = new FragmentAlerts();
        Bundle args = new Bundle();

        args.putParcelable("alerts", alerts);
        args.putParcelable("alerts_host", object);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Takes the bundle as is; ActivityAlerts passes its intent extras here. The host check in
     * onCreate is what catches a bundle without a usable host.
     */
    public static FragmentAlerts newInstance(Bundle args) {
        FragmentAlerts fragment = new FragmentAlerts();
        fragment.setArguments(args); // TODO - Need to make sure values in args aren't null.

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(TAG);

        Bundle args = getArguments();

        // Saved state is used when present because it holds the response, host and altered flag as
        // they were when the fragment was last saved.
        if (savedInstanceState == null) {
            getDataFromBundle(args);
        } else { // We are creating the fragment after something happened to the activity
            getDataFromBundle(savedInstanceState);
        }

        // An empty alerts url counts the same as a missing host, because the fetch service is
        // built from this host.
        if (mPrmObj == null || TextUtils.isEmpty(mPrmObj.getAlertsUrl(null, mActivity))) {
            throw new IllegalStateException("You must pass in a PrmFilter object that implements getAlertsUrl()");
        }
    }

    /**
     * A null bundle leaves all three fields unchanged. A missing key gives null for the
     * parcelables and false for the flag.
     */
    private void getDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            mApiResponse = bundle.getParcelable("alerts");
            mPrmObj = bundle.getParcelable("alerts_host");
            mAlertsAltered = bundle.getBoolean(EXTRA_ALERTS_ALTERED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alerts, container, false);
        ButterKnife.inject(this, v);

        // Must follow ButterKnife.inject, since both calls use injected views.
        setupRecyclerView();
        setEmptyViewInformation();

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sHighPriority = getString(R.string.issue_priority_high);
    }

    private void setupRecyclerView() {
        mAlertsList.setHasFixedSize(true);
        mAlertsList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

        RecyclerItemClickSupport support = RecyclerItemClickSupport.addTo(mAlertsList);
        support.setOnItemClickListener(this);

        // When the view is rebuilt on the same fragment instance, the existing adapter and its
        // rows are reused rather than recreated.
        if (mAdapter == null) {
            mAdapter = new AlertsAdapter(mActivity);
        }

        mAlertsList.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before fetchAlerts so the success or failure event of the fetch
        // started here can reach this fragment; onPause unregisters.
        BusProvider.register(this);

        // With a cached response this rebuilds rows only into an empty adapter, so returning to
        // the screen does not duplicate them.
        fetchAlerts(false);
        mPrmObj.sendAnalyticsAlertsScreenView(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);
        Utils.cancelApi(TAG);

        // Sets only the result code, with no data attached, separately from the result the
        // activity builds from AlertsAlteredEvent.
        if (mAlertsAltered) {
            mActivity.setResult(ActivityAlerts.RESULT_CODE_ALERTS_ALTERED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("alerts", mApiResponse);
        outState.putParcelable("alerts_host", mPrmObj);
        outState.putBoolean(EXTRA_ALERTS_ALTERED, mAlertsAltered);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the viewer started in onItemClick with request code 11 are handled.
        // The three listed result codes are the ones treated as changing an alert; any other code
        // leaves the list alone.
        if (requestCode == 11) {

            switch (resultCode) {
                case 1518:
                case 1519:
                case 1817:
                    mAlertsAltered = true;

                    // Posting null alerts first tells ActivityAlerts that a change happened before
                    // the new list exists. The success handler posts again with the fresh
                    // response.
                    BusProvider.post(new ActivityAlerts.AlertsAlteredEvent(null, mAlertsAltered));
                    fetchAlerts(true); // Get the new list from api
                    break;
            }
        }
    }

    private void fetchAlerts(boolean forceFetch) {
        // forceFetch bypasses the cache. Without a network connection nothing is fetched and no
        // progress is shown, so the current rows stay as they are.
        if (mApiResponse != null && !forceFetch) { // No need to fetch the list - we already have it
            populateListFromApiResponse(mApiResponse);
        } else { // Need to fetch the list
            if (Utils.checkNetworkConnection(mActivity)) {
                new PrmAlertsFetchService.Builder()
                        .filter(mPrmObj)
                        .callingTag(TAG)
                        .start(mActivity);
                showProgress(true);
            }
        }
    }

    @Override
    public void onEventMainThread(final ApiFailureEvent event) {
        // This fires when the api fetch fails
        if (event.isCaller(TAG)) {
            Utils.showGenericApiError(this);
            showProgress(false);
        }
    }

    /**
     * Has no caller check, so any AlertsApiResponse posted on the bus while this fragment is
     * registered replaces the list.
     */
    public void onEventMainThread(AlertsApiResponse apiResponse) {
        // This fires when the api fetch is successful
        if (apiResponse != null) {

            mApiResponse = apiResponse;

            // Always clear cache when new data is set
            mAdapter.clear(true);
            // Dates are cached by alert id. Clearing them together with the rows keeps a changed
            // alert from showing its old parsed date.
            mAdapter.clearDateCache();

            // If an issue was updated, inform the Activity that the issues have been altered
            if (mAlertsAltered) {
                BusProvider.post(new ActivityAlerts.AlertsAlteredEvent(mApiResponse, mAlertsAltered));
            }

            // The adapter was just cleared, so the empty-adapter check in
            // populateListFromApiResponse passes and the rows are rebuilt.
            populateListFromApiResponse(apiResponse);
        }

        // Also runs for a null response, so the progress shown by fetchAlerts is hidden.
        showProgress(false);
    }

    private void populateListFromApiResponse(AlertsApiResponse apiResponse) {
        // Rows are built only into an empty adapter; building into a non-empty one would append
        // duplicates. The progress shown here is hidden in FilterIssuesTask.onSuccess.
        if (apiResponse != null && mAdapter.getItemCount() <= 0) { // Adapter is empty - populate with api response

            showProgress(true);
            new FilterIssuesTask().execute(apiResponse);
        }
    }

    @Override
    public void invalidateEmptyView() {
        // Exactly one of the list and the empty container ends up visible. An adapter holding only
        // header rows still counts as non-empty.
        boolean adapterIsEmpty = mAdapter.getItemCount() == 0;

        mAlertsList.setVisibility(adapterIsEmpty ? View.GONE : View.VISIBLE);
        mAlertsEmptyContainer.setVisibility(adapterIsEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyViewInformation() {
        mAlertsEmptyImg.setImageResource(R.drawable.ic_empty_bell);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {

        AlertsItem item = mAdapter.getItem(position);

        // Header rows and alerts that are not IPrmCustomActivity ignore clicks. The cast below
        // requires the host to also be a PrmActivityHost, or it throws ClassCastException.
        if (item.type == AlertsAdapter.TYPE_NORMAL && item.alert instanceof IPrmCustomActivity) {

            IPrmCustomActivity activity = (IPrmCustomActivity) item.alert;
            Intent intent = ActivityPrmCustomActivityViewer.getViewingLaunchIntent(mActivity, activity, (PrmActivityHost) mPrmObj, -1);
            BaseActivity.attachDrawerPositionToIntent(intent, getCurrentDrawerPosition());
            // Started from the fragment rather than the activity, so the result returns to this
            // onActivityResult with request code 11.
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Builds the sectioned rows in the order flagged issues, escalated issues, then overdue tasks,
     * each section under its own header. An issue that is both flagged and escalated appears only
     * among the flagged ones, and an issue that is neither is left out. Example: issues A
     * (flagged), B (escalated), C (neither) and two overdue tasks give seven rows: header, A,
     * header, B, header, task 1, task 2.
     */
    private class FilterIssuesTask extends SimpleBackgroundTask<AlertsApiResponse, ArrayList<AlertsItem>> {

        /**
         * Adapter changes go through this main-looper handler, so they happen on the main thread
         * whichever thread runs onRun.
         */
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        private String priorityStringHeader;

        public FilterIssuesTask() {
            super(FragmentAlerts.this.mActivity, FragmentAlerts.this);
            // getString needs an attached fragment, so the header text is read only while added;
            // otherwise it stays null.
            if (isAdded()) {
                priorityStringHeader = getString(R.string.alert_high_priority);
            }
        }

        @Override
        protected ArrayList<AlertsItem> onRun(AlertsApiResponse apiResponse) {

            // A null response or a detached fragment yields no rows at all.
            if (apiResponse == null || !isAdded()) {
                return null;
            }

            ArrayList<AlertsItem> newList = new ArrayList<>();
            // The clear is posted before any add, and the handler runs posts in order, so the
            // adapter is emptied before the new rows arrive.
            clear();

            ArrayList<PrmActivity> fetchedIssues = apiResponse.getOpenIssues();

            if (fetchedIssues != null && fetchedIssues.size() > 0) {

                ArrayList<PrmActivity> priorityIssues = new ArrayList<>();
                ArrayList<PrmActivity> escalatedIssues = new ArrayList<>();

                int issuesCount = fetchedIssues.size();

                for (int i = 0; i < issuesCount; i++) {

                    PrmActivity issue = fetchedIssues.get(i);

                    if (issue.isFlag()) {
                        priorityIssues.add(issue);
                    } else if (issue.isEscalated()) {
                        escalatedIssues.add(issue);
                    }
                }

                if (priorityIssues.size() > 0) {
                    AlertsItem issueHeader = new AlertsItem(priorityStringHeader);
                    addItem(issueHeader);
                }

                addIssues(priorityIssues);

                if (escalatedIssues.size() > 0) {
                    AlertsItem issueHeader = new AlertsItem(getString(R.string.alert_escalated));
                    addItem(issueHeader);
                }

                addIssues(escalatedIssues);
            }

            ArrayList<PrmActivity> overdueTasks = apiResponse.getOverdueTasks();

            if (overdueTasks != null && overdueTasks.size() > 0) {
                AlertsItem taskHeader = new AlertsItem(getString(R.string.alert_overdue_tasks));
                addItem(taskHeader);

                int taskCount = overdueTasks.size();
                for (int i = 0; i < taskCount; i++) {
                    PrmActivity task = overdueTasks.get(i);
                    // The last task of the section hides its divider. Overdue rows are flagged so
                    // the adapter draws their date in the overdue color.
                    AlertsItem taskItem = new AlertsItem(task, i + 1 == taskCount, true);
                    addItem(taskItem);
                }

            }

            return newList;
        }

        private void addIssues(ArrayList<PrmActivity> issues) {
            int issueCount = issues.size();
            for (int i = 0; i < issueCount; i++) {
                PrmActivity issue = issues.get(i);
                // i + 1 == issueCount marks the last row of a section. With three issues, only
                // index 2 hides its divider.
                AlertsItem item = new AlertsItem(issue, i + 1 == issueCount, false);
                addItem(item);
            }
        }

        private void addItem(final AlertsItem item) {
            // Once the fragment is detached, rows are not posted.
            if (isAdded()) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addItem(item, true);

                    }
                });
            }
        }

        private void clear() {
            if (isAdded()) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clear(true);
                    }
                });
            }
        }

        @Override
        protected void onSuccess(ArrayList<AlertsItem> newItems) {
            // Shows the empty container or the list depending on the adapter's count, then hides
            // the progress shown before the task started.
            invalidateEmptyView();
            showProgress(false);
        }
    }

    /**
     * A row is either a header (type 0, title only) or an alert (type 1). These numbers must equal
     * AlertsAdapter.TYPE_HEADER and TYPE_NORMAL, because the adapter uses the row type as its view
     * type.
     */
    private class AlertsItem {

        IAlert alert;
        int type;

        String title;
        boolean hideDivider;
        boolean isOverdue;

        private AlertsItem(String title) {
            this.title = title;
            type = 0;
        }

        private AlertsItem(IAlert alert, boolean hideDivider, boolean isOverdue) {
            this.alert = alert;
            type = 1;

            this.hideDivider = hideDivider;
            this.isOverdue = isOverdue;
        }
    }

    /**
     * Formats alert dates relative to the day on which the handler was constructed. The today and
     * yesterday ranges are computed once from the device clock and do not move afterwards. Parsed
     * dates are kept in a map keyed by alert id, so alerts sharing an id share one entry.
     */
    public static class AlertsDateHandler {

        private DateTimeFormatter todayFormatter;
        private DateTimeFormatter dateTimeFormatter;
        private Interval todayInterval;
        private Interval yesterdayInterval;
        private Map<String, DateTime> dateTimeMap;

        public AlertsDateHandler() {
            todayFormatter = DateTimeFormat.forPattern("hh:mm a"); //07:32 pm
            dateTimeFormatter = DateTimeFormat.forPattern("M/d/yyyy"); //2/20/2016
            dateTimeMap = new HashMap<>();

            DateTime startOfToday = DateTime.now().withTimeAtStartOfDay();
            DateTime tomorrow = startOfToday.plusDays(1).withTimeAtStartOfDay();
            // Joda intervals include their start and exclude their end, so midnight belongs to the
            // day it opens.
            todayInterval = new Interval(startOfToday, tomorrow);

            DateTime yesterday = startOfToday.minusDays(1).withTimeAtStartOfDay();
            yesterdayInterval = new Interval(yesterday, startOfToday);
        }

        /**
         * A time inside today prints as a clock time, one inside yesterday prints as the yesterday
         * label, and any other time, including future ones, prints as a numeric date.
         */
        public String getDisplayDate(DateTime dateTime, Context context) {
            String displayDate;
            if (todayInterval.contains(dateTime)) {
                displayDate = todayFormatter.print(dateTime);
            } else if (yesterdayInterval.contains(dateTime)) {
                displayDate = context.getString(R.string.alert_yesterday);
            } else {
                displayDate = dateTimeFormatter.print(dateTime);
            }

            return displayDate;
        }

        /**
         * A cache hit skips parsing. A parse exception is logged and returns null without caching,
         * and a null parse result is not cached either, so such alerts are parsed again on every
         * bind.
         */
        public DateTime getDateTime(IAlert alert) {

            DateTime dateTime = getDateFromCache(alert.getId());

            if (dateTime == null) {

                try {
                    dateTime = DateUtils.formatDateWithFormat(alert.getAlertDisplayDate(), alert.getIncomingDateFormatter());
                } catch (Exception e) {
                    Timber.e(e, "Error getting Alert Date");
                    return null;
                }

                if (dateTime != null) {
                    putDateToCache(alert.getId(), dateTime);
                }
            }
            return dateTime;
        }

        public DateTime getDateFromCache(String id) {
            return dateTimeMap.get(id);
        }

        public void putDateToCache(String id, DateTime dateTime) {
            dateTimeMap.put(id, dateTime);
        }

        /**
         * Reached through AlertsAdapter.clearDateCache whenever a new response replaces the rows.
         */
        void clearDateCache() {
            if (dateTimeMap != null && dateTimeMap.size() > 0) {
                dateTimeMap.clear();
            }
        }
    }

    public class AlertsAdapter extends DhBaseRecyclerAdapter<AlertsItem, AlertsAdapter.AlertsHolder> {

        private AlertsDateHandler dateHandler;

        static final int TYPE_HEADER = 0;
        static final int TYPE_NORMAL = 1;

        public AlertsAdapter(Context context) {
            super(context);
            // items and inflater are fields of DhBaseRecyclerAdapter that this constructor
            // assigns.
            items = new ArrayList<>();
            inflater = LayoutInflater.from(context);

            dateHandler = new AlertsDateHandler();
        }

        @Override
        public AlertsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any view type other than TYPE_NORMAL inflates the header layout.
            if (viewType == TYPE_NORMAL) {
                return new AlertsHolder(inflater.inflate(R.layout.item_alert, parent, false));
            } else {
                return new AlertsHolder(inflater.inflate(R.layout.item_header_with_foreground, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(AlertsHolder holder, int position) {
            AlertsItem alertsItem = items.get(position);

            // Only the views of the row's own type are touched, because the holder's views of the
            // other type are null.
            if (alertsItem.type == TYPE_NORMAL) {

                IAlert alert = alertsItem.alert;

                holder.tvTitle.setText(alert.getAlertsTitle());
                holder.divider.setVisibility(alertsItem.hideDivider ? View.GONE : View.VISIBLE);

                setDate(alert, holder.tvDate);

                // The first bind records the date view's original colors. A recycled holder that
                // last showed an overdue date can then be reset for a normal row.
                if (holder.defaultDateColors == null) {
                    holder.defaultDateColors = holder.tvDate.getTextColors();
                }
                if (alertsItem.isOverdue) {
                    holder.tvDate.setTextColor(getResources().getColor(R.color.alert_overdue_red));
                } else {
                    holder.tvDate.setTextColor(holder.defaultDateColors);
                }
            } else {
                holder.tvHeader.setText(alertsItem.title);
            }

        }

        @Override
        public int getItemViewType(int position) {
            return items == null ? TYPE_NORMAL : items.get(position).type;
        }

        private void setDate(IAlert alert, TextView tv) {

            String dateString = alert.getAlertDisplayDate();
            // An empty date string skips parsing. A date the handler cannot produce hides the view
            // instead of showing stale text.
            DateTime dateTime = TextUtils.isEmpty(dateString) ? null : dateHandler.getDateTime(alert);

            if (dateTime == null) {
                tv.setVisibility(View.GONE);
            } else {

                tv.setVisibility(View.VISIBLE);

                String displayDate = dateHandler.getDisplayDate(dateTime, context);

                tv.setText(displayDate);
            }
        }

        void clearDateCache() {
            dateHandler.clearDateCache();
        }

        class AlertsHolder extends ForegroundViewHolder {

            @Optional @InjectView(R.id.item_header_tv)
            TextView tvHeader;

            @Optional @InjectView(R.id.item_alert_tv_title)
            TextView tvTitle;

            @Optional @InjectView(R.id.item_alert_tv_date)
            TextView tvDate;

            @Optional @InjectView(R.id.item_alert_divider)
            View divider;

            ColorStateList defaultDateColors;

            public AlertsHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void instantiateView(View view) {
                // Binds the optional views declared above; views missing from the inflated layout
                // stay null.
                ButterKnife.inject(this, view);
            }
        }
    }
}
