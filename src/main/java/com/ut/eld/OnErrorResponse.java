/*
 * Callback reporting a failure as a value of type T.
 */
package com.ut.eld;

public interface OnErrorResponse<T> { void onError(T code); }
