/*
 * Exposes four Cordova actions to the web layer: checking whether a package is installed, reading
 * its version name and code, finding a device serial number, and reading the Android ID. execute
 * routes each action name to a private method. Each method answers through the callback context
 * with either success or an error message, not through a return value. Both package lookups share
 * getAppInfo, which asks the PackageManager and turns a missing package into null. The serial
 * number is the name of a folder on external storage, and the folder searched depends on which
 * AppUtil variant check matches first.
 */
package com.telnera.mobile.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoPlugin extends CordovaPlugin {
    /**
     * Paths relative to the external storage root, each ending in '/'; the 3 and 3HD entries hold
     * the same folder.
     */
    private String DIR_LAUNCH_MDMAX3 = "cnlaunch/Maximus3.0/";
    private String DIR_LAUNCH_MDMAX3HD = DIR_LAUNCH_MDMAX3;
    private String DIR_LAUNCH_MDMAX4 = "cnlaunch/Maximus4.0/";
    private String DIR_LAUNCH_MDMAX5 = "cnlaunch/Maximus5.0/";
    private String DIR_LAUNCH_MDMAXME = "cnlaunch/maxme/";
    private String DIR_LAUNCH_MDMAXFLEX = "cnlaunch/MaxFlex/";
    private String DIR_LAUNCH_MDMAXPLUS = "cnlaunch/MaxPLUS/";
    private String DIR_LAUNCH_MDMAXLITE = "cnlaunch/MaxLite/";
    private String DIR_LAUNCH_MDMAXPROHD = "cnlaunch/MaxProHD/";
    /**
     * A subdirectory whose name starts with these characters is taken to be the serial number
     * itself.
     */
    private String DIR_SN_PREFIX = "98";

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Unknown action names leave this false and send no callback.
        boolean result = false;

        if (action.equals("getAppAvailability")) {
            // A missing or non-string first argument makes getString throw JSONException, which
            // leaves execute through its throws clause before any callback is sent.
            getAppAvailability(data.getString(0), callbackContext);
            result = true;
        } else if (action.equals("getAppVersionInfo")) {
            getAppVersionInfo(data.getString(0), callbackContext);
            result = true;
        } else if (action.equals("getDeviceSerialNumber")) {
            getDeviceSerialNumber(callbackContext);
            result = true;
        } else if (action.equals("getDeviceUniqueID")) {
            getDeviceUniqueID(callbackContext);
            result = true;
        } 

        return result;
    }

    /**
     * Determines if the specified URI can be accessed on the device.  If the URI can be accessed, a
     * successful result is returned. Otherwise, an error with a message is returned.
     *
     * @param uri The URI to access.
     * @param callbackContext The callback context.
     */
    private void getAppAvailability(String uri, CallbackContext callbackContext) {
        // The argument is used as a package name, not parsed as a URI.
        PackageInfo info = getAppInfo(uri);
        if (info != null) {
            callbackContext.success();
        } else {
            callbackContext.error("App " + uri + " not found");
        }
    }

    /**
     * Gets the version information for the specified app.
     *
     * @param uri The URI to access.
     * @param callbackContext The callback context.
     */
    private void getAppVersionInfo(String uri, CallbackContext callbackContext) {
        PackageInfo info = getAppInfo(uri);
        if (info != null) {
            JSONObject versionInfo = new JSONObject();
            try {
                versionInfo.put("versionName", info.versionName);
                // versionCode is the integer field of PackageInfo, so the JSON holds a number, not
                // a string.
                versionInfo.put("versionCode", info.versionCode);
                callbackContext.success(versionInfo);
            } catch (JSONException err) {
                callbackContext.error("Unable to retrieve version info for app " + uri);
            }
        } else {
            callbackContext.error("Unable to locate app " + uri);
        }
    }

    private void getDeviceSerialNumber(CallbackContext callbackContext) {
        String serialNumber = null;
        String dirToFindSN = null;
        String dirBase = null;
        File directory = null;
        File[] files = null;
        String filename = null;
        
        // The checks run in order and the first AppUtil check returning true picks the folder; if
        // none match, dirToFindSN stays null and the error branch below is reached.
        if( AppUtil.isMax3App() ) {
            dirToFindSN = DIR_LAUNCH_MDMAX3;
        } else if( AppUtil.isMax3HDApp() ) {
            dirToFindSN = DIR_LAUNCH_MDMAX3HD;
        } else if( AppUtil.isMaxProHDApp() ) {
            dirToFindSN = DIR_LAUNCH_MDMAXPROHD;
        } else if( AppUtil.isMax4App() ) {
            dirToFindSN = DIR_LAUNCH_MDMAX4;
        } else if( AppUtil.isMax5App() ) {
            dirToFindSN = DIR_LAUNCH_MDMAX5;
        } else if( AppUtil.isMaxFlexApp() ) {
            dirToFindSN = DIR_LAUNCH_MDMAXFLEX;
        } else if( AppUtil.isMaxLiteApp() || AppUtil.isMaxLite2App() ) {
            dirToFindSN = DIR_LAUNCH_MDMAXLITE;
        } else if( AppUtil.isMaxMeApp() ) {
            dirToFindSN = DIR_LAUNCH_MDMAXME;
        } else if( AppUtil.isMaxPlusApp() ) {
            dirToFindSN = DIR_LAUNCH_MDMAXPLUS;
        }

        if( dirToFindSN != null ) {
            dirBase = Environment.getExternalStorageDirectory().getPath();
            directory = new File(dirBase + "/" + dirToFindSN);
            // listFiles returns null when the folder is missing or cannot be read, which the next
            // check turns into the error result.
            files = directory.listFiles();
            if( files != null ) {
                for( int i = 0; i < files.length; i++ ) {
                    if( files[i].isDirectory() ) {
                        filename = files[i].getName();
                        // Only directories count, and the first one whose name begins with the
                        // prefix wins; listFiles gives no order guarantee, so with several matches
                        // the choice is not fixed. Example: entries "logs" and "98123456" yield
                        // "98123456".
                        if( filename.indexOf(DIR_SN_PREFIX) == 0 ) {
                            serialNumber = filename;
                            break;
                        }
                    }
                }
            }
        }

        if( serialNumber != null && !serialNumber.trim().equals("") ) {
            callbackContext.success(serialNumber);
        } else {
            callbackContext.error("Unable to locate serial number on device");
        }
    }

    private void getDeviceUniqueID(CallbackContext callbackContext) {
        // ANDROID_ID is read through the application context's content resolver; a null or
        // whitespace-only value becomes an error.
        String deviceUniqueID = Settings.Secure.getString(cordova.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if( deviceUniqueID != null && !deviceUniqueID.trim().equals("") ) {
            callbackContext.success(deviceUniqueID);
        } else {
            callbackContext.error("Unable to locate unique ID on device");
        }
    }

    private PackageInfo getAppInfo(String uri) {
        PackageManager pm = cordova.getActivity().getApplicationContext().getPackageManager();
        PackageInfo info = null;

        try {
            // NameNotFoundException is the only failure caught, and it becomes null so callers can
            // choose their own error message.
            info = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException err) {
            info = null;
        }

        return info;
    }

}
