/*
 * Works out which CPU ABI the installed APK ships native libraries for, then passes it to
 * IdentifyApp.init along with the app context and debug flag. IdentifyApp's last error code is
 * kept in the shared static status. The constructor and init() do the same work. Both need
 * Global's context to be set first, since the ABI check opens the APK at its code path.
 */
package mm.sms.purchasesdk.fingerprint;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.sms.purchasesdk.util.Global;
import mm.sms.purchasesdk.util.Logger;

public class CpuAbiIdentifier {
    public static Boolean enabled = true;
    private static int status = 0;

    public CpuAbiIdentifier() {
        try {
            IdentifyApp.init(Global.getContext(), detectCpuAbi(), Logger.debugMode);
            // status is static, so whichever of the constructor or init() runs last overwrites the
            // other's error code.
            status = IdentifyApp.getLastError();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getSystemProperty(String propName, String defaultValue) {
        try {
            // Reaches android.os.SystemProperties.get(key, default) by reflection; every
            // reflective failure below is printed and becomes a null result instead of an
            // exception.
            Method getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            try {
                return (String) getMethod.invoke(null, propName, defaultValue);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Picks the device ABI whose native libraries are packaged in the APK, falling back to "armeabi".
    private static String detectCpuAbi() throws IOException {
        String abi = getSystemProperty("ro.product.cpu.abi", null);
        String abi2 = getSystemProperty("ro.product.cpu.abi2", null);
        boolean hasAbi2 = false;
        // A null primary ABI ends detection at once and is returned as null, before the APK is
        // opened.
        if (abi == null) {
            return abi;
        }
        // Scans the APK's own entries: a match on the primary ABI returns at once, while a
        // secondary match is only noted, so the primary wins whenever both are packaged.
        ZipFile zFile = new ZipFile(Global.getContext().getPackageCodePath());
        Enumeration<? extends ZipEntry> zList = zFile.entries();
        while (zList.hasMoreElements()) {
            ZipEntry entry = zList.nextElement();
            if (entry.getName().startsWith("lib/" + abi + "/")) {
                zFile.close();
                return abi;
            } else if (entry.getName().startsWith("lib/" + abi2 + "/")) {
                hasAbi2 = true;
            }
        }
        zFile.close();
        // Example: with abi "x86", abi2 "armeabi-v7a" and an APK holding only lib/armeabi-v7a/
        // entries, the result is "armeabi-v7a"; with neither directory present it is "armeabi".
        if (hasAbi2) {
            return abi2;
        }
        return "armeabi";
    }

    public static void init() {
        try {
            IdentifyApp.init(Global.getContext(), detectCpuAbi(), Logger.debugMode);
            status = IdentifyApp.getLastError();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
