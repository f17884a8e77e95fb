/*
 * Extends IDataModel so an id-bearing model also exposes a display name.
 */
package com.zalbeno.prm.go.model;

public interface Nameable extends IDataModel
{
    String getName();
}
