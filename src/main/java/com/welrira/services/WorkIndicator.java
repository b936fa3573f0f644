/*
 * Declares a sink for the app's current work state, with the enum of possible states.
 */
package com.welrira.services;

public interface WorkIndicator {
    void setWorkType(WorkType workType);

    public static enum WorkType {
        NONE,
        CONNECTING,
        DISCONNECTED,
        DISCONNECTED_ROAMING,
        GENERIC_NETWORK,
        DOWNLOADING_MAP,
        DOWNLOADING_ROUTE, 
        SENDING_REPORT,
        OPENING_MAP;

        /**
         * Each constant's ordinal equals its index in values(), so with the nine constants the
         * result is {0, 1, …, 8}. Adding or reordering constants changes these numbers.
         */
        public static int[] ordinals() {
            WorkType[] values = values();
            int[] ordinals = new int[values.length];
            int o = 0;
            for (WorkType v : values) {
                ordinals[o++] = v.ordinal();
            }
            return ordinals;
        }
    }
}
