/*
 * Records addPath and finish calls as a list of actions. replay applies them in the same order to
 * another sink and returns that sink.
 */
package com.welrira.datamodel.geometry;

import java.util.ArrayList;
import java.util.List;

public final class PathRecorder implements PathSink {

    private final List<Action> actions = new ArrayList<Action>();

    PathRecorder() {

    }

    @Override
    public final void addPath(List<PathPoint> points, float height, byte proj,
            byte level) {
        // The points list is kept by reference, so callers must not change it afterwards.
        actions.add(new PathAction(points, height, proj, level));
    }

    @Override
    public final void finish() {
        actions.add(EndAction.getInstance());
    }

    private static final class EndAction implements Action {

        /**
         * Stateless, so one shared instance serves every finish.
         */
        private static final Action instance = new EndAction();

        static Action getInstance() {
            return instance;
        }

        @Override
        public final void apply(PathSink sink) {
            sink.finish();
        }

    }

    private interface Action {

        void apply(PathSink layer);

    }

    private static final class PathAction implements Action {

        private final List<PathPoint> points;

        private final byte color;
        private final byte index;
        private final float eleva;

        /**
         * height, proj and level from addPath arrive here as eleva, color and index and go back
         * out in the same positions.
         */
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
     * Actions are never cleared, so replay can run any number of times.
     */
    final <T extends PathSink> T replay(T sink) {
        for (Action a : actions) {
            a.apply(sink);
        }
        return sink;
    }

}
