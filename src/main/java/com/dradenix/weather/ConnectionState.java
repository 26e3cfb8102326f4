/*
 * Enumerates nine connection-state constants; it has no fields, methods or transitions.
 */
package com.dradenix.weather;

public enum ConnectionState
{
    HCS_INIT, HCS_CONNECTING, HCS_CONNECTED, HCS_SENT, HCS_RECEIVED, HCS_READY, 
    HCS_DISCONNECT, HCS_NETWORK_ERROR, HCS_TIMEOUT
}
