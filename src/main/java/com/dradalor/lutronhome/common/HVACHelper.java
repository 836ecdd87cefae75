package com.dradalor.lutronhome.common;

public class HVACHelper {
    private HVACHelper() {
    }

    // Operating modes of the integration protocol, in its order
    public enum HvacOperatingMode {
        OFF, HEAT, COOL, AUTO, EM_HEAT, LOCKED_OUT, FAN, DRY
    }
}
