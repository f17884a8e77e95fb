/*
 * A marker bus event with no data; its type alone signals a logout.
 */
package com.zalbeno.prm.go.bus;

public class LogoutEvent {
}
