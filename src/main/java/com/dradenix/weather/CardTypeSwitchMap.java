/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.dradenix.weather;

final class CardTypeSwitchMap
{

    CardTypeSwitchMap()
    {
    }
}
