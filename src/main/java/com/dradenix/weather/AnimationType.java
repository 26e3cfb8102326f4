/*
 * Enumerates three animation kinds: AT_NONE plus two update animations, with no behavior.
 */
package com.dradenix.weather;

public enum AnimationType
{
	AT_NONE,
	AT_S1_CITY_UPATE,
	AT_S2_UPDATE;
}
