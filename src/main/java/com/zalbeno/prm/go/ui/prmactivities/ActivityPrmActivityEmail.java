/*
 * Hosts the email fragment in a screen that slides up from the bottom on launch and slides back
 * down on finish. A caller builds the launch intent with getLaunchIntent, which parcels the custom
 * activity under the "prm_activity" extra. onCreate reads that extra and adds a new fragment, or
 * reattaches the fragment the manager kept across recreation. The navigation icon is set after
 * creation, home clicks are not handled here, and the drawer position is -1.
 */
package com.zalbeno.prm.go.ui.prmactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.BaseActivity;

public class ActivityPrmActivityEmail extends BaseActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The enter animation plays only on first launch, because on recreation the screen is already
    // showing.
    if (savedInstanceState == null) {
      overridePendingTransition(R.anim.translate_from_bottom, R.anim.alpha_to_half);
    }
    super.onCreate(savedInstanceState);

    Fragment fragment = findFragmentByTag(FragmentPrmActivityEmail.TAG);
    if (fragment == null) {
      // The activity must be started with the extra that getLaunchIntent adds.
      IPrmCustomActivity prmActivity = getIntent().getExtras().getParcelable("prm_activity");
      addFragment(FragmentPrmActivityEmail.newInstance(prmActivity), FragmentPrmActivityEmail.TAG, false, false);
    } else {
      attemptToAttachFragment(fragment);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    setNavigationIcon(R.drawable.ic_action_clear);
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
    return false;
  }

  @Override
  protected int setDrawerPosition() {
    return -1;
  }

  @Override
  public void finish() {
    super.finish();
    // This runs after super.finish() so that the closing animation replaces the default exit
    // transition.
    overridePendingTransition(R.anim.alpha_from_half, R.anim.translate_to_bottom);
  }

  public static Intent getLaunchIntent(@NonNull Context context, @NonNull IPrmCustomActivity activity) {
    Intent i = new Intent(context, ActivityPrmActivityEmail.class);
    i.putExtra("prm_activity", activity);
    return i;
  }

  public static void startActivity(@NonNull Activity physicianHomeActivity, @NonNull IPrmCustomActivity prmActivity) {
    physicianHomeActivity.startActivity(getLaunchIntent(physicianHomeActivity, prmActivity));
  }
}
