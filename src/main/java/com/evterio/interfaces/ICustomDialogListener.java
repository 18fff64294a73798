/*
 * Callback that receives the index of a chosen item; WhenWillYouEatTable calls it with the clicked
 * row's position.
 */
package com.evterio.interfaces;

public interface ICustomDialogListener{
    void setOnDialogItemListener(int index);
}
