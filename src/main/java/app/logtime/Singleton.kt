/*
 * Declares an empty Kotlin object, a single shared instance with no members or state.
 */
package app.logtime

object Singleton
