/*
 * Callback that delivers a test strip position as an int when a choice is submitted.
 */
package com.evterio.interfaces;

public interface onSubmitIndexListener {

    void setOnSubmitListener(int testStripPosition);

}
