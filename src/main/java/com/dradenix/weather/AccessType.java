/*
 * Enumerates eight access-type constants; the enum declares no fields or methods.
 */
package com.dradenix.weather;

public enum AccessType
{
    AT_CMWAP, AT_CMNET, AT_UNIWAP, AT_UNINET, AT_CTWAP, AT_WIFI, AT_UNKNOWN, AT_NONE
}
