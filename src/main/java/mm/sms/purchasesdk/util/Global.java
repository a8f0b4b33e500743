/*
 * Holds the context, SMS destination, post-send handler and marker file path in static fields
 * shared across the library. Each field is null until its setter runs, and each setter replaces
 * the earlier value.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.os.Handler;

/** What the calling app hands the library. */
public class Global {
    private static Context context;
    private static String smsAddress;
    private static Handler smsHandler;
    /**
     * SmsSenderTest shows getResultCode changing with whether a file exists at this path.
     */
    private static String markerFilePath;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static String getSmsAddress() {
        return smsAddress;
    }

    public static void setSmsAddress(String value) {
        smsAddress = value;
    }

    public static Handler getSmsHandler() {
        return smsHandler;
    }

    public static void setSmsHandler(Handler value) {
        smsHandler = value;
    }

    public static String getMarkerFilePath() {
        return markerFilePath;
    }

    public static void setMarkerFilePath(String value) {
        markerFilePath = value;
    }
}
