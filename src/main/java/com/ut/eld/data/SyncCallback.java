package com.ut.eld.data;

import androidx.annotation.NonNull;

import status.SyncResult;

/**
 * Receives the outcome of a sync. Both paths are handed a non-null SyncResult.
 */
public interface SyncCallback {
    /**
     * Callback trigered when sync succeeded.
     */
    void onSuccess(@NonNull SyncResult result);

    /**
     * Callback triggered when sync failed.
     */
    void onError(@NonNull SyncResult result);
}
