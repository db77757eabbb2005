/*
 * Cordova plugin that lets the web layer start MessageReceiverService. execute accepts only
 * "startMessageService" and returns false for any other action, so Cordova reports that action as
 * invalid.
 */
package com.telnera.mobile.util;

import android.content.Context;
import android.content.Intent;

import com.telnera.mobile.messaging.MessageReceiverService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppControlPlugin extends CordovaPlugin {
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{
        
        boolean isCallSuccess = false;

        if(action.equals("startMessageService")) {
            startMessageService(callbackContext);
            isCallSuccess = true;
        }

        return isCallSuccess;
    }
    
    public void startMessageService(CallbackContext callbackContext) {
        // The application context keeps the started service from being tied to the current
        // activity.
        Context context = cordova.getActivity().getApplicationContext();
        Intent intent = new Intent(context.getApplicationContext(),  MessageReceiverService.class);
        context.startService(intent);
        
        // Success is reported as soon as startService has been requested, not when the service is
        // running.
        callbackContext.success("Message service started successfully");
    }

}
