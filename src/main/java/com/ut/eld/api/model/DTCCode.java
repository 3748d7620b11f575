/*
 * A plain holder of a code's Value and Status strings, both public fields.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;

public class DTCCode {
    @NonNull
    public String Value;
    @NonNull
    public String Status;
}
