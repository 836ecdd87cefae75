/*
 * Immutable holder of a system's type, read through SystemManager.
 */
package com.dradalor.lutronhome.model;

public class ProcessorSystem {
    private final SystemType systemType;

    public ProcessorSystem(SystemType systemType) {
        this.systemType = systemType;
    }

    public SystemType getSystemType() {
        return systemType;
    }
}
