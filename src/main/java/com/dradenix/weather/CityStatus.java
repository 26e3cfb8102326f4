/*
 * Update states of one city slot, compared by identity in the drawing and waiting code.
 */
package com.dradenix.weather;

/**
 * City status values. ordinal() follows declaration order, so reordering changes it.
 */
public enum CityStatus 
{
    ST_NEED_BE_UPDATE,
    ST_SET_NONE_DATA,
    ST_OK,
    ST_NOSET,
    ST_INIT,
    ST_UPDATING
}
