/*
 * Immutable holder for a single integer message code, fixed when the object is built.
 */
package com.evterio.smartmeter;

public class MessageEvent {
    public final int message;

    public MessageEvent(int message) {
        this.message = message;
    }
}
