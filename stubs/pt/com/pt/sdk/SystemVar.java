/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): tracker system variables readable with
 * GetSystemVar (EVENTS_STORED = number of stored events; the others hold what was set or fed).
 */
package com.pt.sdk;

public enum SystemVar {
    EVENTS_STORED,
    UART_STREAM_TOGGLE
}
