/*
 * Declares separate no-argument callbacks for upward and downward scrolling.
 */
package com.zalbeno.prm.go.widget.recylcer;

public interface ScrollDirectionListener {
    void onScrollUp
            ();
    void onScrollDown();
}
