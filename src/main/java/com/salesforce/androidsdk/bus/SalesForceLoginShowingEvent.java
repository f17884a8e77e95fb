/*
 * Empty class with no fields or methods; an instance carries meaning only through its type.
 */
package com.salesforce.androidsdk.bus;

public class SalesForceLoginShowingEvent {
}
