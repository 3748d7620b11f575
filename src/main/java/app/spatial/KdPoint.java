/*
 * Base class that point types extend so KdTree can sort them by axis, read an axis coordinate and
 * measure distances.
 */
package app.spatial;

import java.util.Comparator;

public abstract class KdPoint<T> {
    protected abstract double coordinate(T point, int axis);
    protected abstract Comparator axisComparator(final int axis);

    protected abstract double distance(final T other);
}
