/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): base of the tracker's responses and of
 * the app's answers (TrackerManager.sendResponse). A response carries key/value pairs.
 */
package com.pt.sdk;

import java.util.EnumMap;
import java.util.Map;

public abstract class BaseResponse {

    public enum Key { VIN }

    private final Map<Key, String> values = new EnumMap<>(Key.class);

    public boolean containsKey(Key key) {
        return values.containsKey(key);
    }

    public String getValue(Key key) {
        return values.get(key);
    }

    protected void putValue(Key key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
