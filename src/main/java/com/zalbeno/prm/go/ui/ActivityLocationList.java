/*
 * Lists PRM locations passed under "prm_locations", with an optional filterable object under
 * "prm_object". It hands the extras to FragmentLocationList, which is added once and reattached by
 * tag on recreation. Up finishes the screen.
 */
package com.zalbeno.prm.go.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.model.locations.PrmLocation;

import java.util.ArrayList;

public class ActivityLocationList extends BaseActivity {

    public static void startActivity(BaseActivity activity, @NonNull ArrayList<PrmLocation> locations,
                                     @Nullable PrmFilterable prm) {
        Intent intent = new Intent(activity, ActivityLocationList.class);
        intent.putExtra("prm_locations", locations);
        // prm is @Nullable, so the fragment must handle an absent object.
        intent.putExtra("prm_object", prm);
        // Carries the caller's drawer position to this screen, like the other detail starters.
        attachDrawerPositionToIntent(intent, activity.getCurrentDrawerPosition());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // The check covers only a missing extras Bundle; a Bundle without "prm_locations" still
        // gets through to the fragment.
        if (bundle == null) {
            throw new IllegalStateException("You must pass in a Location List to the " +
                    "ActivityLocationsList.");
        }

        String tag = "FragmentLocationList";
        Fragment frag = findFragmentByTag(tag);

        if (frag == null){
            // The extras go to the fragment unchanged, so it reads the same keys startActivity
            // writes.
            addFragment(FragmentLocationList.newInstance(bundle), tag, false, false);
        } else {
            attemptToAttachFragment(frag);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showHomeAsUp();
    }

    @Override
    protected void setView() {
        // Reuses the activity_issues layout, the same layout ActivityFeedback uses.
        setContentView(R.layout.activity_issues);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        finish();
        // Returns true so the Up press counts as handled once the screen finishes.
        return true;
    }

    @Override
    protected int setDrawerPosition() {
        // Same drawer position value, 9998, as the other detail screens.
        return 9998;
    }
}
