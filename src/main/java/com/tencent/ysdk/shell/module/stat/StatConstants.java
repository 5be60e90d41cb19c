package com.tencent.ysdk.shell.module.stat;

public class StatConstants {
    /**
     * The kind of page an event is reported from.
     */
    public enum PageType {
        LOGIN("login"), PAY("pay"), WEB("web");

        private final String value;

        PageType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }

    /**
     * What the player did on a page.
     */
    public enum EventType {
        EXPOSURE("exposure"), CLICK("click"), CLOSE("close");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }
}
