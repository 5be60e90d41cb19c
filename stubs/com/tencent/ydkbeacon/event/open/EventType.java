/*
 * Stand-in for the beacon reporting library, which is not served: how soon an event is sent.
 */
package com.tencent.ydkbeacon.event.open;

public enum EventType {
    NORMAL, REALTIME
}
