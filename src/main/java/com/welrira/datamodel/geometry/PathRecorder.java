package com.welrira.datamodel.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Records addPath and finish calls so they can be replayed into another sink in the same order.
 */
public final class PathRecorder implements PathSink {

    private final List<Action2> actions = new ArrayList<Action2>();

    PathRecorder() {

    }

    @Override
    public final void addPath(List<PathPoint> points, float height, byte proj,
            byte level) {
        actions.add(new PathAction(points, height, proj, level));
    }

    @Override
    public final void finish() {
        actions.add(EndAction.getInstance());
    }

    private static final class EndAction implements Action2 {

        /**
         * One shared instance, since the action carries no state.
         */
        private static final Action2 instance = new EndAction();

        static Action2 getInstance() {
            return instance;
        }

        @Override
        public final void apply(PathSink sink) {
            sink.finish();
        }

    }

    private interface Action2 {

        void apply(PathSink layer);

    }

    private static final class PathAction implements Action2 {

        private final List<PathPoint> points;

        private final byte color;
        private final byte index;
        private final float eleva;

        PathAction(List<PathPoint> points, float eleva, byte color, byte index) {
            this.points = points;
            this.eleva = eleva;
            this.color = color;
            this.index = index;
        }

        @Override
        public final void apply(PathSink sink) {
            sink.addPath(points, eleva, color, index);
        }

    }

    /**
     * Replays all recorded calls in order and returns the same sink.
     */
    final <T extends PathSink> T replay(T sink) {
        for (Action2 a : actions) {
            a.apply(sink);
        }
        return sink;
    }

}
