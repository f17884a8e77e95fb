package com.zalbeno.prm.go.ui.interfaces;

import com.zalbeno.prm.go.ui.BaseActivity;

/**
 * Tabs also get back presses through the listener contract inherited from BaseActivity.
 */
public interface PhysicianHomeTab extends BaseActivity.OnBackPressedListener {

  /**
   * Called when pages are added to or removed from the current tab.
   */
  void onPagesChanged(boolean empty);
}
