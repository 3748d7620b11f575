/*
 * Nearest-neighbour index over points that cycles through three axes and is fixed once built. The
 * constructor sorts the points by the current axis, makes the middle element the node and recurses
 * on each half with the next axis. nearest walks down toward the target, then on the way back
 * checks the opposite branch whenever the pruning test allows. An empty list gives a null root, so
 * nearest needs at least one point.
 */
package app.spatial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KdTree<T extends KdPoint<T>> {
    private final static int KD_K = 3;
    private final KdNode<T> root;

    public KdTree(List<T> points) {
        super();
        this.root = build(points, 0);
    }

    private KdNode<T> build(List<T> points, int axis) {
        if (points.isEmpty()){
            return null;
        }
        // Sorts the list in place, and at the top call this is the caller's list. The comparator
        // comes from the first point, and the axis wraps modulo KD_K, so depth 3 splits on axis 0
        // again.
        Collections.sort(points, points.get(0).axisComparator(axis % KD_K));
        // For example, five points give median 2: the left child is built from indices 0–1 and the
        // right child from 3–4. Copying into new ArrayLists means each recursion sorts its own
        // list.
        int median = points.size() / 2;
        int nextAxis = axis + 1;
        return new KdNode<>(build(new ArrayList<>(points.subList(0, median)), nextAxis), build(new ArrayList<>(points.subList(median + 1, points.size())), nextAxis), points.get(median));
    }

    /**
     * Goes down the side chosen by comparing the target on this axis, with ties going right, and
     * takes the best node found there; a leaf side falls back to current.
     */
    private KdNode<T> searchNearest(KdNode<T> current, T target, int axis) {
        int currentAxis = axis % KD_K;
        Comparator axisComparator = target.axisComparator(currentAxis);
        int comparison = axisComparator.compare(target, current.point);
        KdNode<T> nextBranch;
        if (comparison < 0) {
            nextBranch = current.left;
        } else {
            nextBranch = current.right;
        }
        KdNode<T> opBranch;
        if (comparison < 0) {
            opBranch = current.right;
        } else {
            opBranch = current.left;
        }

        KdNode<T> best;
        if (nextBranch == null) {
            best = current;
        } else {
            best = searchNearest(nextBranch, target, axis + 1);
        }

        // Strict < keeps the deeper node when the distances tie.
        if (current.point.distance(target) < best.point.distance(target)) {
            best = current;
        }
        // The opposite branch can only hold a closer point if the splitting plane is nearer than the current best
        if (opBranch != null) {
            if (current.point.coordinate(target, currentAxis) < best.point.distance(target)) {
                KdNode<T> temp = searchNearest(opBranch, target, axis + 1);
                if (temp.point.distance(target) < best.point.distance(target)) {
                    best = temp;
                }
            }
        }
        return best;
    }

    /**
     * Returns the stored point closest to t as judged by searchNearest, not t itself.
     */
    public T nearest(T t) {
        KdNode<T> node = searchNearest(root, t, 0);
        return node.point;
    }
}
