/*
 * Support-library fragment base that stores its host activity, cast to DhBaseActivity, in
 * mActivity for subclasses to use from attach onward.
 */
package com.ixlato.lib.component.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

@Deprecated
public class DhBaseFragment extends Fragment {
    protected DhBaseActivity mActivity;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = (DhBaseActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
}
