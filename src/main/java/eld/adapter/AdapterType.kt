package eld.adapter

/** The engine adapters the app can talk to; None while no adapter is in use. */
enum class AdapterType { BlueFire, IOSiX, None, PacificTrack, WirelessLink }
