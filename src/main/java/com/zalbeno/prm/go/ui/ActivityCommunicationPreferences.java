/*
 * Shows FragmentCommunicationPreferences for the Provider passed under "provider" and forwards the
 * intent extras to the fragment. The fragment is added on first creation and reattached by tag
 * afterwards; Up finishes the screen.
 */
package com.zalbeno.prm.go.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Provider;

public class ActivityCommunicationPreferences extends BaseActivity {

    public static void startActivity(@NonNull BaseActivity activity, @NonNull Provider provider) {
        Intent intent = new Intent(activity, ActivityCommunicationPreferences.class);
        intent.putExtra("provider", provider);

        // Carries the caller's drawer position along, as the other detail screens do.
        attachDrawerPositionToIntent(intent, activity.getCurrentDrawerPosition());

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        String tag = "FragmentCommunicationPreferences";
        Fragment frag = findFragmentByTag(tag);

        // A null lookup means first creation; otherwise the existing fragment is reattached, so
        // the screen never holds two copies.
        if (frag == null){
            addFragment(FragmentCommunicationPreferences.newInstance(bundle), tag, false);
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
        setContentView(R.layout.activity_default);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        finish();
        // Reports the Up press as handled after closing the screen.
        return true;
    }

    @Override
    protected int setDrawerPosition() {
        // Same drawer position value, 9998, as the other detail screens.
        return 9998;
    }
}
