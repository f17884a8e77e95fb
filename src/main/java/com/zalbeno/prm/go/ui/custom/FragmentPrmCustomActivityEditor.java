/*
 * Loads a custom PRM activity into an ActivityDetailCard and sends the edited answers back through
 * a presenter. newInstance packs the activity, its host and the action type into arguments, and
 * onCreate unpacks them and obtains the presenter. Once the host activity exists, the presenter is
 * asked for details and fills the card through displayActivity. Choosing done validates the card
 * and uploads its answer; the presenter's onActivityCreated callback then sets the result and
 * closes the screen. The host object is passed to the presenter and card and is updated in place
 * when the provider selector returns.
 */
package com.zalbeno.prm.go.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.DebugUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.presenters.CustomActivityEditPresenter;
import com.zalbeno.prm.go.presenters.ICustomActivityEditorPresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.ui.ActivityProviderSelector;
import com.zalbeno.prm.go.ui.BasePresenterFragment;
import com.zalbeno.prm.go.utils.UiUtils;
import com.zalbeno.prm.go.views.PrmCustomActivityEditorView;
import com.zalbeno.prm.go.widget.ActivityFieldErrorView;
import com.zalbeno.prm.go.widget.activities.ActivityDetailCard;

import timber.log.Timber;

public class FragmentPrmCustomActivityEditor
        extends BasePresenterFragment<PrmCustomActivityEditorView, ICustomActivityEditorPresenter<PrmCustomActivityEditorView>>
            implements PrmCustomActivityEditorView{

    public static final String TAG = "FragmentActivityEditor";

    public static final String PRESENTER_TAG = FragmentPrmCustomActivityEditor.class.getSimpleName();

    private static final String EXTRA_PRM_ACTIVITY_ALTERED =
            "prm_activity_altered";

    @InjectView(R.id.activity_editor_container)
    ActivityDetailCard mPrmInfoContainer;

    private IPrmCustomActivity mPrmActivity;
    private PrmActivityActionType mType;

    private boolean mDataChanged;

    private PrmActivityHost mPrmActivityHost;

    private ICustomActivityEditorPresenter<PrmCustomActivityEditorView> mPresenter;

    /**
     * All three arguments must be non-null: the activity and host go in as parcelables under fixed
     * keys, and the type writes itself into the same bundle so onCreate can read it back with
     * detachFrom.
     */
    public static FragmentPrmCustomActivityEditor newInstance(@NonNull IPrmCustomActivity prmActivity,
                                                              @NonNull PrmActivityHost prmActivityHost,
                                                              @NonNull PrmActivityActionType type) {
        FragmentPrmCustomActivityEditor fragment =
                new FragmentPrmCustomActivityEditor();

        Bundle args = new Bundle();
        args.putParcelable("prm_activity", prmActivity);
        args.putParcelable("prm_activity_host", prmActivityHost);
        type.attachTo(args);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before the presenter is requested below, because the factory builds
        // the presenter from mPrmActivity and mPrmActivityHost.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPrmActivity =
                    arguments.getParcelable("prm_activity");

            mPrmActivityHost = arguments.getParcelable("prm_activity_host");

            mType = PrmActivityActionType.detachFrom(arguments);
        }

        // A saved host replaces the one from arguments, since copyData may have changed it in
        // place after the fragment was first created.
        if (savedInstanceState != null) {
            mDataChanged = savedInstanceState.getBoolean(EXTRA_PRM_ACTIVITY_ALTERED, false);
            mPrmActivityHost = savedInstanceState.getParcelable("prm_activity_host");
        }

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A missing or null prm_activity argument is a caller error and stops creation here,
        // before any presenter is obtained.
        if (mPrmActivity == null) {
            throw new IllegalStateException("You must pass in a PRM Activity to the fragment.");
        }

        mPresenter = getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_prm_custom_activity_editor, container, false);
        ButterKnife.inject(this, v);

        // mPrmInfoContainer is null until ButterKnife.inject has run, so the card can only be
        // handed this fragment after binding.
        mPrmInfoContainer.setFragment(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Now that we've got the basics loaded into the view, we'll load in the entire
        // contents
        loadActivityData();
    }

    /**
     * Loading waits for onActivityCreated, after the view is bound, because the presenter answers
     * through displayActivity, which writes into mPrmInfoContainer.
     */
    private void loadActivityData() {
        mPresenter.loadActivityDetails(mPrmActivity, mType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the changed flag and the host are saved; the activity and type are read again from
        // the arguments.
        super.onSaveInstanceState(outState);

        outState.putBoolean(EXTRA_PRM_ACTIVITY_ALTERED, mDataChanged);
        outState.putParcelable("prm_activity_host", mPrmActivityHost);
    }

    @Override
    protected String getPresenterTag() {
        // Builds a tag of the form ClassName{hash} from the short class name and identity hash,
        // then closes the brace.
        StringBuilder sb = new StringBuilder(128);
        DebugUtils.buildShortClassTag(this, sb);
        sb.append("}");
        String tag = sb.toString();
        Timber.d("Presenter Tag: %s", tag);
        return tag;
    }

    @Override
    protected PresenterFactory<ICustomActivityEditorPresenter<PrmCustomActivityEditorView>> getPresenterFactory() {
        // The factory reads the fields when createPresenter runs, so it must only run after
        // onCreate has filled them.
        return new PresenterFactory<ICustomActivityEditorPresenter<PrmCustomActivityEditorView>>() {
            @NonNull
            @Override
            public ICustomActivityEditorPresenter<PrmCustomActivityEditorView> createPresenter() {
                return new CustomActivityEditPresenter(mPrmActivity, mPrmActivityHost);
            }
        };
    }

    private void setupViewWithPrmActivity(IPrmCustomActivity prmCustomActivity) {
        // A null activity leaves the card unchanged; otherwise the card gets the data first and
        // then the host appends its extra info to it.
        if (prmCustomActivity != null) {
            mPrmInfoContainer.setData(prmCustomActivity);
            mPrmActivityHost.appendAdditionalInfoToActivityCard(this,  mPrmInfoContainer);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Results for this request are applied only on RESULT_OK: the returned host's data is
            // copied into the existing host object rather than replacing it, and the card is
            // refreshed. Other result codes are ignored.
            case ActivityProviderSelector.REQUEST_CODE_ADD_MORE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PrmActivityHost extra = data.getParcelableExtra("prm_activity_host");

                        mPrmActivityHost.copyData(extra);
                        mPrmActivityHost.appendAdditionalInfoToActivityCard(this,  mPrmInfoContainer);

                        break;
                }
                break;


            case ActivityReferenceDataSelector.REQUEST_CODE_SELECT_REFERENCE:
                // Reference selections are passed on to the card to handle.
                mPrmInfoContainer.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_prm_activity_editor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up counts as cancelling: it logs the cancel event, sets RESULT_CANCELED
                // and closes with the slide-to-bottom transition.
                AnalyticsHelper.sendActivityCancelledCreateEvent(mActivity);
                mActivity.setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.action_done:
                getAnswers();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void finish() {
        mActivity.finish();
        // The transition override comes right after finish so the closing animation uses the slide
        // instead of the default.
        UiUtils.overrideTransitionWithSlideToBottom(mActivity);
    }

    @Override
    public void displayActivity(@NonNull IPrmCustomActivity fetchedActivity) {
        setupViewWithPrmActivity(fetchedActivity);
    }

    @Override
    public void onActivityCreated(@Nullable IPrmCustomActivity createdActivity, boolean created) {
        if (created) {
            Intent data = new Intent();

            // A null activity still finishes the screen, just without the prm_activity extra; the
            // action type is always attached to the result.
            if (createdActivity != null) {
                data.putExtra("prm_activity", createdActivity);
            }

            mType.attachTo(data);

            mActivity.setResult(1817, data);
            AnalyticsHelper.sendActivityActionEvent(mActivity, "completed_edit");
            finish();
        }
    }

    @Override
    public void displayError(@Nullable String errorMessage) {
        ActivityFieldErrorView.create(mActivity,
                errorMessage,
                ActivityFieldErrorView.getDefaultTitle(mActivity)).show();
    }

    public void getAnswers() {
        // The keyboard is hidden before validation; if the card is not valid nothing is uploaded
        // here and the screen stays open.
        mPrmInfoContainer.removeKeyboard();

        if (mPrmInfoContainer.isValid()) {
            mPresenter.uploadActivity(mPrmInfoContainer.getAnswer(mType, mPrmActivityHost), mType);
        }
    }
}
