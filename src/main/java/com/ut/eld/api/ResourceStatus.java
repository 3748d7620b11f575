package com.ut.eld.api;

/**
 * State of a {@link Resource}: still running, finished with data, or failed.
 */
public enum ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING
}
