package com.zalbeno.prm.go.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row root that shows a touch foreground (android:foreground, set in XML or by setForeground),
 * which views draw themselves from API 23.
 */
public class ForegroundLinearLayout extends LinearLayout {

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
