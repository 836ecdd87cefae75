/*
 * Time clock with an integration id and a list of events. When registered through
 * TelnetManager.addTimeClockUpdateReceiver, it sees every reported line and updates the enabled
 * state of matching events.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.TimeclockHelper;

import java.util.ArrayList;
import java.util.List;

public class TimeClock extends ProgrammableObject {
    private final int integrationId;
    private final List<TimeClockEvent> events = new ArrayList<>();

    public TimeClock(int integrationId) {
        this.integrationId = integrationId;
    }

    public int getIntegrationId() {
        return integrationId;
    }

    public List<TimeClockEvent> getAllTimeClockEvents() {
        return events;
    }

    // Takes "~TIMECLOCK,<id>,5,<event>,<state>" (1 enabled, 2 disabled) into the matching event
    public void timeClockUpdateReceived(String line) {
        // Example: on clock 1 with an event at index 1, "~TIMECLOCK,1,5,1,2" sets that event to
        // false. Any state other than "1" counts as disabled, and lines that do not split into
        // exactly five fields are ignored.
        String[] parts = line.split(",");
        if (parts.length == 5 && parts[0].equals("~TIMECLOCK") && parts[1].equals(String.valueOf(integrationId))
                && parts[2].equals(String.valueOf(TimeclockHelper.EVENT_ENABLED_ACTION))) {
            for (TimeClockEvent event : events) {
                if (parts[3].equals(String.valueOf(event.getIndex()))) {
                    event.setEnabled(parts[4].equals("1"));
                }
            }
        }
    }
}
