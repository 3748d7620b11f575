/*
 * Two status constants, Active and NotActive, with ordinals fixed by declaration order.
 */
package com.ut.eld.adapters.wireless.telematic.entity;

public enum  DTCStatus {
    Active,
    NotActive
}
