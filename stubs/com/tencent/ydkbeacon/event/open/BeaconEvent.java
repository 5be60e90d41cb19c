/*
 * Stand-in for the beacon reporting library, which is not served: one event, made with its builder.
 */
package com.tencent.ydkbeacon.event.open;

import java.util.Map;

public class BeaconEvent {
    String appKey;
    String code;
    boolean isSucceed;
    EventType type = EventType.NORMAL;
    Map<String, String> params;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final BeaconEvent event = new BeaconEvent();

        public Builder withAppKey(String appKey) {
            event.appKey = appKey;
            return this;
        }

        public Builder withCode(String code) {
            event.code = code;
            return this;
        }

        public Builder withIsSucceed(boolean isSucceed) {
            event.isSucceed = isSucceed;
            return this;
        }

        public Builder withType(EventType type) {
            event.type = type;
            return this;
        }

        public Builder withParams(Map<String, String> params) {
            event.params = params;
            return this;
        }

        public BeaconEvent build() {
            return event;
        }
    }
}
