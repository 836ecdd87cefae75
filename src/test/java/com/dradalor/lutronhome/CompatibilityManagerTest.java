/*
 * Checks the compatibility rules against a system and app version set through the singletons. load
 * puts a system of the given type, or none for null, into SystemManager and sets the project's app
 * version. The @After step clears both, along with the builder's current button and object, so
 * singleton state does not leak between tests.
 */
package com.dradalor.lutronhome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;

import org.junit.After;
import org.junit.Test;

public class CompatibilityManagerTest {

    private static void load(SystemType type, String appVersion) {
        // A null type unloads the system, which the last test relies on.
        SystemManager.getInstance().setDefaultSystem(type == null ? null : new ProcessorSystem(type));
        Project.getInstance().setAppVersion(appVersion);
    }

    @After
    public void unload() {
        load(null, "0");
        // load never touches BuilderManager, so these must be reset here.
        BuilderManager.getInstance().setCurrentButton(null);
        BuilderManager.getInstance().setCurrentProgrammableObject(null);
    }

    @Test
    public void versionRuleComparesComponentsAsNumbers() {
        // "7.5.0", "7.10" and "7.5" pass while "7.4.9" fails. So components are compared as
        // numbers: 10 is greater than 5, though "10" sorts before "5" as text. A missing third
        // component is accepted, and a non-numeric component such as "x" fails.
        load(SystemType.RADIORA2, "7.5.0");
        assertTrue(CompatibilityManager.isTimeclockBuilderSupported());
        load(SystemType.RADIORA2, "7.10");
        assertTrue(CompatibilityManager.isTimeclockBuilderSupported());
        load(SystemType.RADIORA2, "7.5");
        assertTrue(CompatibilityManager.isTimeclockBuilderSupported());
        load(SystemType.RADIORA2, "7.4.9");
        assertFalse(CompatibilityManager.isTimeclockBuilderSupported());
        load(SystemType.RADIORA2, "7.x.0");
        assertFalse(CompatibilityManager.isTimeclockBuilderSupported());
    }

    @Test
    public void firmwareIsCompatibleOnlyBelowTheCutoff() {
        // For RADIORA2, 12.0.9 is compatible but 12.1.0 and 12.1 are not. For HWQS the boundary
        // lies between 14.98.9 and 14.99.0. HWI and a null type are compatible even at 99.0.0.
        assertTrue(CompatibilityManager.isAppCompatible("12.0.9", SystemType.RADIORA2));
        assertFalse(CompatibilityManager.isAppCompatible("12.1.0", SystemType.RADIORA2));
        assertFalse(CompatibilityManager.isAppCompatible("12.1", SystemType.RADIORA2));
        assertTrue(CompatibilityManager.isAppCompatible("14.98.9", SystemType.HWQS));
        assertFalse(CompatibilityManager.isAppCompatible("14.99.0", SystemType.HWQS));
        assertTrue(CompatibilityManager.isAppCompatible("99.0.0", SystemType.HWI));
        assertTrue(CompatibilityManager.isAppCompatible("99.0.0", null));
    }

    @Test
    public void builderSupportPerObjectType() {
        // HWQS at 7.5.0 supports the timeclock builder but not keypad or HVAC. HWI at 99.0 does
        // not support the timeclock builder.
        load(SystemType.HWQS, "7.5.0");
        assertTrue(CompatibilityManager.isBuilderSupported(EditObjectType.Timeclock));
        assertFalse(CompatibilityManager.isBuilderSupported(EditObjectType.Keypad));
        assertFalse(CompatibilityManager.isBuilderSupported(EditObjectType.HVAC));
        load(SystemType.HWI, "99.0");
        assertFalse(CompatibilityManager.isBuilderSupported(EditObjectType.Timeclock));
    }

    @Test
    public void queryWhenTweakingByTypeAndCurrentObject() {
        // HWI queries when tweaking regardless of version.
        load(SystemType.HWI, "1.0");
        assertTrue(CompatibilityManager.queryWhenTweaking());
        load(SystemType.HWQS, "7.5.1");
        // With nothing under edit, HWQS at 7.5.1 does not query.
        assertFalse(CompatibilityManager.queryWhenTweaking());
        BuilderManager.getInstance().setCurrentButton(new Button());
        assertTrue(CompatibilityManager.queryWhenTweaking());
        load(SystemType.HWQS, "7.0.0");
        // The button set above is still current here, since load leaves it alone, yet at 7.0.0 the
        // answer is false.
        assertFalse(CompatibilityManager.queryWhenTweaking());
        BuilderManager.getInstance().setCurrentProgrammableObject(new TimeClock(1));
        // Adding a timeclock as the current programmable object makes HWQS at 7.0.0 query.
        assertTrue(CompatibilityManager.queryWhenTweaking());
    }

    @Test
    public void systemChecksAreFalseWithoutALoadedSystem() {
        // A high app version alone does not enable these checks; without a system each one answers
        // false.
        load(null, "99.0.0");
        assertFalse(CompatibilityManager.isXMLMonitoringSupported());
        assertFalse(CompatibilityManager.isSecurityModeSupported());
        assertFalse(CompatibilityManager.isDeviceLockStateMonitoringOffByDefault());
    }
}
