package com.fenlenix.de.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Utility class for retrieving device features
 */
public class Device
{
    public static boolean hasFeature(Context c, String feature)
    {
        return c.getPackageManager().hasSystemFeature(feature);
    }

    public static boolean hasPermission(Context c, String permission)
    {
        // Granted if either the calling process or this app holds the permission.
        return c.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canMakePhoneCalls(Context c)
    {
        return hasFeature(c, PackageManager.FEATURE_TELEPHONY) && hasPermission(c,
                Manifest.permission.CALL_PHONE);
    }

    public static boolean canReadContacts(Context c)
    {
        return hasPermission(c, Manifest.permission.READ_CONTACTS);
    }

    public static boolean canUseCamera(Context c)
    {
        boolean hasFeature = hasFeature(c, PackageManager.FEATURE_CAMERA);
        // FEATURE_CAMERA_FRONT exists from API 9; from then on a device with only a front camera
        // counts as having a camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            hasFeature = hasFeature || hasFeature(c, PackageManager.FEATURE_CAMERA_FRONT);
        return hasFeature && hasPermission(c, Manifest.permission.CAMERA);
    }

    /**
     * Returns the size of the screen in pixels. On old devices, approximated as defaultDisplay.HEIGHT etc.
     *
     * @param c The context of the app
     *
     * @return The size of the screen in pixels
     */
    public static Point getScreenSize(Context c)
    {
        Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // Display.getSize exists from API 13; older versions use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            display.getSize(point);
        else
        {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Returns the density of the current screen.
     *
     * @param c The context.
     * @return The density of the current screen.
     */
    public static float getScreenDensity(Context c)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Returns the size of the current screen, expressed in inches.
     * @param c The context.
     * @return the size of the diagonal of the current screen expressed in inches.
     */
    public static double getScreenInches(Context c)
    {
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // cathetus
        float y = (float) height / dm.densityDpi;
        float x = (float) width / dm.densityDpi;

        // Uses densityDpi, the bucketed density, not the physical xdpi and ydpi, so the result is
        // approximate. Example: 1080 x 1920 at 480 dpi gives 2.25 and 4 inches, about 4.59
        // diagonal.
        return Math.sqrt(y * y + x * x);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isTouchIdCapable(Context context) {

        // FingerprintManager exists from API 23, so older versions return false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean flag = false;

        // Check if device supports the fingerprint feature
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // Any exception from the hardware check leaves the result false.
            try {
                flag = fingerprintManager.isHardwareDetected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}
