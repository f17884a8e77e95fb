/*
 * Declares two argument-less callbacks that an implementing view provides, one to set its
 * information and one to invalidate it.
 */
package com.zalbeno.prm.go.ui.interfaces;

public interface EmptyView {
  void setEmptyViewInformation();

  void invalidateEmptyView();
}
