/*
 * Supplies a value on demand; PreferenceStore uses it to read a setting only when the cache has no
 * value for it.
 */
package app.util;

public interface ValueLoader<T> {
    T execute();
}
