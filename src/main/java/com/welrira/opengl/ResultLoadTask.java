/*
 * Background task that loads one route section at one level and stores the result in a request
 * registry. It loads only if the registry's counter still equals the token captured when the task
 * was scheduled, so tasks left from an earlier reset do no work. A null load result stores
 * nothing.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.KeyedCache;
import com.welrira.services.navigation.RouteSection;

final class ResultLoadTask implements Runnable {
    final RouteDataLoader outer;
    final RequestRegistry requests;
    final long expected;
    final RouteDataLoader.SectionLoader load;
    final RouteSection section;
    final byte level;
    final boolean forced;

    ResultLoadTask(RouteDataLoader outer, RequestRegistry registry, long token, RouteDataLoader.SectionLoader loader, RouteSection section, byte level, boolean forced) {
        this.outer = outer;
        this.requests = registry;
        this.expected = token;
        this.load = loader;
        this.section = section;
        this.level = level;
        this.forced = forced;
    }

    @Override
    public final void run() {
        if (this.requests.counter.get() == this.expected) {
            KeyedCache result = this.load.load(this.section, this.level, this.forced);

            if (result != null) {
                this.requests.put(this.expected, this.level, result);
            }
        }
    }
}
