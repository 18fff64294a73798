/*
 * Callbacks fired for left and right swipe gestures.
 */
package com.evterio.interfaces;

public interface ISwipeOptions {

    void onSwipeLeft();

    void onSwipeRight();

}
