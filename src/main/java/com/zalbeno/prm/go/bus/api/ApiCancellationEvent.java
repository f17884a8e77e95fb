/*
 * A marker bus event with no fields, posted for an API cancellation.
 */
package com.zalbeno.prm.go.bus.api;

public class ApiCancellationEvent {
}
