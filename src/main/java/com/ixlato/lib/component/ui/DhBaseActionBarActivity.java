package com.ixlato.lib.component.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Host activity of DhBaseAbFragment, with the support action bar.
 */
public abstract class DhBaseActionBarActivity extends AppCompatActivity {
}
