package com.ut.eld.gpstab.service;

/**
 * Whether the GPS tab's tracker (TrackerService) is stopped: set as the service starts and ends,
 * read where GPS diagnostics are logged.
 */
public class TrackerState {
    public static volatile boolean isStopped = true;
}
