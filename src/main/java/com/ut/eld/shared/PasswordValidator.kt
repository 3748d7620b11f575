package com.ut.eld.shared

/**
 * The rule a new password must meet before it is sent: at least [MIN_LENGTH] characters, with a
 * letter and a digit among them.
 */
object PasswordValidator {

    private const val MIN_LENGTH = 8

    fun isPasswordStrong(password: String): Boolean =
        password.length >= MIN_LENGTH && password.any { it.isLetter() } && password.any { it.isDigit() }
}
