/*
 * Two tracker kinds, app-level and global, with no extra data attached.
 */
package com.norveza;

public enum TrackerType
{
    APP_TRACKER,
    GLOBAL_TRACKER,
}
