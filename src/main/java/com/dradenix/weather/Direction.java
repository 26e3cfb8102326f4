/*
 * Four directional constants: up, down, left and right.
 */
package com.dradenix.weather;

public enum Direction {
    VCD_UP,
    VCD_DOWN,
    VCD_LEFT,
    VCD_RIGHT
}
