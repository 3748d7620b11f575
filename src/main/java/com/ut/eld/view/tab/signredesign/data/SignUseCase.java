/*
 * Contract for recording a non-null signature on a daily log.
 */
package com.ut.eld.view.tab.signredesign.data;

import androidx.annotation.NonNull;

import com.ut.eld.view.tab.signredesign.data.model.Sign;

/**
 * Signs a daily log.
 */
public interface SignUseCase {
    void sign(@NonNull Sign sign);
}
