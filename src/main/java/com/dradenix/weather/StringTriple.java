/*
 * Holds three public String fields with no logic or defaults.
 */
package com.dradenix.weather;

public final class StringTriple
{

    public StringTriple()
    {
    }

    public String imei;
    public String osVersion;
    public String model;
}
