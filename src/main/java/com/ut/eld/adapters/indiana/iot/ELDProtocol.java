/*
 * Declares the ELDProtocol enum with two constants, OBD2 and J1939.
 */
package com.ut.eld.adapters.indiana.iot;

public enum ELDProtocol {
    OBD2,
    J1939
}
