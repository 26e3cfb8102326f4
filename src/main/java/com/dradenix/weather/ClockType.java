/*
 * The kind of text a TextStyle carries; new styles default to CT_CUSTOM.
 */
package com.dradenix.weather;

public enum ClockType {
    CT_CUSTOM,
    CT_TIME
}
