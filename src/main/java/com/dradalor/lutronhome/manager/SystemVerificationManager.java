package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;

/**
* Class used to verified that the system is capable of something.
 */
public class SystemVerificationManager {

    /**
     * Verify that this system model capable of sending tweak commands in EM_heat mode.
     */
    private static void verifyHVACEmergencyModeAvailability() {
        try {
            // If no system is loaded, the catch leaves every HVAC's modes as they were.
            if (CompatibilityManager.isEmergencyHeatQuerySupported(SystemManager.getInstance().getDefaultSystem())) {
                for (HVAC hvac : Project.getInstance().getHVACs()) {
                    //If HVAC supports EMHEAT, but system model does not then remove.
                    if (hvac.getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.EM_HEAT) &&
                            !TelnetManager.getInstance().sendHVACEmergencyModeAvailabilityQueryCommand(hvac.getIntegrationId())) {
                        // Changes the HVAC's own mode list. This is not the collection being
                        // iterated, so the loop is unaffected.
                        hvac.getAvailableOperatingModes().remove(HVACHelper.HvacOperatingMode.EM_HEAT);
                    }
                }
            }
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize each timeclock event to have monitoring.
     */
    private static void initializeTimeclockEventMonitoring() {
        for (TimeClock tc : Project.getInstance().getTimeClockList()) {
            // Each timeclock is registered as a receiver before its events' enabled state is
            // queried.
            TelnetManager.getInstance().addTimeClockUpdateReceiver(tc);
            for (TimeClockEvent event : tc.getAllTimeClockEvents()) {
                TimeclockHelper.sendCommandToQueryEventEnabled(event);
            }
        }
    }

    /**
     * Initialize Device Lock State Monitoring (added in 13.0) to be enabled on system connection.
     */
    private static void initializeDeviceMonitoring() {
        if(CompatibilityManager.isDeviceLockStateMonitoringOffByDefault()) {
            // Sent only for HWQS projects at app version 13.0 or later.
            final String enableDeviceLockStateMonitoringCmd = "#MONITORING,14,1";
            TelnetManager.getInstance().sendCommands(enableDeviceLockStateMonitoringCmd);
        }
    }

    /**
     * Runs the HVAC check, the timeclock queries and the device-lock monitoring in this order.
     */
    public static void verifySystem(){
        verifyHVACEmergencyModeAvailability();
        initializeTimeclockEventMonitoring();
        initializeDeviceMonitoring();
    }

}
