/*
 * Binary tree node for KdTree that holds one point and its left and right subtrees, either of
 * which may be null.
 */
package app.spatial;

public class KdNode<T extends KdPoint<T>> {
    KdNode<T> left;
    KdNode<T> right;
    T point;

    public KdNode(KdNode<T> l, KdNode<T> r, T n) {
        super();
        this.left = l;
        this.right = r;
        this.point = n;
    }
}
