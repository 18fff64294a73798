/*
 * Callback that asks the receiver to delete the list item at an int index.
 */
package com.evterio.interfaces;

public interface IListviewAction {
    void deleteItem(int index);
}
