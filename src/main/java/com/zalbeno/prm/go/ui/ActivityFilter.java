/*
 * Filter-list screen that slides in from the bottom. Its launch intent carries the filter items,
 * the filter and the filter's title resource id. onCreate builds the fragment through the
 * overridable displayFragment and reads the title id, which onPostCreate applies to the toolbar.
 * Subclasses swap only the fragment.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.PrmFilter;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;

import java.util.ArrayList;

public class ActivityFilter extends BaseActivity {

    /**
     * Same value as ActivityFilterSelector.REQUEST_CODE_GET_IDS.
     */
    public static final int REQUEST_CODE_GET_IDS = 1325;
    protected static final String EXTRA_TITLE_ID = "title_id";

    protected int mTitleId;

    public static Intent getLaunchIntent(Context context, @NonNull ArrayList<FilterProvider> filterItems,
                                         @NonNull PrmFilter filter) {
        Intent intent = new Intent(context, ActivityFilter.class);
        intent.putExtra("filter_type", filterItems);
        intent.putExtra(EXTRA_TITLE_ID, filter.getFilterTitleResourceId());
        intent.putExtra("filter", filter);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The entry animation runs only on first creation, not when the activity is rebuilt
            // from saved state.
            overridePendingTransition(R.anim.translate_from_bottom, R.anim.alpha_to_half);
        }

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Subclasses override this hook to host a different fragment under the same tag.
        displayFragment(bundle);
        if (bundle != null) {
            // Defaults to -1 when the extra is absent; -1 and 0 both fail the > 0 check in
            // onPostCreate, so the toolbar keeps its default title.
            mTitleId = bundle.getInt(EXTRA_TITLE_ID, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void displayFragment(Bundle bundle) {
        String tag = "FragmentFilterList";
        Fragment frag = findFragmentByTag(tag);
        if (frag == null) {
            addFragment(FragmentFilterList.newInstance(bundle), tag, false, false);
        } else {
            attemptToAttachFragment(frag);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showHomeAsUp();
        // Set after showHomeAsUp so the clear icon replaces the default Up arrow.
        mToolbar.setNavigationIcon(R.drawable.ic_action_clear);

        if (mTitleId > 0) {
            setTitle(mTitleId);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_provider_specialty_filter);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        // Reports the home press as not handled by this class.
        return false;
    }

    @Override
    protected int setDrawerPosition() {
        // -1 is used here and in ActivityFilterSelector, which the detail screens do not use.
        return -1;
    }
}
