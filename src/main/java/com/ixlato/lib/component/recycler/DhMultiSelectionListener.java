/*
 * Declares selection handling by position, with the selected items returned as a list of T.
 */
package com.ixlato.lib.component.recycler;

import java.util.ArrayList;

public interface DhMultiSelectionListener<T> {

    void clearSelection();

    void toggleSelection(int position);

    int getSelectedItemCount();

    ArrayList<T> getSelectedItems();



}
