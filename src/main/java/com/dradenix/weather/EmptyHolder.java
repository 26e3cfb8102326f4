/*
 * Declares no fields or methods, so an instance carries no state.
 */
package com.dradenix.weather;

final class EmptyHolder
{
}
