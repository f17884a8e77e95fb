/*
 * Collects a feedback comment from one edit text and submits it through a background service,
 * reporting the outcome with snackbars. The Feedback model is created or restored in onCreate and
 * saved with the instance state, so typed text outlives recreation. The view is injected in
 * onCreateView, and on each resume the model is bound to the edit text and the fragment registers
 * on the event bus. Tapping done validates the comment and starts the submission, and the two
 * onEventMainThread handlers take its success or failure.
 */
package com.zalbeno.prm.go.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.SubmitFeedbackService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.FeedbackCreatedEvent;
import com.zalbeno.prm.go.model.activities.Feedback;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.SelectionEditText;

import rx.subscriptions.CompositeSubscription;

public class FragmentFeedback extends BaseFragment implements IApiResult {
    public static final String TAG = "FragmentFeedback";

    private static final String EXTRA_FEEDBACK = "feedback";
    private static final String EXTRA_FEEDBACK_HOST = "feedback_host";

    private Feedback mFeedback;
    /**
     * Holds the model-to-edit-text binding; it is emptied on pause and rebuilt in setupUi on the
     * next resume.
     */
    private CompositeSubscription mSubscription;

    @InjectView(R.id.widget_detail_card_item_tv_title)
    TextView mTvTitle;
    @InjectView(R.id.widget_detail_card_item_field)
    SelectionEditText mEditText;

    public static FragmentFeedback newInstance() {
        return new FragmentFeedback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // When no bundle is given, or it holds no feedback, the check below creates an empty one,
        // so mFeedback is non-null once onCreate returns.
        if (savedInstanceState != null) {
            mFeedback = (Feedback) savedInstanceState.getParcelable(EXTRA_FEEDBACK);
        }
        if (mFeedback == null) {
            mFeedback = new Feedback();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Injection must come before the title is set, since mTvTitle stays null until then.
        ButterKnife.inject(this, v);

        mTvTitle.setText(R.string.feedback_title_hint);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_FEEDBACK, mFeedback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding here rather than in onCreateView restores it after onPause has unsubscribed the
        // previous one.
        setupUi();

        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unsubscribing releases the edit text binding while the fragment is paused; the composite
        // is then unusable, which setupUi handles by replacing it.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }

        BusProvider.unregister(this);
    }

    private void setupUi() {
        // an unsubscribed composite would drop new subscriptions at once
        if (mSubscription == null || mSubscription.isUnsubscribed()) {
            mSubscription = new CompositeSubscription();
        }
        // Adding to the composite ties the binding's lifetime to the next onPause.
        mSubscription.add(mFeedback.bindToEditText(mEditText));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_prm_activity_editor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_done:
                uploadActivity();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void uploadActivity() {
        // hide the keyboard
        Utils.closeKeyboard(mEditText, mActivity);

        // Blank comments stop here before any request: the root view shakes, an error snackbar
        // shows, and progress is never turned on.
        if (mFeedback == null || TextUtils.isEmpty(mFeedback.getComments())) {
            Utils.performShakeOnView(mActivity, getRootView());
            SnackUtils.make(mActivity).text(R.string.feedback_error_empty).show();

            return;
        }

        showProgress(true);
        // The calling tag travels with the request so the success handler can pick out results
        // meant for this screen.
        new SubmitFeedbackService.Builder()
                .feedback(mFeedback)
                .callingTag(TAG)
                .start(mActivity);
    }

    public void onEventMainThread(FeedbackCreatedEvent event) {
        // Only a success addressed to this fragment shows the message, and the hosting activity
        // finishes once that snackbar is dismissed.
        if (event != null && event.isCaller(TAG)) {
            SnackUtils.make(mActivity)
                    .text(R.string.feedback_result_success_title)
                    .length(0)
                    .dismissListener(new SnackUtils.OnSnackbarDismissedListener() {
                        @Override
                        public void onSnackbarDismissed() {
                            mActivity.finish();
                        }
                    })
                    .show();
        }
        // Progress is hidden for every delivered success event, whether it matches this caller or
        // not.
        showProgress(false);
    }

    @Override
    public void onEventMainThread(ApiFailureEvent event) {
        SnackUtils snackUtils = null;
        // A null event, or one without a server message, falls back to a generic failure message
        // shown on the root view.
        if (event != null) {
            snackUtils = event.attemptToShowFromErrorList(mActivity);
        }
        if (snackUtils == null) {
            snackUtils = SnackUtils.make(mActivity)
                    .text(R.string.feedback_result_failure)
                    .view(getRootView());
        }

        // Either snackbar gets a retry action that reruns uploadActivity, including its
        // empty-comment check.
        snackUtils.actionTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadActivity();
            }
        }).actionText(R.string.action_retry).show();
        showProgress(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields once the view is gone; mFeedback is kept for the next
        // onCreateView.
        ButterKnife.reset(this);
    }
}
