/*
 * Handles a single Cordova action, "update", which maps a package name sent from the web layer to
 * the URL of a replacement APK and passes that URL to Android as a VIEW intent, so another app
 * does the download. The mapping is a fixed set of constant triples: each package-name constant
 * selects one URL prefix and one filename, and the two are joined. Nothing is downloaded or
 * installed in this class; success only means the intent was started. Results go back through the
 * callback context as fixed messages, and each error has a numeric code appended. The only shared
 * state is a static timestamp that is fixed when the class loads.
 */
package com.telnera.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SelfUpdaterPlugin extends CordovaPlugin {
    /**
     * Created once when the class is initialised, so every filename that appends its toString
     * carries the same value for the life of the process. A new value appears only after the class
     * is loaded again.
     */
    private static final Date UPDATE_DATE = new Date();

    private static final String ACTION_UPDATE = "update";
    private static final String MESSAGE_ERROR = "An error has occurred while updating. Please ensure that your device is properly configured and connected to the Internet. If this issue persists, please contact Northwind Supply.";
    private static final String MESSAGE_SUCCESS = "Update has been successfully downloaded. Please install at this time.";
    private static final String DOWNLOAD_INTENT_TYPE = "application/vnd.android.package-archive";

    /**
     * Each prefix ends in '/' and each filename has no leading slash, so plain concatenation forms
     * the path; for example, the Max3 launch entry resolves to this prefix followed by "Max3.apk".
     */
    private static final String DOWNLOAD_MAX3_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/max3/downloads/apps/launch/";
    private static final String DOWNLOAD_MAX3_LAUNCH_FILENAME = "Max3.apk";
    private static final String DOWNLOAD_MAX3_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/max3/downloads/apps/matco/";
    /**
     * Filenames of this kind carry a "?_date=" query built from UPDATE_DATE, so the final URL is
     * prefix, APK name, then query; launch filenames have no query.
     */
    private static final String DOWNLOAD_MAX3_MATCO_FILENAME = "MatcoDiagnosticMAX3.apk?_date="+UPDATE_DATE.toString();
    private static final String DOWNLOAD_MAX3HD_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/max3hd/downloads/apps/launch/";
    private static final String DOWNLOAD_MAX3HD_LAUNCH_FILENAME = "Max3HD.apk";
    private static final String DOWNLOAD_MAX3HD_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/max3hd/downloads/apps/matco/";
    private static final String DOWNLOAD_MAX3HD_MATCO_FILENAME = "MatcoDiagnosticMAX3HD.apk?_date="+UPDATE_DATE.toString();
    private static final String DOWNLOAD_MAX4_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/max4/downloads/apps/launch/";
    private static final String DOWNLOAD_MAX4_LAUNCH_FILENAME = "Max4.apk";
    private static final String DOWNLOAD_MAX4_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/max4/downloads/apps/matco/";
    private static final String DOWNLOAD_MAX4_MATCO_FILENAME = "MatcoDiagnosticMAX4.apk?_date="+UPDATE_DATE.toString();
    private static final String DOWNLOAD_MAX5_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/max5/download/apps/launch/";
    private static final String DOWNLOAD_MAX5_LAUNCH_FILENAME = "Max5.apk";
    private static final String DOWNLOAD_MAX5_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/max5/downloads/apps/matco/";
    private static final String DOWNLOAD_MAX5_MATCO_FILENAME = "MatcoDiagnosticMAX5.apk?_date="+UPDATE_DATE.toString();

    private static final String DOWNLOAD_MAXFLEX_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxflex/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXFLEX_LAUNCH_FILENAME = "MaxFlex.apk";
    private static final String DOWNLOAD_MAXFLEX_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxflex/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXFLEX_MATCO_FILENAME = "MatcoDiagnosticMAXFLEX.apk?_date="+UPDATE_DATE.toString();
    private static final String DOWNLOAD_MAXLITE_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxlite/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXLITE_MATCO_FILENAME = "MatcoDiagnosticMAXLITE.apk?_date="+UPDATE_DATE.toString();
    private static final String DOWNLOAD_MAXLITE2_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxlite2/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXLITE2_MATCO_FILENAME = "MatcoDiagnosticMAXLITE2.apk?_date="+UPDATE_DATE.toString();
    private static final String DOWNLOAD_MAXLITE_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxlite/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXLITE_LAUNCH_FILENAME = "MaxLite.apk";
    private static final String DOWNLOAD_MAXPROHD_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxprohd/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXPROHD_LAUNCH_FILENAME = "ProHD.apk";
    private static final String DOWNLOAD_MAXPROHD_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxprohd/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXPROHD_MATCO_FILENAME = "MatcoDiagnosticMAXPROHD.apk?_date="+UPDATE_DATE.toString();

    private static final String DOWNLOAD_MAXPLUS_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxplus/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXPLUS_LAUNCH_FILENAME = "MAXPLUS.apk";
    private static final String DOWNLOAD_MAXPLUS_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxplus/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXPLUS_MATCO_FILENAME = "MatcoDiagnosticMAXPLUS.apk?_date="+UPDATE_DATE.toString();

    private static final String DOWNLOAD_MAXME_LAUNCH_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxme/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXME_LAUNCH_FILENAME = "MaxMe.apk";
    private static final String DOWNLOAD_MAXME_MATCO_URL_PREFIX = "https://www.vendor-updates.example/mobile/maxme/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXME_MATCO_FILENAME = "MatcoDiagnostic.apk?_date="+UPDATE_DATE.toString();

    /**
     * Package names the web layer may send; the match is exact and case-sensitive through
     * String.equals.
     */
    private static final String UPDATE_ARG_MAX3_LAUNCH = "com.cnlaunch.x431.MAX3";
    private static final String UPDATE_ARG_MAX3_MATCO = "com.telnera.mobile.diagnostic.mdmax3";
    private static final String UPDATE_ARG_MAX3HD_LAUNCH = "com.cnlaunch.x431.MAX3HD";
    private static final String UPDATE_ARG_MAX3HD_MATCO = "com.telnera.mobile.diagnostic.mdmax3hd";
    private static final String UPDATE_ARG_MAX4_LAUNCH = "com.cnlaunch.x431.Maximus4";
    private static final String UPDATE_ARG_MAX4_MATCO = "com.telnera.mobile.diagnostic.mdmax4";
    private static final String UPDATE_ARG_MAX5_LAUNCH = "com.cnlaunch.x431.Maximus5";
    private static final String UPDATE_ARG_MAX5_MATCO = "com.telnera.mobile.diagnostic.mdmax5";

    private static final String UPDATE_ARG_MAXFLEX_LAUNCH = "com.cnlaunch.x431.Maxflex";
    private static final String UPDATE_ARG_MAXFLEX_MATCO = "com.telnera.mobile.diagnostic.mdmaxflex";
    private static final String UPDATE_ARG_MAXLITE_MATCO = "com.telnera.mobile.diagnostic.mdmaxlite";
    private static final String UPDATE_ARG_MAXLITE2_MATCO = "com.telnera.mobile.diagnostic.mdmaxlite2";
    private static final String UPDATE_ARG_MAXLITE_LAUNCH = "com.cnlaunch.x431.MaxLite";
    /**
     * Holds the same string as UPDATE_ARG_MAXLITE_LAUNCH, so both names lead to the one MaxLite
     * launch download.
     */
    private static final String UPDATE_ARG_MAXLITE2_LAUNCH = "com.cnlaunch.x431.MaxLite";
    private static final String UPDATE_ARG_MAXPROHD_LAUNCH = "com.cnlaunch.x431.MaxProHD";
    private static final String UPDATE_ARG_MAXPROHD_MATCO = "com.telnera.mobile.diagnostic.mdmaxprohd";

    private static final String UPDATE_ARG_MAXPLUS_LAUNCH = "com.cnlaunch.x431.MaxPlus";
    private static final String UPDATE_ARG_MAXPLUS_MATCO = "com.telnera.mobile.diagnostic.mdmaxplus";

    private static final String UPDATE_ARG_MAXME_LAUNCH = "com.cnlaunch.MaxMe";
    /**
     * Shorter than the other package constants and a prefix of several of them, but equals needs
     * an exact match, so it never matches their longer names.
     */
    private static final String UPDATE_ARG_MAXME_MATCO = "com.telnera.mobile.diagnostic";

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        if( action.equals(ACTION_UPDATE) ) {
            try {
                // The application context is used rather than the activity, which is why the
                // intent below needs FLAG_ACTIVITY_NEW_TASK.
                Context context = cordova.getActivity().getApplicationContext();

                // Only the first array element is read; any further arguments are ignored.
                String targetPackage = data.getString(0);
                String downloadUrlPrefix = null;
                String downloadFilename = null;

                // At most one branch in this chain can match, because every constant it tests
                // differs from every other.
                if( targetPackage.equals(UPDATE_ARG_MAX3_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX3_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX3_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAX3_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX3_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX3_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAX3HD_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX3HD_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX3HD_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAX3HD_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX3HD_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX3HD_MATCO_FILENAME;
                }

                // Starts a separate if chain instead of continuing the one above. No string tested
                // here equals one tested in the first chain, so at most one branch in total
                // assigns the pair and the split does not change the result.
                if( targetPackage.equals(UPDATE_ARG_MAX4_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX4_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX4_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAX4_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX4_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX4_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAX5_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX5_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX5_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAX5_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAX5_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAX5_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXPROHD_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXPROHD_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXPROHD_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXPROHD_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXPROHD_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXPROHD_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXFLEX_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXFLEX_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXFLEX_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXFLEX_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXFLEX_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXFLEX_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXLITE_LAUNCH) ||  targetPackage.equals(UPDATE_ARG_MAXLITE2_LAUNCH)) {
                    downloadUrlPrefix = DOWNLOAD_MAXLITE_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXLITE_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXLITE_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXLITE_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXLITE_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXLITE2_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXLITE2_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXLITE2_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXME_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXME_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXME_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXME_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXME_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXME_MATCO_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXPLUS_LAUNCH) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXPLUS_LAUNCH_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXPLUS_LAUNCH_FILENAME;
                } else if( targetPackage.equals(UPDATE_ARG_MAXPLUS_MATCO) ) {
                    downloadUrlPrefix = DOWNLOAD_MAXPLUS_MATCO_URL_PREFIX;
                    downloadFilename = DOWNLOAD_MAXPLUS_MATCO_FILENAME;
                }

                // An unrecognised package leaves both values null and is answered with code 100.
                if( downloadUrlPrefix != null && downloadFilename != null ) {
                    // Example: the MaxFlex launch package gives the MaxFlex launch prefix followed
                    // by "MaxFlex.apk", while its diagnostic partner gives the matching prefix,
                    // "MatcoDiagnosticMAXFLEX.apk", "?_date=" and the timestamp text.
                    String downloadUrl = downloadUrlPrefix + downloadFilename;

                    // Hit URL to download update from external location
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    // Starting an activity from a non-activity context requires this flag; without
                    // it startActivity throws, and the generic catch reports code 100.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    // Sent as soon as startActivity returns, before any download has begun, so the
                    // success message does not confirm that the file arrived.
                    callbackContext.success(MESSAGE_SUCCESS);
                } else {
                    callbackContext.error(MESSAGE_ERROR + " (100)");
                }
            } catch( JSONException jsonEx ) {
                // The trace goes to standard error only; the web layer receives just the fixed
                // message and code.
                jsonEx.printStackTrace();
                // Code 104 marks a missing or non-string package argument; other failures such as
                // an unrecognised package or no handler for the intent get code 100.
                callbackContext.error(MESSAGE_ERROR + " (104)");
            } catch( Exception ex ) {
                // Runtime failures during the context lookup, URI parsing or intent start land
                // here.
                ex.printStackTrace();
                callbackContext.error(MESSAGE_ERROR + " (100)");
            }
        }

        // False only for actions other than "update", which Cordova reports as invalid.
        return action.equals(ACTION_UPDATE);
    }
}
