/*
 * Three-valued network state: not yet determined, connected, or disconnected.
 */
package vitaliy.gerasymchuk.base.enums;

public enum NetworkState {
    UNDEFINED,
    ON,
    OFF
}
