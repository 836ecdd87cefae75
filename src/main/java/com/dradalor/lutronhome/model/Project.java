/*
 * Singleton of the loaded project. The HVAC and time-clock lists are returned live for loaders to
 * fill, with no synchronization. The app version string is "0" until set.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded project; whoever loads it fills it.
 */
public class Project {
    private static final Project INSTANCE = new Project();
    private final List<HVAC> hvacs = new ArrayList<>();
    private final List<TimeClock> timeClocks = new ArrayList<>();
    private String appVersion = "0";

    public static Project getInstance() {
        return INSTANCE;
    }

    public List<HVAC> getHVACs() {
        return hvacs;
    }

    public List<TimeClock> getTimeClockList() {
        return timeClocks;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
