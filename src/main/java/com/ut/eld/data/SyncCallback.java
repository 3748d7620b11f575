package com.ut.eld.data;

import androidx.annotation.NonNull;

import com.ut.eld.enums.SyncItem;

/**
 * Receives the outcome of a sync. Both paths are handed the non-null SyncItem that was synced.
 */
public interface SyncCallback {
    /**
     * Callback trigered when sync succeeded.
     */
    void onSuccess(@NonNull SyncItem result);

    /**
     * Callback triggered when sync failed.
     */
    void onError(@NonNull SyncItem result);
}
