/*
 * Static device details returned as strings: the model, a fixed "Android" OS type, a comma-joined
 * OS version and an identifier derived from telephony and system settings values.
 */
package com.obbenex.library.deviceinformation;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obbenex.library.utils.NFContextHolder;

import java.util.UUID;

public class NFDeviceInformation {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsType() {
        return "Android";
    }

    public static String getOsVersion() {
        // Produces the form release,sdk,codename,incremental with no trailing comma.
        StringBuilder sb = new StringBuilder();
        sb.append(Build.VERSION.RELEASE).append(",");
        sb.append(Integer.toString(Build.VERSION.SDK_INT)).append(",");
        sb.append(Build.VERSION.CODENAME).append(",");
        sb.append(Build.VERSION.INCREMENTAL);
        return sb.toString();
    }

    public static String getDeviceUniqueIdentifier() {
        String uniqueId = "";
        try {
            final Context context = NFContextHolder.getApplicationContext();
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Concatenating with "" turns a null from these calls into the text "null", so the
            // hashCode calls below never see null.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = ""
                    + Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

            // The most significant half is the ANDROID_ID hash. The least significant half
            // combines the device id hash, shifted into the high 32 bits, with the SIM serial
            // hash in the low 32 bits.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
                    | (tmSerial.hashCode() & 0xffffffffL));
            // The same three inputs always yield the same UUID text, so the identifier stays fixed
            // as long as they do.
            uniqueId = deviceUuid.toString();

        } catch (Exception e) {
            // Any failure, such as a missing permission or telephony service, is logged and yields
            // an empty string instead of an exception.
            Log.e(NFDeviceInformation.class.getSimpleName(), "", e);
            uniqueId = "";
        }

        return uniqueId;
    }
}
