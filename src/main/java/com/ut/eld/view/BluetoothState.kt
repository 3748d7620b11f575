package com.ut.eld.view

/** Whether the phone's Bluetooth is on, as BluetoothStatesReceiver reports it. */
enum class BluetoothState { ON, OFF }
