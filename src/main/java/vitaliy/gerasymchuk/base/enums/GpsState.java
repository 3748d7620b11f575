/*
 * Three-valued GPS state: not yet determined, enabled, or disabled.
 */
package vitaliy.gerasymchuk.base.enums;

public enum GpsState {
    UNDEFINED,
    ON,
    OFF
}
