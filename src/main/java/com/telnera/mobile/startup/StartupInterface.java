/*
 * Exposes to the WebView's JavaScript a getStartupLink call that turns the launching Intent into a
 * relative route. The intent action is compared with per-variant action strings chosen through
 * AppUtil's class probes. A fix action gives /Fix/serial/vin/dtc, an HD fix action gives
 * /FixHD/serial/vin/dtc, and a crash action gives /Crash/serial. Any other action falls back to
 * the "link" extra. A null intent, absent extras or a missing serial number leave the route as
 * "/".
 */
package com.telnera.mobile.startup;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.telnera.mobile.util.AppUtil;

public class StartupInterface {
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_DTC = "dtc";
    public static final String EXTRA_VIN = "vin";
    public static final String EXTRA_SERIALNUMBER = "serialNo";
    public static final String ACTION_STARTMAXFIX_MDMAXLITE = "com.telnera.mobile.diagnostic.mdmaxlite.ACTION_STARTMAXFIX";
    public static final String ACTION_STARTMAXFIX_MDMAXFLEX = "com.telnera.mobile.diagnostic.mdmaxflex.ACTION_STARTMAXFIX";
    public static final String ACTION_STARTMAXFIX_MDMAX3 = "com.telnera.mobile.diagnostic.mdmax3.ACTION_STARTMAXFIX";
    public static final String ACTION_STARTMAXCRASH_MDMAXLITE = "com.telnera.mobile.diagnostic.mdmaxlite.ACTION_STARTMAXCRASH";
    public static final String ACTION_STARTMAXCRASH_MDMAXFLEX = "com.telnera.mobile.diagnostic.mdmaxflex.ACTION_STARTMAXCRASH";
    public static final String ACTION_STARTMAXCRASH_MDMAX3 = "com.telnera.mobile.diagnostic.mdmax3.ACTION_STARTMAXCRASH";
    public static final String ACTION_STARTMAXFIX_MDMAXPLUS = "com.telnera.mobile.diagnostic.mdmaxplus.ACTION_STARTMAXFIX";
    public static final String ACTION_STARTMAXFIX_MDMAX4 = "com.telnera.mobile.diagnostic.mdmax4.ACTION_STARTMAXFIX";
    public static final String ACTION_STARTMAXFIX_MDMAX5 = "com.telnera.mobile.diagnostic.mdmax5.ACTION_STARTMAXFIX";
    public static final String ACTION_STARTMAXFIXHD_MDMAX3 = "com.telnera.mobile.diagnostic.mdmax3.ACTION_STARTMAXFIXHD";
    public static final String ACTION_STARTMAXFIXHD_MDMAX4 = "com.telnera.mobile.diagnostic.mdmax4.ACTION_STARTMAXFIXHD";
    public static final String ACTION_STARTMAXFIXHD_MDMAXPROHD = "com.telnera.mobile.diagnostic.mdmaxprohd.ACTION_STARTMAXFIXHD";
    public static final String ACTION_STARTMAXFIXHD_MDMAX5 = "com.telnera.mobile.diagnostic.mdmax5.ACTION_STARTMAXFIXHD";

    /**
     * May be null; getStartupLink then returns "/".
     */
    private Intent intent = null;
    
    public StartupInterface(Intent intent) {
        this.intent = intent;
    }
    
    /**
     * The annotation makes this method callable from the page's JavaScript on API 17 and above.
     */
    @JavascriptInterface
    public String getStartupLink() {
        String link = "/";

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String action = intent.getAction();

                if (action != null && action.equals(getStartMaxFixAction())) {                   
                    String dtc = extras.getString(EXTRA_DTC);
                    String vin = extras.getString(EXTRA_VIN);
                    String serialNumber = extras.getString(EXTRA_SERIALNUMBER);

                    // A missing or blank dtc or vin becomes the literal "NULL", so the path always
                    // has four segments: serialNo S1, no vin and dtc P0300 give
                    // "/Fix/S1/NULL/P0300".
                    if (dtc == null || dtc.trim().equals("")) {
                        dtc = "NULL";
                    }

                    if (vin == null || vin.trim().equals("")) {
                        vin = "NULL";
                    }
                    // After the defaults above, dtc and vin are non-null, so only a missing
                    // serialNumber keeps the route at "/".
                    if (dtc != null && vin != null && serialNumber != null) {
                        link = "/Fix/" + serialNumber + "/"  + vin + "/" + dtc;
                    }
                } else if (action != null && action.equals(getStartMaxCrashAction())) {
                    // A crash route needs only the serial number: S1 gives "/Crash/S1".
                    String serialNumber = extras.getString(EXTRA_SERIALNUMBER);

                    if (serialNumber != null) {
                        link = "/Crash/" + serialNumber;
                    }
                } else if (action != null && action.equals(getStartMaxFixHDAction())) {
                    String dtc = extras.getString(EXTRA_DTC);
                    String vin = extras.getString(EXTRA_VIN);
                    String serialNumber = extras.getString(EXTRA_SERIALNUMBER);

                    // The same "NULL" defaults as the fix branch apply: serial S1, vin V1 and a
                    // blank dtc give "/FixHD/S1/V1/NULL".
                    if (dtc == null || dtc.trim().equals("")) {
                        dtc = "NULL";
                    }

                    if (vin == null || vin.trim().equals("")) {
                        vin = "NULL";
                    }
                    if (serialNumber != null) {
                        link = "/FixHD/" + serialNumber + "/"  + vin + "/" + dtc;
                    }
                } else {
                    // This branch covers a null action and any unmatched action; the link extra is
                    // used verbatim, and "/" stays when it is absent.
                    String intentLink = extras.getString(EXTRA_LINK);
                    if (intentLink != null) {
                        link = intentLink;
                    }
                }
            }
        }
        return link;
    }
    
    /**
     * The first matching probe wins, and MaxLite and MaxLite2 share the lite action. Variants not
     * listed, such as ProHD, get "".
     */
    private String getStartMaxFixAction() {
        if (AppUtil.isMax3App()) {
            return ACTION_STARTMAXFIX_MDMAX3;
        } else if (AppUtil.isMaxFlexApp()) {
            return ACTION_STARTMAXFIX_MDMAXFLEX;
        } else if (AppUtil.isMaxLiteApp() || AppUtil.isMaxLite2App()) {
            return ACTION_STARTMAXFIX_MDMAXLITE;
        } else if (AppUtil.isMax4App()) {
            return ACTION_STARTMAXFIX_MDMAX4;
        } else if (AppUtil.isMax5App()) {
            return ACTION_STARTMAXFIX_MDMAX5;
        } else if (AppUtil.isMaxPlusApp()) {
            return ACTION_STARTMAXFIX_MDMAXPLUS;
        }
        return "";
    }

    /**
     * Only the MAX3, Flex and Lite variants have a crash action; all others get "".
     */
    private String getStartMaxCrashAction() {
        if (AppUtil.isMax3App()) {
            return ACTION_STARTMAXCRASH_MDMAX3;
        } else if (AppUtil.isMaxFlexApp()) {
            return ACTION_STARTMAXCRASH_MDMAXFLEX;
        } else if (AppUtil.isMaxLiteApp()) {
            return ACTION_STARTMAXCRASH_MDMAXLITE;
        }
        return "";
    }
    
    /**
     * Only the MAX3, MAX4, MAX5 and ProHD variants have an HD fix action; all others get "".
     */
    private String getStartMaxFixHDAction() {
        if (AppUtil.isMax3App()) {
            return ACTION_STARTMAXFIXHD_MDMAX3;
        } else if (AppUtil.isMax4App()) {
            return ACTION_STARTMAXFIXHD_MDMAX4;
        } else if (AppUtil.isMax5App()) {
            return ACTION_STARTMAXFIXHD_MDMAX5;
        }
        else if (AppUtil.isMaxProHDApp()) {
            return ACTION_STARTMAXFIXHD_MDMAXPROHD;
        }
        
        return "";
    }
}
