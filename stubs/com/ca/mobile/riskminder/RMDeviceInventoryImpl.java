/*
 * Stand-in for the CA RiskMinder device-inventory SDK (com.ca.mobile.riskminder), which can't be
 * had here: a small working replacement with only the members that NexiRisk calls (README:
 * "Stand-ins").
 */
package com.ca.mobile.riskminder;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class RMDeviceInventoryImpl implements RMDeviceInventory {

    private static final String DEVICE_ID_KEY = "rmDeviceId";

    private final Context context;
    private final SharedPreferences storage;
    private final Set<RMOptionalAttributes.optionalAttributes> disabled = EnumSet.noneOf(RMOptionalAttributes.optionalAttributes.class);

    private RMDeviceInventoryImpl(Context context) {
        this.context = context.getApplicationContext();
        this.storage = this.context.getSharedPreferences("riskminder", Context.MODE_PRIVATE);
    }

    public static RMDeviceInventory getDeviceInventoryInstance(Context context, DDNA_Mode mode) {
        return new RMDeviceInventoryImpl(context);
    }

    /**
     * Ignores its argument in this stub, where nothing is logged; the SDK switches its debug
     * logging on or off.
     */
    @Override
    public void setDebugLoggable(boolean loggable) {
    }

    @Override
    public void collectDeviceDNA(final RMDeviceInventoryResponseCallBack callBack) {
        new Thread(() -> {
            String dna;
            try {
                dna = collect(callBack);
            } catch (Exception e) {
                callBack.onResponse(null, new RMError(e.toString(), 1));
                return;
            }
            callBack.onResponse(dna, null);
        }, "rm-device-dna").start();
    }

    private String collect(RMDeviceInventoryResponseCallBack callBack) throws Exception {
        String deviceId = callBack.getRMDeviceId();
        if (deviceId == null)
            deviceId = getRMDeviceId();
        if (deviceId == null) {
            deviceId = java.util.UUID.randomUUID().toString();
            setRMDeviceId(deviceId);
        }
        callBack.storeRMDeviceId(deviceId);

        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        JSONObject dna = new JSONObject();
        dna.put("deviceId", deviceId);
        dna.put("model", Build.MANUFACTURER + " " + Build.MODEL);
        dna.put("osVersion", Build.VERSION.RELEASE);
        dna.put("sdkVersion", Build.VERSION.SDK_INT);
        dna.put("locale", Locale.getDefault().toString());
        dna.put("timeZone", TimeZone.getDefault().getID());
        dna.put("screen", screen.widthPixels + "x" + screen.heightPixels + "@" + screen.densityDpi);
        dna.put("ipAddress", getDeviceIPAddress());

        if (enabled(RMOptionalAttributes.optionalAttributes.CAMERA_COUNT, Manifest.permission.CAMERA))
            dna.put("cameraCount", ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getCameraIdList().length);
        if (enabled(RMOptionalAttributes.optionalAttributes.PHONE_NUMBER, Manifest.permission.READ_PHONE_NUMBERS))
            dna.put("phoneNumber", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
        if (enabled(RMOptionalAttributes.optionalAttributes.LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            dna.put("location", location != null ? location.getLatitude() + "," + location.getLongitude() : JSONObject.NULL);
        }
        if (enabled(RMOptionalAttributes.optionalAttributes.ACCOUNT_COUNT, Manifest.permission.GET_ACCOUNTS))
            dna.put("accountCount", AccountManager.get(context).getAccounts().length);
        return dna.toString();
    }

    private boolean enabled(RMOptionalAttributes.optionalAttributes attribute, String permission) {
        synchronized (disabled) {
            if (disabled.contains(attribute))
                return false;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void disableAttributes(List<RMOptionalAttributes.optionalAttributes> attributes) {
        synchronized (disabled) {
            disabled.addAll(attributes);
        }
    }

    /** The first IPv4 address of the device's network interfaces that is not a loopback one, else the loopback one. */
    @Override
    public String getDeviceIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                    if (address instanceof Inet4Address && !address.isLoopbackAddress())
                        return address.getHostAddress();
        } catch (Exception e) {
            // no interface could be read
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    @Override
    public String getRMDeviceId() {
        return storage.getString(DEVICE_ID_KEY, null);
    }

    @Override
    public void setRMDeviceId(String deviceId) {
        storage.edit().putString(DEVICE_ID_KEY, deviceId).commit();
    }

    /**
     * Fixed here; the real SDK reports its own version.
     */
    @Override
    public String getVersion() {
        return "1.0.0-stand-in";
    }
}
