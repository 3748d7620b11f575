package com.ut.eld.shared

/** [end] less [start] when both are set (positive) and [end] is above [start]; otherwise 0. */
fun subtractResult(start: Int, end: Int): Int = if (start > 0 && end > start) end - start else 0
