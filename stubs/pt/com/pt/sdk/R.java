package com.pt.sdk;

/**
 * Stand-in for the resource ids of the PacificTrack SDK (com.pt.sdk). The app's bindings name the
 * ids of their own layouts ("title", "text") through the SDK's R, whose ids the app's R holds too.
 */
public final class R {
    public static final class id extends com.ut.eld.R.id {
    }
}
