/*
 * Requests Android runtime permissions from an Activity or a Fragment. When the system says a
 * rationale is due, it alternates between running an app-defined "onrefused" Event and sending the
 * user to the app's settings screen. checkPermission returns true only for an already granted
 * permission; otherwise it either requests the permission or hands off to onPermissionRefused, and
 * the outcome arrives later through the platform result callbacks with the same requestCode. The
 * static shouldOpenSettings array, indexed by the byte constants, is shared by all callers and
 * records per permission whether the next refusal opens settings instead of the event.
 */
package com.ralrorio.baseproject.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.app.Event;

public class Permissions {
    /**
     * Each constant is an index into shouldOpenSettings, which has one slot for each of the six.
     */
    public static final byte EXTERNAL_STORAGE = 0, LOCATION = 1, PHONE_CALLS = 2, CAMERA = 3, COARSE_LOCATION = 4, CHANGE_WIFI_STATE = 5;

    /**
     * true means the onrefused event has already run, so the next refusal opens settings.
     * onPermissionRefused sets the slot back to false after opening settings.
     */
    public static boolean[] shouldOpenSettings = {false, false, false, false, false, false};

    public static boolean checkPermission(Fragment fragment, String permission, int requestCode){
        if(ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED){
            return true;
        }

        // A rationale is due only after an earlier denial, and that case goes to the refusal flow
        // instead of asking again.
        if(fragment.shouldShowRequestPermissionRationale(permission)){
            onPermissionRefused(fragment, permission, requestCode);
        }
        else{
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        return false;
    }

    public static boolean checkPermission(Context context, String permission, int requestCode){
        if(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED){
            return true;
        }

        // A non-Activity context cannot request anything, so this path just returns false.
        if(context instanceof Activity){
            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, permission)){
                onPermissionRefused((Activity)context, permission, requestCode);
            }
            else{
                ActivityCompat.requestPermissions((Activity)context, new String[]{permission}, requestCode);
            }
        }
        return false;
    }

    /**
     * When onRefused returns false, settings are opened and the flag is cleared, so refusals
     * alternate: event, settings, event. A permission with no case here, or one with no event
     * defined, opens settings every time.
     */
    public static void onPermissionRefused(Activity activity, String permission, int requestCode){
        if(!onRefused(permission, activity)){
            Permissions.openAppSettings(activity, requestCode);
            switch (permission){
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    shouldOpenSettings[LOCATION] = false;
                    break;
                case Manifest.permission.CALL_PHONE:
                    shouldOpenSettings[PHONE_CALLS] = false;
                    break;
                case Manifest.permission.CAMERA:
                    shouldOpenSettings[CAMERA] = false;
                    break;
                case Manifest.permission.CHANGE_WIFI_STATE:
                    shouldOpenSettings[CHANGE_WIFI_STATE] = false;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    shouldOpenSettings[EXTERNAL_STORAGE] = false;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    shouldOpenSettings[COARSE_LOCATION] = false;
                    break;
            }
        }
    }

    /**
     * Same flow as the Activity overload, but settings are started from the fragment so the result
     * returns to it.
     */
    public static void onPermissionRefused(Fragment fragment, String permission, int requestCode){
        if(!onRefused(permission, fragment.getContext())){
            Permissions.openAppSettings(fragment, requestCode);
            switch (permission){
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    shouldOpenSettings[LOCATION] = false;
                    break;
                case Manifest.permission.CALL_PHONE:
                    shouldOpenSettings[PHONE_CALLS] = false;
                    break;
                case Manifest.permission.CAMERA:
                    shouldOpenSettings[CAMERA] = false;
                    break;
                case Manifest.permission.CHANGE_WIFI_STATE:
                    shouldOpenSettings[CHANGE_WIFI_STATE] = false;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    shouldOpenSettings[EXTERNAL_STORAGE] = false;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    shouldOpenSettings[COARSE_LOCATION] = false;
                    break;
            }
        }
    }

    // Runs the app's "onrefused" event the first time; afterwards returns false so settings are opened
    public static boolean onRefused(String permission, Context c){
        // When getEvent gives null, the flag has still been set, yet false is returned. The caller
        // then opens settings and clears the flag again.
        Object event = null;
        switch (permission){
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if(shouldOpenSettings[LOCATION]) return false;
                event = Event.getEvent("permission.location.onrefused", c);
                shouldOpenSettings[LOCATION] = true;
                break;
            case Manifest.permission.CALL_PHONE:
                if(shouldOpenSettings[PHONE_CALLS]) return false;
                event = Event.getEvent("permission.phonecalls.onrefused", c);
                shouldOpenSettings[PHONE_CALLS] = true;
                break;
            case Manifest.permission.CAMERA:
                if(shouldOpenSettings[CAMERA]) return false;
                event = Event.getEvent("permission.camera.onrefused", c);
                shouldOpenSettings[CAMERA] = true;
                break;
            case Manifest.permission.CHANGE_WIFI_STATE:
                if(shouldOpenSettings[CHANGE_WIFI_STATE]) return false;
                event = Event.getEvent("permission.change_wifi_state.onrefused", c);
                shouldOpenSettings[CHANGE_WIFI_STATE] = true;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if(shouldOpenSettings[EXTERNAL_STORAGE]) return false;
                event = Event.getEvent("permission.storage.onrefused", c);
                shouldOpenSettings[EXTERNAL_STORAGE] = true;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if(shouldOpenSettings[COARSE_LOCATION]) return false;
                event = Event.getEvent("permission.coarse_location.onrefused", c);
                shouldOpenSettings[COARSE_LOCATION] = true;
                break;
        }
        if(event != null){
            // Returning true tells the caller not to open settings this time.
            new Event(event, null, c).execute(null);
            return true;
        }
        return false;
    }

    /**
     * Opens this app's details page in system settings through a "package:" URI; requestCode lets
     * onActivityResult recognise the return.
     */
    public static void openAppSettings(Activity activity, int requestCode){
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(uri);
        activity.startActivityForResult(i, requestCode);
    }
    public static void openAppSettings(Fragment fragment, int requestCode){
        Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(uri);
        fragment.startActivityForResult(i, requestCode);
    }
}
