/*
 * Either a job's value or a cancellation marker. cancelled() carries a null value, while the
 * one-argument constructor marks any value, even null, as not cancelled.
 */
package com.welrira.ui.utils.jobdialogs;

final class JobResult<V> {
        final V value;
        final boolean cancelled;

        JobResult(V value) {
                this(value, false);
        }

        private JobResult(V value, boolean cancelled) {
                this.value = value;
                this.cancelled = cancelled;
        }

        static <V> JobResult<V> cancelled() {
                return new JobResult<V>(null, true);
        }
}
