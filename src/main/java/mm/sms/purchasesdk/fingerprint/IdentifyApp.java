/*
 * Records whether app identification could start, keeping a status code in a shared static field
 * that getLastError returns. init sets the code to 0 when a CPU ABI is given and the package
 * manager finds the app's own package with its signatures. It sets 1 when the ABI is null and 2
 * when the package is not found.
 */
package mm.sms.purchasesdk.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/** Identifies the running app from its own package info and signatures. */
public class IdentifyApp {
    private static final String TAG = "IdentifyApp";
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NO_CPU_ABI = 1;
    private static final int ERROR_PACKAGE_NOT_FOUND = 2;
    /**
     * Stays 0 until the first init, and each init overwrites it.
     */
    private static int lastError = ERROR_NONE;

    public static void init(Context context, String cpuAbi, boolean debugMode) {
        if (cpuAbi == null) {
            lastError = ERROR_NO_CPU_ABI;
        } else {
            try {
                // Only whether the lookup succeeds matters, because the returned info is not kept.
                context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                lastError = ERROR_NONE;
            } catch (PackageManager.NameNotFoundException e) {
                lastError = ERROR_PACKAGE_NOT_FOUND;
            }
        }
        if (debugMode) {
            Log.d(TAG, "init cpuAbi:" + cpuAbi + " error:" + lastError);
        }
    }

    public static int getLastError() {
        return lastError;
    }
}
