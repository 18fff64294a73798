/*
 * Callbacks that pass a double test strip position on submit and an int graph resource for an
 * animation.
 */
package com.evterio.interfaces;

public interface I2in1SmartListener {
    void setOnSubmitListener(double testStripPosition);

    void setAnimation(int graphResource);
}
