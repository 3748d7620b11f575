/*
 * fromOrdinal maps a declaration index from 0 to 4 back to its constant; other indexes throw.
 */
package com.ut.eld.enums

enum class HosType {
    BREAK,
    DRIVE,
    SHIFT,
    CYCLE,
    RECAP;

    companion object {
        fun fromOrdinal(ordinal: Int): HosType {
            return values()[ordinal]
        }
    }
}
