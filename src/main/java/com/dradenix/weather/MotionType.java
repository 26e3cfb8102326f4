/*
 * Passed to SlideMotion to choose how a slide ends at its edge.
 */
package com.dradenix.weather;

public enum MotionType
{
    MT_SLIDE_EDGE_STOP,
    MT_SLIDE_EDGE_REBOUNDING
}
