/*
 * Directions a slide or gesture can take, with MD_NONE for no movement.
 */
package com.dradenix.weather;

public enum MoveDirection {
	MD_NONE,
	MD_UP,
	MD_DOWN,
	MD_LEFT,
	MD_RIGHT
}
