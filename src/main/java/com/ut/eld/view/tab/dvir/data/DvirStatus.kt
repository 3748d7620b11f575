package com.ut.eld.view.tab.dvir.data

/**
 * State of a vehicle inspection report's defects: none found, found and not fixed, fixed, or being
 * worked on. Stored and sent by name.
 */
enum class DvirStatus {
    None,
    NotFixed,
    Fixed,
    WorkOnIt
}
