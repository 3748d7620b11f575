/*
 * Chooses between a single location fix and continuous periodic location updates.
 */
package vitaliy.gerasymchuk.base.enums;

public enum LocationStrategy {
    ONE_SHOT,
    UPDATES
}
