/*
 * Declares a password-reset operation that takes the new password and reports success, or an error
 * message, through an optional callback.
 */
package com.ut.eld.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResetPasswordUseCase {

    void resetPassword(@NonNull String newPassword, @Nullable ResetPasswordCallback callback);

    interface ResetPasswordCallback{
        void onPasswordResetSuccess();

        void onPasswordResetError(@NonNull String error);
    }

}
