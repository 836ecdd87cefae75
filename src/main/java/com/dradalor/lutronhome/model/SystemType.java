/*
 * Processor families that version and builder rules tell apart.
 */
package com.dradalor.lutronhome.model;

public enum SystemType {
    HWQS, RADIORA2, HWI
}
