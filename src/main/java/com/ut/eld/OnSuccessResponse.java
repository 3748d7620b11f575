/*
 * Callback receiving a successful response of type T.
 */
package com.ut.eld;

public interface OnSuccessResponse<T> { void onSuccess(T response); }
