package com.zalbeno.prm.go.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.BaseActivity;

/**
 * Hosts one custom activity: FragmentPrmCustomActivityViewer to view it, or
 * FragmentPrmCustomActivityEditor to create or edit it, chosen by the PrmActivityActionType of the
 * launching intent. The fragments set this activity's result (1518/1519 viewer, 1817 editor) for
 * the caller.
 */
public class ActivityPrmCustomActivityViewer extends BaseActivity {

    private IPrmCustomActivity mPrmActivity;
    private PrmActivityActionType mActionType;

    public static Intent getCreateLaunchIntent(@NonNull Context context, @NonNull IPrmCustomActivity activity,
                                               @NonNull PrmActivityHost host, int drawerPos) {
        return getLaunchIntent(context, activity, PrmActivityActionType.CREATE, host, drawerPos);
    }

    public static Intent getViewingLaunchIntent(@NonNull Context context, @NonNull IPrmCustomActivity activity,
                                                @NonNull PrmActivityHost host, int drawerPos) {
        return getLaunchIntent(context, activity, PrmActivityActionType.NORMAL, host, drawerPos);
    }

    /**
     * For an activity whose fields are already loaded; EDITABLE_FETCH loads them first.
     */
    public static Intent getEditingLaunchIntent(@NonNull Context context, @NonNull IPrmCustomActivity activity,
                                                @NonNull PrmActivityHost host, int drawerPos) {
        return getLaunchIntent(context, activity, PrmActivityActionType.EDITABLE, host, drawerPos);
    }

    /**
     * The keys "prm_activity" and "prm_activity_host" are the ones both fragments read.
     */
    public static Intent getLaunchIntent(@NonNull Context context, @NonNull IPrmCustomActivity activity,
                                         @NonNull PrmActivityActionType type, @NonNull PrmActivityHost host,
                                         int drawerPos) {
        Intent intent = new Intent(context, ActivityPrmCustomActivityViewer.class);
        intent.putExtra("prm_activity", activity);
        intent.putExtra("prm_activity_host", host);
        type.attachTo(intent);
        BaseActivity.attachDrawerPositionToIntent(intent, drawerPos);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mPrmActivity = intent.getParcelableExtra("prm_activity");
        mActionType = PrmActivityActionType.detachFrom(intent);

        String tag = isEditing() ? FragmentPrmCustomActivityEditor.TAG : FragmentPrmCustomActivityViewer.TAG;
        // After recreation the fragment manager already holds the fragment.
        Fragment fragment = findFragmentByTag(tag);
        if (fragment == null) {
            PrmActivityHost host = intent.getParcelableExtra("prm_activity_host");
            fragment = isEditing()
                    ? FragmentPrmCustomActivityEditor.newInstance(mPrmActivity, host, mActionType)
                    : FragmentPrmCustomActivityViewer.newInstance(mPrmActivity, host);
            addFragment(fragment, tag, false, false);
        } else {
            attemptToAttachFragment(fragment);
        }
    }

    private boolean isEditing() {
        return mActionType == PrmActivityActionType.CREATE
                || mActionType == PrmActivityActionType.EDITABLE
                || mActionType == PrmActivityActionType.EDITABLE_FETCH;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Up cancels an edit, so the editor shows a close icon.
        if (isEditing()) {
            setNavigationIcon(R.drawable.ic_action_clear);
        } else {
            showHomeAsUp();
        }

        if (mPrmActivity != null) {
            String title = mPrmActivity.getLabel();
            if (TextUtils.isEmpty(title)) {
                title = PrmActivityUtils.getTitleByType(this, mPrmActivity.getPrmActivityType());
            }
            setTitle(title);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_default);
    }

    @Override
    protected void resume() {
        // The hosted fragment loads the activity itself.
    }

    /**
     * Up is left to the hosted fragment, which sets the result before finishing.
     */
    @Override
    protected boolean homeClicked() {
        return false;
    }

    @Override
    protected int setDrawerPosition() {
        return -1;
    }
}
