/*
 * Answers feature-support questions by comparing version strings component by component in
 * appVersionCheck. Most checks compare the Project singleton's app version against a fixed
 * minimum. Several first fetch the default system from SystemManager to pick a minimum by system
 * type, and they return false when that system is not loaded or has another type. isAppCompatible
 * works the other way, treating a firmware version as compatible only while it stays below a
 * per-type cutoff.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

/*
App Min:
7.0.0    Timeclock Builder      (HWQS)
7.5.0    Timeclock Builder      (Radio RA2)
7.5.1    Keypad Builder         (HWQS)
7.9.111  Keypad Builder         (Radio RA2)
8.0.0    Status Monitoring XML  (HWQS and Radio RA2)
8.0.0    Security Mode
 */

public class CompatibilityManager {

    // If this min number is at or below the app version, then the feature is supported
    private final static String MIN_RA2_APP_VERSION_FOR_BUILDER = "7.5.0";
    public final static String MIN_RA2_APP_VERSION_FOR_KEYPAD_BUILDER = "7.9.111";
    private final static String MIN_HWQS_APP_VERSION_FOR_BUILDER = "7.0.0";
    public final static String MIN_HWQS_APP_VERSION_FOR_KEYPAD_BUILDER = "7.5.1";
    private final static String MIN_RA2_AND_HWQS_APP_VERSION_FOR_XML_MONITORING = "8.0.0";
    /**
     * Only two components are compared, so any 8.0.x project version qualifies, as do 8.1 and 9.
     */
    private final static String MIN_HWQS_APP_VERSION_FOR_SECURITY_MODE = "8.0";
    private final static String MIN_APP_VERSION_FOR_SENDING_FAHRENHEIT_SETPOINTS = "8.0";
    private final static String MIN_APP_VERSION_FOR_ETHERNET_LOG_END_TAG = "8.9.0";
    private final static String MIN_PROC_VERSION_FOR_SENDING_FINAL_TWEAK_COMMAND = "10.4.1";
    private final static String MIN_APP_VERSION_FOR_SHADEGRP_LEVELS = "6.0.5";
    private final static String MIN_HWQS_APP_VERSION_FOR_DEVICE_LOCK_MONITORING = "13.0";
    /**
     * Cutoffs are exclusive upper limits: isAppCompatible rejects a firmware version equal to or
     * above them.
     */
    private final static String HWQS_CUTOFF_VER = "14.99.0";
    private final static String RA2_CUTOFF_VER = "12.1.0";
    private final static String EMERGENCY_HEAT_QUERY_VERSION_HWQS = "3.0.3";
    private final static String EMERGENCY_HEAT_QUERY_VERSION_RA2 = "5.5.7";

    public static boolean isShadeGroupSlidersSupported() {
        return checkProjectAppVersion(MIN_APP_VERSION_FOR_SHADEGRP_LEVELS);
    }

    /**
     * Takes the system from the caller rather than from SystemManager, so it has no not-loaded
     * fallback; types other than HWQS and RADIORA2 get false.
     */
    public static boolean isEmergencyHeatQuerySupported(ProcessorSystem processorSystem) {
        if (processorSystem.getSystemType() == SystemType.HWQS) {
            return checkProjectAppVersion(EMERGENCY_HEAT_QUERY_VERSION_HWQS);
        } else if (processorSystem.getSystemType() == SystemType.RADIORA2) {
            return checkProjectAppVersion(EMERGENCY_HEAT_QUERY_VERSION_RA2);
        }
        return false;
    }

    public static boolean isTimeclockBuilderSupported() {
        boolean result = false;
        ProcessorSystem processorSystem;
        try {
            processorSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
            return result;
        }
        // HWI and any other type fall through with result still false.
        if (processorSystem.getSystemType() == SystemType.HWQS) {
            result = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_BUILDER);
        } else if (processorSystem.getSystemType() == SystemType.RADIORA2) {
            if (checkProjectAppVersion(MIN_RA2_APP_VERSION_FOR_BUILDER))
                result = true;
        }
        return result;
    }

    public static boolean isKeypadBuilderSupported() {
        boolean result = false;
        ProcessorSystem processorSystem;
        try {
            processorSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
            return result;
        }
        // Same pattern as the timeclock check with higher minimums; a RADIORA2 project at 7.9.5
        // fails against 7.9.111 because 5 < 111 in the third component.
        if (processorSystem.getSystemType() == SystemType.HWQS) {
            result = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_KEYPAD_BUILDER);
        } else if (processorSystem.getSystemType() == SystemType.RADIORA2) {
            if (checkProjectAppVersion(MIN_RA2_APP_VERSION_FOR_KEYPAD_BUILDER))
                result = true;
        }
        return result;
    }

    public static boolean isBuilderSupported(EditObjectType editObjectType) {
        boolean supported = true;
        // HVAC editing is always reported unsupported, and any type not listed here is reported
        // supported with no version check.
        switch (editObjectType) {
            case Timeclock:
                supported = isTimeclockBuilderSupported();
                break;
            case Keypad:
                supported = isKeypadBuilderSupported();
                break;
            case HVAC:
                supported = false;
                break;
            default:
                supported = true;
                break;
        }
        return supported;
    }

    public static boolean queryWhenTweaking() {
        boolean result = false;

        // HWI systems always query. A current button counts only when keypad building is
        // supported; otherwise control falls to the programmable-object test, so a button with an
        // unsupported keypad builder still returns the timeclock result if an object is set.
        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI) {
            result = true;
        } else if (BuilderManager.getInstance().getCurrentButton() != null && isKeypadBuilderSupported()) {
            result = true;
        } else if (BuilderManager.getInstance().getCurrentProgrammableObject() != null) {
            result = isTimeclockBuilderSupported();
        }
        return result;
    }

    public static boolean isXMLMonitoringSupported() {
        boolean result = false;
        ProcessorSystem processorSystem;
        try {
            processorSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
            return result;
        }
        // Both types share the 8.0.0 minimum; other types return false.
        if ((processorSystem.getSystemType() == SystemType.HWQS) || (processorSystem.getSystemType() == SystemType.RADIORA2)){
            if (checkProjectAppVersion(MIN_RA2_AND_HWQS_APP_VERSION_FOR_XML_MONITORING))
                result = true;
        }
        return result;
    }

    public static boolean isSecurityModeSupported() {
        boolean result = false;
        ProcessorSystem processorSystem;
        try {
            processorSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
            return result;
        }
        // Only HWQS can qualify; RADIORA2 returns false at any version.
        if (processorSystem.getSystemType() == SystemType.HWQS) {
            if (checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_SECURITY_MODE))
                result = true;
        }
        return result;
    }

    public static boolean isFahrenheitTweakingRequired() {
        return (checkProjectAppVersion(MIN_APP_VERSION_FOR_SENDING_FAHRENHEIT_SETPOINTS));
    }

    // check to see if the end tag for the ethernet log is supported
    public static boolean isEthernetEndTagSupported(String sysVer) {
        // Unlike most checks, this compares against the version passed in rather than the
        // project's app version.
        return (appVersionCheck(MIN_APP_VERSION_FOR_ETHERNET_LOG_END_TAG, sysVer));
    }

    public static boolean isFinalHVACTweakComandSupported() {
        return (checkProjectAppVersion(MIN_PROC_VERSION_FOR_SENDING_FINAL_TWEAK_COMMAND));
    }

    /**
     * Device Monitoring Type ID 14 in MONITORING is disabled by default in the core as of 13.0, so the app will turn them on.
     */
    public static boolean isDeviceLockStateMonitoringOffByDefault() {
        boolean result = false;
        ProcessorSystem processorSystem;
        try {
            processorSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
            return result;
        }
        // RADIORA2 and other types return false regardless of version.
        if (processorSystem.getSystemType() == SystemType.HWQS) {
            result = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_DEVICE_LOCK_MONITORING);
        }
        return result;
    }

    private static boolean checkProjectAppVersion(String appVer) {
        // Reads the project's app version on every call, so results follow whatever project is
        // loaded at that moment.
        return appVersionCheck(appVer, Project.getInstance().getAppVersion());
    }

    /**
     * True when projAppVer is at or above appVer. Components are compared as integers, and only as
     * many as appVer has. ("7.5.0","7.5.0") is true, ("7.5.0","7.10") is true because 10 > 5, and
     * ("8.0","8.0.3") is true. A component that projAppVer lacks counts as 0, so ("13.0","13") is
     * true. A non-numeric component gives false.
     */
    private static boolean appVersionCheck(String appVer, String projAppVer) {
        boolean result = false;
        String[] numbers = appVer.split("\\.");
        String[] projNumbers = projAppVer.split("\\.");

        for (int x = 0; x < numbers.length; x++) {
            try {
                String projNumber = x < projNumbers.length ? projNumbers[x] : "0";
                // An equal component neither decides nor breaks, so the comparison moves on to the
                // next one.
                if (Integer.parseInt(projNumber) >= Integer.parseInt(numbers[x])) {
                    // The first strictly higher component settles true; for example, 8.1 against
                    // minimum 8.0.0 stops at 1 > 0 without looking further.
                    if (Integer.parseInt(projNumber) > Integer.parseInt(numbers[x])) {
                        result = true;
                        break;
                    }
                } else {
                    // The first lower component settles false; for example, 7.4.9 against 7.5.0
                    // stops at 4 < 5.
                    break;
                }
            } catch (NumberFormatException e) {
                break;
            }

            // Reached only when every compared component was equal, which counts as meeting the
            // minimum.
            if (x == numbers.length - 1) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static boolean isAppCompatible(String systemVersion, SystemType systemType){
        String cutoffVersion = null;
        if(systemType == SystemType.HWQS){
            cutoffVersion = HWQS_CUTOFF_VER;
        }else if(systemType == SystemType.RADIORA2){
            cutoffVersion = RA2_CUTOFF_VER;
        }else{
            // A null or other system type skips the check; this happens, for example, when the
            // login saw no GNET> or QNET> prompt.
            return true;
        }
        // Negates the minimum check: for HWQS, 14.98.5 gives false from appVersionCheck and so is
        // compatible, while 14.99.0 or 15.0 is not. RADIORA2 12.1 is rejected because its missing
        // third component counts as 0.
        return !appVersionCheck(cutoffVersion, systemVersion);
    }
}
