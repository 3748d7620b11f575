/*
 * Four-value enum naming the kinds of items to sync.
 */
package com.ut.eld.enums;

public enum SyncItem {
    Statuses, IntermediateLocation, EngineStatus, DrivingEvents
}
