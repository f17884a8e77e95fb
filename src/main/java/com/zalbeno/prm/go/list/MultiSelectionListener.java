/*
 * Contract for toggling, clearing, counting and reading back selected items by position.
 */
package com.zalbeno.prm.go.list;

import java.util.ArrayList;

public interface MultiSelectionListener<T> {
    public void toggleSelection(int pos);

    public void clearSelection();

    public int getSelectedItemCount();

    public ArrayList<T> getSelectedItems();
}
