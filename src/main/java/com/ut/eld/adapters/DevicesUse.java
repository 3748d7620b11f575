/*
 * Declares the DevicesUse enum with six constants, ending with None.
 */
package com.ut.eld.adapters;

public enum DevicesUse {
    BlueFire,
    WirelessLink,
    Indiana,
    IOSiX,
    NexiQ,
    None
}
