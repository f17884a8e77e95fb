/*
 * Hosts a single FragmentProviderScoreDetail screen. startScoresActivity packs the score and
 * provider as "scores" and "provider" extras, along with the caller's drawer position. onCreate
 * hands the whole extras bundle to the fragment, so those key names must match the ones the
 * fragment reads. On recreation the existing fragment is found by tag and reattached rather than
 * added again.
 */
package com.zalbeno.prm.go.ui.score;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.scores.ProviderScore;
import com.zalbeno.prm.go.ui.BaseActivity;

/**
 * Basic activity that wraps {@link FragmentProviderScoreDetail}. Takes a {@link Provider} and {@link ProviderScore}
 * that is used to show what we have available for each score.
 */
public class ActivityProviderScore extends BaseActivity {

    public static void startScoresActivity(BaseActivity baseActivity, ProviderScore score, Provider provider) {
        Intent intent = new Intent(baseActivity, ActivityProviderScore.class);
        intent.putExtra("scores", score);
        intent.putExtra("provider", provider);

        // Carries the launching screen's drawer position forward, since this activity reports -1
        // from setDrawerPosition instead of its own slot.
        attachDrawerPositionToIntent(intent, baseActivity.getCurrentDrawerPosition());

        baseActivity.startActivity(intent);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_issues);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        finish();

        return true;
    }

    @Override
    protected int setDrawerPosition() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();

        // Looking up by tag first keeps a configuration change from stacking a second copy of the
        // fragment.
        Fragment fragment = findFragmentByTag(FragmentProviderScoreDetail.TAG);

        if (fragment == null) {
            addFragment(FragmentProviderScoreDetail.newInstance(b), FragmentProviderScoreDetail.TAG, false, false);
        } else {
            attemptToAttachFragment(fragment);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Enables the up arrow; a tap on it reaches homeClicked, which simply finishes this
        // activity.
        showHomeAsUp();
    }
}
