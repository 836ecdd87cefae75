/*
 * HVAC unit named by its integration id. Its operating-mode list is returned live, so loaders and
 * tests add or remove modes in place.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.HVACHelper;

import java.util.ArrayList;
import java.util.List;

public class HVAC {
    private final int integrationId;
    private final List<HVACHelper.HvacOperatingMode> availableOperatingModes = new ArrayList<>();

    public HVAC(int integrationId) {
        this.integrationId = integrationId;
    }

    public int getIntegrationId() {
        return integrationId;
    }

    public List<HVACHelper.HvacOperatingMode> getAvailableOperatingModes() {
        return availableOperatingModes;
    }
}
