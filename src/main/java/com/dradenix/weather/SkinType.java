/*
 * Widget skin sizes 4x2, 4x1, 2x2 and 2x1, plus ST_UNKNOWN.
 */
package com.dradenix.weather;

public enum SkinType
{
	ST_4x2,
	ST_4x1,
	ST_2x2,
	ST_2x1,
	ST_UNKNOWN;
}
