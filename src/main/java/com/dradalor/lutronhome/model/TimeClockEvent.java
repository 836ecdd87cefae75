/*
 * One event of a time clock, named by its index. Its enabled state is null, true or false. It is
 * volatile because the telnet reader thread writes it and other threads read it.
 */
package com.dradalor.lutronhome.model;

public class TimeClockEvent {
    private final TimeClock timeClock;
    private final int index;
    // Null until the processor has told it
    private volatile Boolean enabled;

    public TimeClockEvent(TimeClock timeClock, int index) {
        this.timeClock = timeClock;
        this.index = index;
    }

    public TimeClock getTimeClock() {
        return timeClock;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns null before any report, so unboxing it to boolean would throw.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
