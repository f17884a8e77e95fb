/*
 * Hosts FragmentCollectionDetail and hands it the launching intent's extras unchanged. The two
 * static starters differ only in the payload they put in the intent: areas of expertise under
 * "aoes" or specialties under "specialties". Both also pass on the caller's drawer position. The
 * Up button finishes the screen.
 */
package com.zalbeno.prm.go.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.AreaOfExpertise;
import com.zalbeno.prm.go.model.Specialty;

import java.util.ArrayList;

public class ActivityCollectionDetails extends BaseActivity {
    public static final String TAG = ActivityCollectionDetails.class.getSimpleName();

    public static void startActivityWithAreasOfExpertise(BaseActivity activity, ArrayList<AreaOfExpertise> aoes) {
        Intent intent = new Intent(activity, ActivityCollectionDetails.class);
        // FragmentCollectionDetail receives this key through the extras Bundle, so the key must
        // match what the fragment reads.
        intent.putExtra("aoes", aoes);
        attachDrawerPositionToIntent(intent, activity.getCurrentDrawerPosition());
        activity.startActivity(intent);
    }
    public static void startActivityWithSpecialties(BaseActivity activity, ArrayList<Specialty> specialtyList) {
        Intent intent = new Intent(activity, ActivityCollectionDetails.class);
        intent.putExtra("specialties", specialtyList);
        attachDrawerPositionToIntent(intent, activity.getCurrentDrawerPosition());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        String tag = "FragmentCollectionDetail";
        // After recreation the fragment manager still holds the fragment under this tag, so it is
        // reattached instead of a second copy being added.
        Fragment frag = findFragmentByTag(tag);

        if (frag == null){
            // The extras may hold either list, depending on which starter launched the screen.
            Fragment fragment = FragmentCollectionDetail.newInstance(bundle);
            addFragment(fragment, tag, false);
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
        setContentView(R.layout.activity_collection_view);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        // Returns true to report the Up press as handled once the screen is closing.
        finish();
        return true;
    }

    @Override
    protected int setDrawerPosition() {
        // Shares the value 9998 with ActivityCommunicationPreferences and ActivityLocationList.
        return 9998;
    }

}
