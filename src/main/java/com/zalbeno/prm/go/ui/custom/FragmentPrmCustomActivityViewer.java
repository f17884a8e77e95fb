package com.zalbeno.prm.go.ui.custom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.model.PrmUser;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.FieldsInfoHandler;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.presenters.CustomActivityDetailPresenter;
import com.zalbeno.prm.go.presenters.ICustomActivityDetailPresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.BasePresenterFragment;
import com.zalbeno.prm.go.ui.prmactivities.ActivityPrmActivityEmail;
import com.zalbeno.prm.go.utils.DateUtils;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.UiUtils;
import com.zalbeno.prm.go.views.PrmViewCustomActivityDetail;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;

/**
 * View a custom activity object; all control logic will come from this fragment. We can use this
 * fragment for viewing custom activities, email custom activities, closing custom activities, and
 * editing them.
 */
public class FragmentPrmCustomActivityViewer extends BasePresenterFragment<PrmViewCustomActivityDetail, ICustomActivityDetailPresenter<PrmViewCustomActivityDetail>>
        implements PrmViewCustomActivityDetail {

    //<editor-fold desc="Class Members">
    public static final String TAG = "FragmentActivityView";
    /**
     * Returned by getPresenterTag(); it comes from the class name, so renaming the class changes
     * the tag.
     */
    public static final String PRESENTER_TAG = FragmentPrmCustomActivityViewer.class.getSimpleName();

    /**
     * Saved state key to indicate that the initial data has loaded.
     */
    private static final String EXTRA_INIT_DATA_LOADED = "initial_data_loaded";

    /**
     * Saved state key to indicate that the activity data was altered.
     */
    private static final String EXTRA_PRM_ACTIVITY_ALTERED = "prm_activity_altered";

    @InjectView(R.id.activity_editor_container)
    LinearLayout mPrmInfoContainer;

    @InjectView(R.id.activity_editor_tv_created)
    TextView mTvCreated;

    @InjectView(R.id.activity_editor_tv_modified)
    TextView mTvModified;

    /**
     * The main data that this fragment collects edit data from.
     */
    private IPrmCustomActivity mPrmActivity;

    private PrmActivityHost mPrmActivityHost;

    /**
     * The presenter fir FragmentPrmCustomActivityViewer.
     */
    private ICustomActivityDetailPresenter<PrmViewCustomActivityDetail> mPresenter;

    /**
     * Flag determining if the loading is currently in progress.
     */
    private boolean mIsDataLoading;

    /**
     * If the data was altered at all, such as editing, then upon finishing this fragment a
     * changed result is returned.
     */
    private boolean mDataChanged;

    /**
     * Set once displayActivity has run and kept across recreation, so a restored fragment passes
     * false to loadActivityDetails instead of asking for the initial load again.
     */
    private boolean mInitialDataLoaded;

    //</editor-fold>

    private FieldsInfoHandler mFiHandler;

    /**
     * Null until a card is built; while it is null onCreateOptionsMenu adds no actions.
     */
    private DetailCard mDetailCard;

    //<editor-fold desc="Lifecycle Methods">

    /**
     * Helper function to return the correct instance of this fragment for the passed in IPrmActivity.
     *
     * @param prmActivity   The PRM activity.
     * @param prmActHost    The data about the activity's host, if it exists.
     * @return              The FragmentPrmCustomActivityViewer to use for viewing the data.
     */
    public static FragmentPrmCustomActivityViewer newInstance(@NonNull IPrmCustomActivity prmActivity, @NonNull PrmActivityHost prmActHost) {
        final FragmentPrmCustomActivityViewer fragment;
        fragment = new FragmentPrmCustomActivityViewer();

        final Bundle args = new Bundle();
        // The keys "prm_activity" and "prm_activity_host" must match the reads in onCreate; the
        // host key is also reused for saved state.
        args.putParcelable("prm_activity", prmActivity);
        args.putParcelable("prm_activity_host", prmActHost);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        //Retrieve the data passed in via arguments if it exists.
        if (args != null) {
            mPrmActivity = args.getParcelable("prm_activity");
            mPrmActivityHost = args.getParcelable("prm_activity_host");
        }

        //Attempt to recover saved instance state.
        if (savedInstanceState != null) {
            // Saved state is read after the arguments, so a saved host replaces the one passed in.
            // The activity itself is only ever read from the arguments.
            mPrmActivityHost = savedInstanceState.getParcelable("prm_activity_host");
            mDataChanged = savedInstanceState.getBoolean(EXTRA_PRM_ACTIVITY_ALTERED, false);
            mInitialDataLoaded = savedInstanceState.getBoolean(EXTRA_INIT_DATA_LOADED, false);
        }

        //If we have no valid data throw an exception.
        if (mPrmActivity == null) {
            // Every later method dereferences mPrmActivity, so creation fails early here;
            // newInstance always supplies one.
            throw new IllegalStateException("You must pass in a PRM Activity to the fragment.");
        }

        //Create the presenter
        mPresenter = getPresenter();
        // Created only once per fragment instance; onDestroy releases it through cleanup().
        if (mFiHandler == null) {
            mFiHandler = new FieldsInfoHandler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_prm_activity_editor, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Load the activity details; the flag tells whether the initial data still has to be loaded
        mPresenter.loadActivityDetails(mPrmActivity, !mInitialDataLoaded);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFiHandler != null) {
            mFiHandler.cleanup();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_PRM_ACTIVITY_ALTERED, mDataChanged);
        outState.putBoolean(EXTRA_INIT_DATA_LOADED, mInitialDataLoaded);
        outState.putParcelable("prm_activity_host", mPrmActivityHost);
    }
    //</editor-fold>

    //<editor-fold desc="UI Methods">

    /**
     * Set up the information about the activity, most importantly build the detail card
     * from the fields information.
     *
     * @param activity  The IPrmCustomActivity activity.
     */
    private void setupViewWithPrmActivity(IPrmCustomActivity activity) {

        if (mPrmInfoContainer.getChildCount() > 0) {
            // Old content is cleared first, so rebuilding after an edit replaces the card rather
            // than stacking a second one.
            mPrmInfoContainer.removeAllViews();
        }

        // A null activity leaves the container empty and keeps the previous mPrmActivity and
        // sub-info text.
        if (activity != null) {
            mPrmActivity = activity;

            // This may return null; then no card is added, and after the menu invalidation below
            // onCreateOptionsMenu hides the actions.
            mDetailCard = mFiHandler.buildDetailCard(activity, mActivity);

            if (mDetailCard != null) {
                mPrmInfoContainer.addView(mDetailCard);
            }

            //Always invalidate options menu
            mActivity.invalidateOptionsMenu();

            //Display info about the creator
            final PrmUser creator = mPrmActivity.getCreatedBy();
            // Without a creator, mTvCreated is left as it was rather than cleared; the same holds
            // for mTvModified below.
            if (creator != null) {
                final String createdDate = DateUtils.formatNoteDate(mPrmActivity.getCreatedDate());
                UiUtils.setPrmActivitySubInfoText(mActivity, mTvCreated, R.string.activity_info_sub_created, creator.getName(), createdDate);
            }

            //Display info about the last modified by
            final PrmUser lastModifiedBy = mPrmActivity.getLastModifiedBy();
            if (lastModifiedBy != null) {
                final String lastModifiedDate = DateUtils.formatNoteDate(mPrmActivity.getLastModifiedDate());
                UiUtils.setPrmActivitySubInfoText(mActivity, mTvModified, R.string.activity_info_sub_modified, lastModifiedBy.getName(), lastModifiedDate);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //If we came from editing the activity
        if (requestCode == 10) {

            // Request code 10 matches the one used to launch the editor from action_edit. Only
            // result code 1817 with data counts as an edited activity. It replaces the current
            // one, and mDataChanged makes leaving report a change.
            switch (resultCode) {
                case 1817:
                    if (data != null) {
                        mPrmActivity = data.getParcelableExtra("prm_activity");
                        setupViewWithPrmActivity(mPrmActivity);
                        mDataChanged = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Menu Methods">

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //Build the menu options when a detail card exists and the activity is not read only.
        if (mDetailCard != null && !mPrmActivity.isReadOnly()) {
            inflater.inflate(R.menu.menu_prm_activity_viewer, menu);
            PrmActivityUtils.manipulateMenu(menu, mPrmActivity, mActivity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //data to be used by some of the logic
        final ArrayList<IPrmCustomActivity> selectedActivities = new ArrayList<>();
        // A single-element list, captured by the dialog listeners below, because the presenter
        // takes lists.
        selectedActivities.add(mPrmActivity);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        switch (item.getItemId()) {

            case android.R.id.home: {
                // 1518 is sent if an edit came back, otherwise 0 (Activity.RESULT_CANCELED). This
                // is the same result as onBackPressed.
                mActivity.setResult(mDataChanged ? 1518 : 0);
                mActivity.finish();
                break;
            }

            case R.id.action_activity_email:
                ActivityPrmActivityEmail.startActivity(mActivity, mPrmActivity);
                break;

            case R.id.action_activity_close:
                // While an action is pending, a snackbar is shown and the case returns false, so
                // the item counts as not handled.
                if (!checkIfDataIsLoading()) {
                    // A quantity of 1 selects the singular form of the plural resources.
                    final String title = getResources().getQuantityString(R.plurals.activity_action_title_close, 1);
                    final String message = getResources().getQuantityString(R.plurals.activity_action_message_close, 1);
                    builder.setTitle(title)
                            .setMessage(message)
                            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsHelper.sendActivityActionEvent(mActivity, "cancel_close");
                                }
                            })
                            .setPositiveButton(R.string.activity_action_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Set before calling the presenter, so further actions are
                                    // refused until onActivityClosed, onActivityDeleted or
                                    // displayError clears it.
                                    mIsDataLoading = true;
                                    mPresenter.closeActivities(selectedActivities);
                                    AnalyticsHelper.sendActivityActionEvent(mActivity, "close");
                                }
                            });
                    builder.show();
                    break;
                }
                return false;

            case R.id.action_activity_delete:
                if (!checkIfDataIsLoading()) {
                    final String title = getResources().getQuantityString(R.plurals.activity_action_title_delete, 1);
                    final String message = getResources().getQuantityString(R.plurals.activity_action_message_delete, 1);
                    builder.setTitle(title)
                            .setMessage(message)
                            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsHelper.sendActivityActionEvent(mActivity, "cancel_delete");
                                }
                            })
                            .setPositiveButton(R.string.activity_action_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mIsDataLoading = true;
                                    mPresenter.deleteActivities(selectedActivities);
                                    AnalyticsHelper.sendActivityActionEvent(mActivity, "delete");
                                }
                            });
                    builder.show();
                    break;
                }
                return false;

            case R.id.action_edit: {
                // Read-only activities get the ownership message instead of the editor.
                // onCreateOptionsMenu also adds no actions for them.
                if (mPrmActivity.isReadOnly()){
                    SnackUtils.make(mActivity).text(R.string.activity_edit_owner_req).show();
                    return false;
                }

                if (!checkIfDataIsLoading()) {

                    //Set up the new intent and launch from result.
                    final Intent intent;
                    intent = ActivityPrmCustomActivityViewer.getEditingLaunchIntent(mActivity, mPrmActivity, mPrmActivityHost, -1);
                    BaseActivity.attachDrawerPositionToIntent(intent, getCurrentDrawerPosition());
                    // Request code 10 must stay in step with the check in onActivityResult.
                    startActivityForResult(intent, 10);

                    //Overridde the intent transition
                    UiUtils.overrideTransitionWithSlideFromBottom(mActivity);

                    //Analytics
                    AnalyticsHelper.sendActivityActionEvent(mActivity, "edit");
                    break;
                }

                return false;
            }

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Test if data is currently being loaded. If it is currently processing or loading we return
     * true, otherwise we return false.
     * @return true if data is loading, false if it is not loading.
     */
    private boolean checkIfDataIsLoading() {
        final boolean isLoading;

        //If data is loading display a message and return true.
        if (mIsDataLoading) {
            // Besides answering, this shows a snackbar, so call it only where the user asked for
            // an action.
            SnackUtils.make(mActivity).text(R.string.activity_action_alter_already_loading).show();
            isLoading = true;
        } else {
            isLoading = false;
        }
        return isLoading;
    }
    //</editor-fold>

    /**
     * Finish this activity and return the data to the calling activity.
     */
    private void finish() {
        // Used after a close or delete. Result 1519 carries the one-element list under
        // "prm_activities", unlike back and home, which send no data.
        final Intent data = new Intent();
        final ArrayList<IPrmCustomActivity> activities = new ArrayList<>();
        activities.add(mPrmActivity);
        data.putExtra("prm_activities", activities);
        mActivity.setResult(1519, data);
        mActivity.finish();
    }

    @Override
    public boolean onBackPressed() {
        // Same result as the home button: 1518 if an edit came back, else 0. Returns true, so the
        // back press is treated as handled here.
        mActivity.setResult(mDataChanged ? 1518 : 0);
        mActivity.finish();
        return true;
    }

    //<editor-fold desc="Presenter Methods">
    @Override
    protected String getPresenterTag() {
        return PRESENTER_TAG;
    }

    @Override
    protected PresenterFactory<ICustomActivityDetailPresenter<PrmViewCustomActivityDetail>> getPresenterFactory() {
        return new PresenterFactory<ICustomActivityDetailPresenter<PrmViewCustomActivityDetail>>() {
            @NonNull
            @Override
            public ICustomActivityDetailPresenter<PrmViewCustomActivityDetail> createPresenter() {
                return new CustomActivityDetailPresenter();
            }
        };
    }

    //</editor-fold>

    //<editor-fold desc="View Implementation Methods">

    @Override
    public void displayActivity(@NonNull IPrmCustomActivity fetchedActivity) {
        setupViewWithPrmActivity(fetchedActivity);
        // Set after the view is built, so a restored fragment skips the initial load.
        mInitialDataLoaded = true;
    }

    @Override
    public void onActivityDeleted(@Nullable ArrayList<IPrmCustomActivity> activitiesDeleted) {
        // A null list means the delete failed. The loading flag is cleared either way, so actions
        // can be tried again.
        if (activitiesDeleted != null) {
            Toast.makeText(mActivity, R.string.activity_action_delete_success, Toast.LENGTH_SHORT).show();

            //Finish the activity.
            finish();
        } else {
            Toast.makeText(mActivity, R.string.activity_action_delete_failure, Toast.LENGTH_SHORT).show();
        }
        mIsDataLoading = false;
    }

    @Override
    public void onActivityClosed(@Nullable ArrayList<IPrmCustomActivity> activitiesClosed) {
        // A null list shows no message; only the loading flag is reset.
        if (activitiesClosed != null) {
            Toast.makeText(mActivity, R.string.activity_action_close_success, Toast.LENGTH_SHORT).show();

            //Finish the activity.
            finish();
        }
        mIsDataLoading = false;
    }

    @Override
    public void displayError(@Nullable String error) {
        SnackUtils.make(mActivity).text(error).length(2750).show();
        // Clears the loading flag, so the user can retry after an error.
        mIsDataLoading = false;
    }
    //</editor-fold>

    //<editor-fold desc="Utility Methods">

    /**
     * Try to set the title for the activity based on the activity object.
     */
    private void attemptToSetTitle() {
        //fill the title in with the type of activity this is
        if (TextUtils.isEmpty(mActivity.getTitle()) && mPrmActivity != null) {
            // Only an empty title is filled. The label wins, the type-based title is the fallback,
            // and an empty result leaves the title alone.
            String title = mPrmActivity.getLabel();

            if (TextUtils.isEmpty(title)) {
                title = PrmActivityUtils.getTitleByType(mActivity, mPrmActivity.getPrmActivityType());
            }

            if (!TextUtils.isEmpty(title)) {
                mActivity.setTitle(title);
            }
        }
    }
    //</editor-fold>
}
