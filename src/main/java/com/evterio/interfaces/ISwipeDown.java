/*
 * Callback fired for a downward swipe gesture.
 */
package com.evterio.interfaces;

public interface ISwipeDown {
    void onSwipeDown();
}
