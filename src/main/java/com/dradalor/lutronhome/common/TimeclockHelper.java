package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.TimeClockEvent;

public class TimeclockHelper {
    // Action of the TIMECLOCK command that reads or sets an event's enabled state
    public static final int EVENT_ENABLED_ACTION = 5;

    private TimeclockHelper() {
    }

    public static void sendCommandToQueryEventEnabled(TimeClockEvent event) {
        TelnetManager.getInstance().sendCommands("?TIMECLOCK," + event.getTimeClock().getIntegrationId() + ","
                + EVENT_ENABLED_ACTION + "," + event.getIndex());
    }
}
