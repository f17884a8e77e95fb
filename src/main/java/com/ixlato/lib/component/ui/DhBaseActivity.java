package com.ixlato.lib.component.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Host activity of DhBaseFragment.
 */
@Deprecated
public abstract class DhBaseActivity extends FragmentActivity {
}
