/*
 * Identifies the running app variant by trying to load each variant's main activity class by fully
 * qualified name; a class that loads means that variant is present. getBaseClass tries the probes
 * in a fixed order and returns the first class found, which ShowMessage uses as its notification
 * target. The isXxxApp checks drive the per-variant choices in StartupInterface and
 * AppLauncherPlugin. Every call repeats the lookup through Class.forName, and no result is stored
 * here.
 */
package com.telnera.mobile.util;

import android.os.Build;

public class AppUtil {
    private static final String BASE_CLASS_MDMAX3 = "com.telnera.mobile.diagnostic.mdmax3.MatcoDiagnosticMAX3";
    private static final String BASE_CLASS_MDMAX3HD = "com.telnera.mobile.diagnostic.mdmax3hd.MatcoDiagnosticMAX3HD";
    private static final String BASE_CLASS_MDMAX4 = "com.telnera.mobile.diagnostic.mdmax4.MatcoDiagnosticMAX4";
    private static final String BASE_CLASS_MDMAX5 = "com.telnera.mobile.diagnostic.mdmax5.MatcoDiagnosticMAX5";
    private static final String BASE_CLASS_MDMAXLITE = "com.telnera.mobile.diagnostic.mdmaxlite.MatcoDiagnosticMAXLITE";
    private static final String BASE_CLASS_MDMAXLITE2 = "com.telnera.mobile.diagnostic.mdmaxlite2.MatcoDiagnosticMAXLITE2";
    private static final String BASE_CLASS_MDMAXFLEX = "com.telnera.mobile.diagnostic.mdmaxflex.MatcoDiagnosticMAXFLEX";
    private static final String BASE_CLASS_MDMAXME = "com.telnera.mobile.diagnostic.MatcoDiagnostic";
    private static final String BASE_CLASS_MDMAXPLUS = "com.telnera.mobile.diagnostic.mdmaxplus.MatcoDiagnosticMAXPLUS";
    private static final String BASE_CLASS_MDMAXPROHD = "com.telnera.mobile.diagnostic.mdmaxprohd.MatcoDiagnosticMAXPROHD";

    /**
     * Probe order is MAX3, MAX3HD, ProHD, MAX4, MAX5, Flex, Lite, Me, Plus, then Lite2. If several
     * classes load, the earliest wins, and null is returned when none does.
     */
    public static Class getBaseClass() {
        Class baseClass = getMax3BaseClass();
        
        if (baseClass == null) {
            baseClass = getMax3HDBaseClass();
        }
        if (baseClass == null) {
            baseClass = getMaxProHDBaseClass();
        }
        if (baseClass == null) {
            baseClass = getMax4BaseClass();
        }
        if (baseClass == null) {
            baseClass = getMax5BaseClass();
        }
        if (baseClass == null) {
            baseClass = getMaxFlexBaseClass();
        }
        if (baseClass == null) {
            baseClass = getMaxLiteBaseClass();
        }
        if (baseClass == null) {
            baseClass = getMaxMeBaseClass();
        }
        if (baseClass == null) {
            baseClass = getMaxPlusBaseClass();
        }
        if (baseClass == null) {
            baseClass = getMaxLite2BaseClass();
        }

        return baseClass;
    }

    /**
     * Each check runs its own probe, so more than one can be true; callers decide precedence by
     * the order in which they test them.
     */
    public static boolean isMax3App() {
        return (getMax3BaseClass() != null);
    }
    
    public static boolean isMax3HDApp() {
        return (getMax3HDBaseClass() != null);
    }
    
    public static boolean isMaxProHDApp() {
        return (getMaxProHDBaseClass() != null);
    }
    
    public static boolean isMax4App() {
        return (getMax4BaseClass() != null);
    }
    
    public static boolean isMax5App() {
        return (getMax5BaseClass() != null);
    }
    
    public static boolean isMaxFlexApp() {
        return (getMaxFlexBaseClass() != null);
    }

    public static boolean isMaxLiteApp() {
        return (getMaxLiteBaseClass() != null);
    }
    
    public static boolean isMaxLite2App() {
        return (getMaxLite2BaseClass() != null);
    }
    
    public static boolean isMaxMeApp() {
        return (getMaxMeBaseClass() != null);
    }
    
    public static boolean isMaxPlusApp() {
        return (getMaxPlusBaseClass() != null);
    }
    
    private static Class getMax3BaseClass() {
        return getClassById(BASE_CLASS_MDMAX3);
    }

    private static Class getMax3HDBaseClass() {
        return getClassById(BASE_CLASS_MDMAX3HD);
    }
    
    private static Class getMaxProHDBaseClass() {
        return getClassById(BASE_CLASS_MDMAXPROHD);
    }
    
    private static Class getMax4BaseClass() {
        return getClassById(BASE_CLASS_MDMAX4);
    }
    
    private static Class getMax5BaseClass() {
        return getClassById(BASE_CLASS_MDMAX5);
    }
    
    private static Class getMaxFlexBaseClass() {
        return getClassById(BASE_CLASS_MDMAXFLEX);
    }

    private static Class getMaxLiteBaseClass() {
        return getClassById(BASE_CLASS_MDMAXLITE);
    }

    private static Class getMaxLite2BaseClass() {
        return getClassById(BASE_CLASS_MDMAXLITE2);
    }

    private static Class getMaxMeBaseClass() {
        return getClassById(BASE_CLASS_MDMAXME);
    }

    private static Class getMaxPlusBaseClass() {
        return getClassById(BASE_CLASS_MDMAXPLUS);
    }

    /**
     * Class.forName also initialises the class it loads. Any Exception, such as
     * ClassNotFoundException, is swallowed and yields null, while Errors like NoClassDefFoundError
     * are not caught.
     */
    private static Class getClassById(String classId) {
        Class foundClass = null;

        try {
            foundClass = Class.forName(classId);
        } catch (Exception ex) {
        }

        return foundClass;
    }

    /**
     * True on API level 21 and above.
     */
    public static boolean isMinOSLollipop() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
}
