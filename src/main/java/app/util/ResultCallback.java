/*
 * Single-method callback that receives one result value of type T.
 */
package app.util;

public interface ResultCallback<T> {
    void onResult(T param);
}
