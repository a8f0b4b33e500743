/*
 * Checks which ABI CpuAbiIdentifier hands to IdentifyApp by building APKs with chosen entries and
 * reading IdentifyApp's last debug log line. The primary ABI is x86 and the secondary is
 * armeabi-v7a. An APK packing lib/x86 yields x86, one packing only lib/armeabi-v7a yields that,
 * and one packing neither yields armeabi. An uninstalled package leaves a nonzero error, and a
 * missing APK file makes init log nothing and keep the earlier error.
 */
package mm.sms.purchasesdk.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mm.sms.purchasesdk.util.Global;
import mm.sms.purchasesdk.util.Logger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class CpuAbiIdentifierTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // identifiedWith reads IdentifyApp's debug log lines, so debug logging is switched on.
        Logger.debugMode = true;
        ShadowSystemProperties.override("ro.product.cpu.abi", "x86");
        ShadowSystemProperties.override("ro.product.cpu.abi2", "armeabi-v7a");
    }

    /**
     * Writes a zip of empty entries with the given names as the APK, because the tests depend only
     * on the entry names.
     */
    private String apk(String... entries) throws IOException {
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        return file.getPath();
    }

    /**
     * Replaces the shared context with one whose code path and package name are overridden, so a
     * test controls both the APK that is read and the package that is looked up.
     */
    private static void useApp(final String codePath, final String packageName) {
        Global.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageCodePath() {
                return codePath;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        });
    }

    private static String identifiedWith() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IdentifyApp");
        // Takes the newest message and throws if nothing was logged under this tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startsIdentificationWithTheAbiTheApkPacks() throws IOException {
        useApp(apk("classes.dex", "lib/x86/libgame.so"), RuntimeEnvironment.getApplication().getPackageName());
        CpuAbiIdentifier.init();
        assertEquals("init cpuAbi:x86 error:0", identifiedWith());
        assertEquals(0, IdentifyApp.getLastError());
    }

    @Test
    public void picksAbi2OnlyWhenNoPrimaryEntryAndArmeabiWhenNeither() throws IOException {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        useApp(apk("lib/armeabi-v7a/libgame.so"), packageName);
        // Constructing the identifier also runs identification, as the logged line shows.
        new CpuAbiIdentifier();
        assertEquals("init cpuAbi:armeabi-v7a error:0", identifiedWith());

        // Both entries are present, and primary x86 wins even though the secondary entry comes
        // first in the zip.
        useApp(apk("lib/armeabi-v7a/libgame.so", "lib/x86/libgame.so"), packageName);
        CpuAbiIdentifier.init();
        assertEquals("init cpuAbi:x86 error:0", identifiedWith());

        // mips matches neither property, so the fallback armeabi is chosen.
        useApp(apk("classes.dex", "lib/mips/libgame.so"), packageName);
        CpuAbiIdentifier.init();
        assertEquals("init cpuAbi:armeabi error:0", identifiedWith());
    }

    @Test
    public void missingApkSkipsInitAndKeepsTheLastError() throws IOException {
        // The package manager does not know this name, so IdentifyApp records not-found.
        useApp(apk("lib/x86/libgame.so"), "not.installed.app");
        CpuAbiIdentifier.init();
        int notFound = IdentifyApp.getLastError();
        assertNotEquals(0, notFound);
        // Counting the log lines lets the next call be shown to log nothing.
        int logged = ShadowLog.getLogsForTag("IdentifyApp").size();

        // This file does not exist, so init stops before reaching IdentifyApp and the earlier
        // error remains.
        useApp(new File(folder.getRoot(), "missing.apk").getPath(), RuntimeEnvironment.getApplication().getPackageName());
        CpuAbiIdentifier.init();
        assertEquals(notFound, IdentifyApp.getLastError());
        assertEquals(logged, ShadowLog.getLogsForTag("IdentifyApp").size());
    }
}
