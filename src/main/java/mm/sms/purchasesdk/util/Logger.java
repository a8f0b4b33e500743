/*
 * Writes debug log lines only while the public static flag is on.
 */
package mm.sms.purchasesdk.util;

import android.util.Log;

public class Logger {
    public static boolean debugMode = false;

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }
}
