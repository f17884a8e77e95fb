/*
 * Bus event carrying the practice tapped in a list; PrmPracticeFilter posts it on item clicks.
 */
package com.zalbeno.prm.go.bus.clickevents;

import com.zalbeno.prm.go.model.Practice;

public class PracticeClickEvent {

    private Practice practice;

    public PracticeClickEvent(Practice practice) {
        this.practice = practice;
    }

    public Practice getPractice() {
        return practice;
    }

}
