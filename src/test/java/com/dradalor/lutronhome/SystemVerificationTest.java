/*
 * Checks what the app does right after it connects to a processor. Each test starts a loopback
 * telnet processor that answers a fixed set of queries and fills the Project singleton with HVAC
 * units and one time clock. It then connects through the splash screen and waits until both time
 * clock events have an enabled state read back. The HWQS test checks three things: which unit
 * keeps emergency heat, the state of each event, and that "#MONITORING,14,1" is sent. The RadioRA
 * 2 test checks that this monitoring line is never sent.
 */
package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradalor.lutronhome.common.HVACHelper.HvacOperatingMode;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.standin.ProcessorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemVerificationTest {
    /**
     * Time clock 7 and events 1 and 2 line up with the "TIMECLOCK,7,5,1" and "TIMECLOCK,7,5,2"
     * answer keys in loadAndConnect.
     */
    private final TimeClock timeClock = new TimeClock(7);
    private final TimeClockEvent enabledEvent = new TimeClockEvent(timeClock, 1);
    private final TimeClockEvent disabledEvent = new TimeClockEvent(timeClock, 2);

    /**
     * SystemManager and Project are singletons shared by every test in the JVM, so they are
     * emptied after each test. The fields above are fresh for each test, because JUnit creates a
     * new instance for each one.
     */
    @After
    public void unload() {
        SystemManager.getInstance().setDefaultSystem(null);
        Project.getInstance().getHVACs().clear();
        Project.getInstance().getTimeClockList().clear();
    }

    /**
     * Sets up the processor answers and a project of the given system type and units, then
     * connects through the splash screen. It returns once both events report an enabled state.
     * isEnabled stays null until a reply has been applied. If the ten-second wait runs out, the
     * caller's assertions are what fail.
     */
    private ProcessorServer loadAndConnect(SystemType type, String prompt, HVAC... hvacs) throws Exception {
        ProcessorServer processor = new ProcessorServer("admin", "secret", prompt, "11.0.0", "0x00000000");
        // A "?TIMECLOCK,7,5,1" query is answered "~TIMECLOCK,7,5,1,1". The tests expect event 1 to
        // end up enabled and event 2 disabled from these two answers.
        processor.answers.put("TIMECLOCK,7,5,1", "1");
        processor.answers.put("TIMECLOCK,7,5,2", "2");
        processor.answers.put("HVAC,1,18", "2");
        processor.answers.put("HVAC,2,18", "1");
        SystemManager.getInstance().setDefaultSystem(new ProcessorSystem(type));
        Project.getInstance().setAppVersion("13.0");
        for (HVAC hvac : hvacs) {
            // Every unit starts with EM_HEAT. After connecting, the HWQS test expects HVAC 1,
            // whose query is answered "2", to have lost it, and HVAC 2, whose query is answered
            // "1", to keep it.
            hvac.getAvailableOperatingModes().add(HvacOperatingMode.EM_HEAT);
            Project.getInstance().getHVACs().add(hvac);
        }
        timeClock.getAllTimeClockEvents().add(enabledEvent);
        timeClock.getAllTimeClockEvents().add(disabledEvent);
        Project.getInstance().getTimeClockList().add(timeClock);
        // These credentials match those the processor was started with, so its login loop accepts
        // them on the first try.
        TestSupport.startSplash(processor, "admin", "secret");
        TestSupport.waitUntil(() -> enabledEvent.isEnabled() != null && disabledEvent.isEnabled() != null);
        return processor;
    }

    @Test
    public void hwqsDropsUnavailableEmergencyHeatReadsEventsAndEnablesMonitoring() throws Exception {
        HVAC withoutEmHeat = new HVAC(1);
        HVAC withEmHeat = new HVAC(2);
        ProcessorServer processor = loadAndConnect(SystemType.HWQS, "QNET> ", withoutEmHeat, withEmHeat);
        // loadAndConnect waits only for the event reads, so the monitoring line is awaited as well
        // before the assertions run.
        TestSupport.waitUntil(() -> processor.received.contains("#MONITORING,14,1"));

        assertFalse(withoutEmHeat.getAvailableOperatingModes().contains(HvacOperatingMode.EM_HEAT));
        assertTrue(withEmHeat.getAvailableOperatingModes().contains(HvacOperatingMode.EM_HEAT));
        assertEquals(Boolean.TRUE, enabledEvent.isEnabled());
        assertEquals(Boolean.FALSE, disabledEvent.isEnabled());
        assertTrue(processor.received.contains("#MONITORING,14,1"));
    }

    @Test
    public void radioRa2SendsNoMonitoring() throws Exception {
        ProcessorServer processor = loadAndConnect(SystemType.RADIORA2, "GNET> ");
        // This is a fixed pause, because there is no line to wait for when checking that a line is
        // never sent. A monitoring line sent after 300 ms would go unnoticed.
        Thread.sleep(300);
        assertEquals(Boolean.TRUE, enabledEvent.isEnabled());
        assertFalse(processor.received.contains("#MONITORING,14,1"));
    }
}
