/*
 * Support-library fragment base that stores its host activity, cast to DhBaseActionBarActivity, in
 * mActivity for subclasses to use from attach onward.
 */
package com.ixlato.lib.component.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class DhBaseAbFragment extends Fragment {
    protected DhBaseActionBarActivity mActivity;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = (DhBaseActionBarActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
}
