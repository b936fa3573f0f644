package com.welrira.opengl;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.RankedItem;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Divides the camera frustum into a grid both subdivides and groups
 * the visible shapes.<br>
 *
 * It divides the frustum into {@link Bucket}s
 * which contain a group of shapes which are inside predetermined bounds.
 *
 * @param <T> a type of the {@link BufferedShape}s.
 */
abstract class FrustumGrid<T extends BufferedShape> extends AbstractVisibilityHandler<T> {

    // ----------------------------------------------------- INSTANCE VARIABLES

    /**
     * A subdivision of the the view frustum.
     */
    private final HalfPlane[] columnPlanes, rowPlanes;

    /**
     * Subdivision steps.
     */
    private final double columnStep, rowStep;

    /**
     * Buckets divide the view frustum to predefined areas.
     */
    final FrustumGrid<T>.Bucket initialBucket;
    /**
     * Row-major list of columns * rows buckets; index row * columns + column. The first bucket
     * holds every rendered shape until rebucket spreads them.
     */
    final List<FrustumGrid<T>.Bucket> buckets;

    /**
     * Corners of the frustum.<br>
     * Array structure:<br><br>
     *
     * <code>
     * (x_ll, y_ll)<br>
     * (x_tl, y_tl)<br>
     * (x_tr, y_tr)<br>
     * (x_br, y_br)<br>
     * </code>
     *
     */
    private final double[] corners;

    /**
     * Number of columns.
     */
    private final int columns;

    // ------------------------------------------------------------ CONSTRUCTOR

    FrustumGrid(final int columns, final int rows) {
        // Column iterations
        this.columns = columns;
        // n columns need n - 1 dividing planes; one column or one row gives an empty plane array.
        columnPlanes = createPlanes(columns - 1);
        rowPlanes = createPlanes(rows - 1);

        columnStep = 1.0 / columns;
        rowStep = 1.0 / rows;

        initialBucket = new Bucket();
        final int a_buckets = columns * rows;
        final List<FrustumGrid<T>.Bucket> buckets = new ArrayList<FrustumGrid<T>.Bucket>(a_buckets);
        buckets.add(initialBucket);

        for(int a = 1; a < a_buckets; a++) {
            buckets.add(new Bucket());
        }

        this.buckets = buckets;
        // Eight values: x and y of the four corners, filled by setFilter.
        this.corners = new double[8];
    }

    private static HalfPlane[] createPlanes(final int size) {
        final HalfPlane[] planes = new HalfPlane[size];

        for (int i = 0; i < planes.length; i++) {
            planes[i] = new HalfPlane();
        }

        return planes;
    }

    // ----------------------------------------------------------------- METHODS

    /**
     * Adds a shape to initial bucket.
     */
    @Override
    protected void render(T shape) {
        // Shapes are added only to the first bucket; rebucket must run before buckets other than
        // the first are read.
        initialBucket.append(shape); // Add to bucket
    }

    /**
     * Sets the camera frustum and places the planes dividing it into the grid.
     */
    @Override
    protected final void setFilter(final CameraFrustum filter) {
        // Setting the clipping plane (camera frustum)
        super.setFilter(filter);

        // Reading the corners of the frustum
        filter.copyCorners(corners);
        // Corners are read into locals because the row loop advances the tl and ll values in
        // place.
        double x_ll = corners[0], y_ll = corners[1], x_tl = corners[2], y_tl = corners[3], x_tr = corners[4],
               y_tr = corners[5], x_br = corners[6], y_br = corners[7];

        // Let d_x1 = (x_tl - x_ll), d_y1 = (y_tl - y_ll)
        // Let d_x2 = (x_tr - x_br), d_y2 = (y_tr - y_br)
        final double dx1 = (x_tl - x_ll) * this.columnStep, dy1 = (y_tl - y_ll) * this.columnStep,
                     dx2 = (x_tr - x_br) * this.columnStep, dy2 = (y_tr - y_br) * this.columnStep;

        // Setting the planes between the columns
        final HalfPlane[] columnPlanes = this.columnPlanes;
        final int a = columnPlanes.length;
        double x1 = x_ll, y1 = y_ll, x2 = x_br, y2 = y_br;

        // Each column plane joins points a step further along the ll-tl and br-tr edges; with 4
        // columns the planes lie at 1/4, 2/4 and 3/4.
        for (int i = 0; i < a; i++) {
            HalfPlane plane = columnPlanes[i];

            // From 1 to n - 1
            x1 += dx1;
            y1 += dy1;
            x2 += dx2;
            y2 += dy2;
            plane.setLine(x1, y1, x2, y2);
        }

        // Let d_x3 = (x_br - x_ll), d_y3 = (y_br - y_ll)
        // Let d_x4 = (x_tr - x_tl), d_y4 = (y_tr - y_tl)
        final double dx3 = (x_br - x_ll) * this.rowStep, dy3 = (y_br - y_ll) * this.rowStep,
                     dx4 = (x_tr - x_tl) * this.rowStep, dy4 = (y_tr - y_tl) * this.rowStep;

        // Setting the planes between the rows
        final HalfPlane[] rowPlanes = this.rowPlanes;
        final int b = rowPlanes.length;

        // Loop for every row-wise plane
        for (int i = 0; i < b; i++) {
            HalfPlane plane = rowPlanes[i];

            // From 1 to n - 1
            x_tl += dx4;
            y_tl += dy4;
            x_ll += dx3;
            y_ll += dy3;
            plane.setLine(x_tl, y_tl, x_ll, y_ll);
        }
    }

    /**
     * Checks whether a shape is within the division planes
     * and adds it to the appropriate buckets.
     */
    protected final void rebucket() {
        // Shapes outside each row plane move from the current row's first bucket to the next row's
        // first bucket; each row is then split across columns. Assumes all shapes start in the
        // first bucket.
        FrustumGrid<T>.Bucket head = this.initialBucket;
        int i = 0;

        // Splitting into rows
        for (final HalfPlane plane : rowPlanes) {
            // Step 1: pick out subsequent first-level buckets
            final FrustumGrid<T>.Bucket tail = bucketAt(i + columns);

            for (Iterator<T> shapeIterator = head.iterator(); shapeIterator.hasNext();) {
                // Step 2: move the shapes beyond the plane into the next row
                final T candidate = shapeIterator.next();
                if(!plane.containsPoint(candidate.getPosition())) {
                    shapeIterator.remove();
                    tail.append(candidate);
                }
            }

            // Step 3: distribute shapes from the bucket into each corresponding column
            distribute(i, head);
            i += columns;
            head = tail;
        }

        // The last row has no plane after it and is only split by columns.
        distribute(i, head);

        // Calculating medoids
        for (final Bucket bucket : buckets) {
            // The center is the mean latitude and longitude of the bucket's shapes; an empty
            // bucket gets center (0, 0) because the size is raised to 1.
            double center_x = 0.0, center_y = 0.0;

            for (Iterator<T> shapeIterator = bucket.items.iterator(); shapeIterator.hasNext();) {
                GeoLocation bounds = shapeIterator.next().getPosition();
                center_x += bounds.getLatitude();
                center_y += bounds.getLongitude();
            }

            final int size = Math.max(1, bucket.items.size());
            bucket.centerX = center_x / size;
            bucket.centerY = center_y / size;
            // First pass considers only preferred shapes; pickClosest sets hasSelection when it
            // finds one.
            T medoid = pickClosest(bucket, true);

            // Marks the selected medoid
            if(bucket.hasSelection) {
                bucket.setSelected(medoid);
            }
        }

        // Selecting among all shapes in buckets that still have no selection
        for (final Bucket bucket : buckets) {
            // Buckets with no accepted preferred shape fall back to any accepted shape.
            if (!bucket.hasSelection) {
                bucket.setSelected(pickClosest(bucket, false));
            }
        }
    }

    private FrustumGrid<T>.Bucket bucketAt(final int index) {
        final FrustumGrid<T>.Bucket temp = buckets.get(index);
        // Clearing also resets hasSelection for the reused bucket.
        temp.clear();

        return temp;
    }


    /**
     * Starting at bucket i, shapes outside each column plane move one bucket to the right, so
     * after the loop every shape sits in its column within row i.
     */
    private void distribute(int i, FrustumGrid<T>.Bucket head) {
        for (final HalfPlane plane : columnPlanes) {
            // Second split point
            final FrustumGrid<T>.Bucket tail = bucketAt(++i);

            if (!head.isEmpty()) {
                for (Iterator<T> shapeIterator = head.iterator(); shapeIterator.hasNext();) {
                    final T candidate = shapeIterator.next();

                    if (!plane.containsPoint(candidate.getPosition())) {
                        shapeIterator.remove();
                        tail.append(candidate);
                    }
                }
            }

            head = tail;
        }
    }

    /**
     * @param isCenter whether to consider only the preferred shapes
     *
     * @return the highest rank shape closest to the center of the bucket.
     */
    private T pickClosest(final FrustumGrid<T>.Bucket bucket, final boolean isCenter) {
        // Higher rank always wins; with equal rank the shape nearest the center wins. The first
        // accepted shape records its distance as the current minimum.
        double min = Double.POSITIVE_INFINITY,
                cur;
        RankedItem lastRank = null,
               currRank;
        BufferedShape result = null,
                  current;

        // Loops through the shapes and picks the highest rank one closest to the center
        for (final Iterator<T> it = bucket.iterator(); it.hasNext();) {
            current = it.next();

            if ((!isCenter || current.getRouteData().isHighlighted()) && accepts((T) current)) {
                currRank = current.getRouteData();

                if (lastRank == null) {
                    min = FPSphericalProjection.distanceApproximated(bucket.centerX, bucket.centerY, current.getPosition().getLatitude(), current.getPosition().getLongitude());
                    lastRank = currRank;
                    result = current;
                    continue;
                }

                // Updates pointers to
                // shape with the highest rank or
                // most central shape
                final int diff = currRank.compareTo(lastRank);
                if (diff >= 0) {
                    final GeoLocation position = current.getPosition();
                    cur = FPSphericalProjection.distanceApproximated(bucket.centerX, bucket.centerY, position.getLatitude(), position.getLongitude());

                    if (diff > 0 || cur < min) {
                        min = cur;
                        lastRank = currRank;
                        result = current;
                    }
                }
            }
        }

        if(result != null) {
            // select is called on the chosen shape even when it is not later marked through
            // setSelected.
            bucket.hasSelection = true; // Marks that bucket has a selected shape
            select((T) result);
        }

        return (T) result;
    }

    /**
     * Checks whether given shape may be selected.
     *
     * @param shape A candidate shape.
     */
    protected abstract boolean accepts(T shape);

    /**
     * Selects given shape (if suitable).
     *
     * @param shape A suitable shape.
     */
    protected abstract void select(T shape);



    // ------------------------------------------------------------ NESTED CLASS

    /**
     * A group of shapes lying in one cell of the grid.
     */
    protected final class Bucket extends AbstractCollection<T> {

        final Collection<T> items;
        double centerX, centerY;
        /**
         * Reset by clear; set once pickClosest finds a shape.
         */
        boolean hasSelection; // Flag representing selection change

        Bucket() {
            this.items = new LinkedList<T>();
        }

        @Override
        public final boolean add(final T o) {
            // Unchecked cast; a non-T object fails only when it is later used as T.
            return append(o);
        }

        public final boolean append(final T item) {
            return items.add(item);
        }

        @Override
        public final void clear() {
            items.clear();
            hasSelection = false;
        }

        @Override
        public final Iterator<T> iterator() {
            return items.iterator();
        }

        @Override
        public final int size() {
            return items.size();
        }

        final void setSelected(final T selectedShape) {
            for (final T shape : items) {
                // Reference identity: exactly the chosen shape is marked selected, all others
                // unselected; null unselects every shape.
                shape.setActive(shape == selectedShape);
            }
        }

    }
}
