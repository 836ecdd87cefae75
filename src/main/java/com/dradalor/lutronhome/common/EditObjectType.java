/*
 * Kinds of object whose builder support is checked per type.
 */
package com.dradalor.lutronhome.common;

public enum EditObjectType {
    Timeclock, Keypad, HVAC
}
