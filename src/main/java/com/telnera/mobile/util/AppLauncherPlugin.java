/*
 * Cordova plugin that launches an explicit activity in another app from JavaScript. The "launch"
 * action reads the first argument as a JSON object with required action, package and class
 * strings. Optional "extras" values become string extras, and optional "lists" values, split on
 * pipes, become string-list extras. The built Intent is started from the Cordova activity, and
 * success or the exception message goes to the callback.
 */
package com.telnera.mobile.util;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLauncherPlugin extends CordovaPlugin {
	
	
	private static final String ARG_ACTION = "action";
	private static final String ARG_PACKAGE = "package";
	private static final String ARG_CLASS = "class";
	private static final String ARG_EXTRAS = "extras";
	private static final String ARG_LISTS = "lists";
	/**
	 * String.split takes a regex, so the pipe must be escaped; an unescaped "|" would split
	 * between every character.
	 */
	private static final String DELIM_LIST = "\\|";
    private static final String ACTION_LAUNCH = "launch";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("in execute");
		boolean bSuccess = false;
		// With empty args or any other action, execute returns false without touching the
		// callback.
		if (args != null && args.length() > 0) {
			if (action.equals(ACTION_LAUNCH)) {
				JSONObject obj = args.getJSONObject(0);
				JSONObject extras = null;
				JSONObject lists = null;
				if (obj.has(ARG_EXTRAS)) {
					extras = obj.getJSONObject(ARG_EXTRAS);
				}
				if (obj.has(ARG_LISTS)) {
					lists = obj.getJSONObject(ARG_LISTS);
				}
				// getString throws JSONException when a key is missing. These calls sit outside
				// the try, so the exception leaves execute instead of reaching
				// callbackContext.error.
				String packageAction = obj.getString(ARG_ACTION);
				String packageName = obj.getString(ARG_PACKAGE);
				String className = obj.getString(ARG_CLASS);

				try {
					Intent launchIntent = new Intent();
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.setComponent(new ComponentName(packageName, className));
					launchIntent.setAction(packageAction);
					
					if (AppUtil.isMax3App()) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
					if (AppUtil.isMax4App()) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
					
					if (extras != null) {
						Iterator<String> iterator = extras.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							String value = extras.getString(key);
							launchIntent.putExtra(key, value);
							System.out.println("key = " + key);
							System.out.println("value = " + value);
						}
					}

					if (lists != null) {
						ArrayList<String> list;

						Iterator<String> iterator = lists.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							String valueString = lists.getString(key);
							// Example: "a|b|c" becomes [a, b, c]; an empty string stores a null
							// list under the key.
							if (valueString != null && !valueString.equals("")) {
								list = new ArrayList<String>(Arrays.asList(valueString.split(DELIM_LIST)));
							} else {
								list = null;
							}

							launchIntent.putStringArrayListExtra(key, list);
							System.out.println("key = " + key);
							System.out.println("value = " + launchIntent.getStringArrayListExtra(key));
						}
					}
					
					cordova.getActivity().startActivity(launchIntent);
					callbackContext.success();
					bSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}
		}

		return bSuccess;

	}
}
