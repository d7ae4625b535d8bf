/*
 * Compile-time boolean constants that switch optional features and one debug option.
 */
package com.zentevia;

public final class Features
{
    public static final boolean WAKE_ON_LAN_SUPPORT = true;
    public static final boolean UP_DOWN_CHANNEL_CHANGE = true;
    
    public static final boolean DEBUG_ENABLE_LEAK_CANARY = false;
}
