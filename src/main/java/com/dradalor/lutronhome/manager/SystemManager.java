/*
 * Singleton that holds the loaded processor system in a volatile field; setting null unloads it.
 * getDefaultSystem throws a checked exception when nothing is loaded. safeGetCurrentSystemType
 * returns null instead, which AbstractBaseActivity uses to send screens back to the splash screen.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

/**
 * Holds the loaded processor system.
 */
public class SystemManager {
    private static final SystemManager INSTANCE = new SystemManager();
    private volatile ProcessorSystem defaultSystem;

    public static SystemManager getInstance() {
        return INSTANCE;
    }

    public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        // A local copy keeps a concurrent unload between the check and the return from producing
        // null.
        ProcessorSystem system = defaultSystem;
        if (system == null) {
            throw new SystemNotLoadedException();
        }
        return system;
    }

    public void setDefaultSystem(ProcessorSystem defaultSystem) {
        this.defaultSystem = defaultSystem;
    }

    public SystemType safeGetCurrentSystemType() {
        // Same single read, so a system cleared midway cannot cause a NullPointerException.
        ProcessorSystem system = defaultSystem;
        return system == null ? null : system.getSystemType();
    }
}
