/*
 * A bus event carrying a drawer id as a plain int.
 */
package com.zalbeno.prm.go.bus;

public class DrawerIdEvent {
    private int drawerId;

    public DrawerIdEvent(int drawerId) {
        this.drawerId = drawerId;
    }

    public int getDrawerId() {
        return drawerId;
    }
}
