/*
 * Common contract for model objects identified by a string id.
 */
package com.zalbeno.prm.go.model;

public interface IDataModel {
    String getId();
}
