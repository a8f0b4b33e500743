/*
 * Runs a game's purchase under Robolectric. It fakes an x86 device with an APK packing an x86
 * library, fills the Global values and starts ABI identification. It then sends two purchase SMS.
 * For each one it fires the recorded sent intent, runs the main looper until the handler records
 * the message or the wait runs out, and prints the address, text, received message and result
 * code.
 */
package mm.sms.purchasesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mm.sms.purchasesdk.fingerprint.CpuAbiIdentifier;
import mm.sms.purchasesdk.sms.SmsSender;
import mm.sms.purchasesdk.util.Global;
import mm.sms.purchasesdk.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A game's use of the library, run under Robolectric:
 * mvn -B -q test -Dtest=PurchaseExample
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {
    /**
     * The handler writes this on the main looper and the polling loop reads it. It is reset before
     * each purchase so the first round's value is not printed again.
     */
    private String received;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;

        // The device's part: an APK that packs x86 libraries, and an x86 CPU.
        File dir = Files.createTempDirectory("purchase-example").toFile();
        final File apk = new File(dir, "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/x86/libgame.so"));
            zip.closeEntry();
        }
        // Matches the lib/x86 entry above, so identification should settle on x86.
        ShadowSystemProperties.override("ro.product.cpu.abi", "x86");

        // The game's part.
        Global.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // Points the code path at the temporary APK so identification reads its entries, not
            // the test application's.
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        });
        Global.setSmsAddress("10658424");
        Global.setSmsHandler(new Handler(Looper.getMainLooper(), msg -> {
            received = "message what=" + msg.what;
            return true;
        }));
        Global.setMarkerFilePath(new File(dir, "purchase.marker").getPath());
        Logger.debugMode = true;
        CpuAbiIdentifier.init();

        SmsSender sender = new SmsSender();
        for (int i = 1; i <= 2; i++) {
            received = null;
            // The message has no target, and i becomes its what, so the printout shows which
            // purchase arrived.
            sender.sendMessage("buy 00" + i, Message.obtain(null, i));
            ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            System.out.println("sent to " + sent.getDestinationAddress() + ": " + sent.getText());

            // The radio's sent report.
            sent.getSentIntent().send();
            // Allows up to 40 rounds of 25 ms, about one second. The waiting thread polls every 50
            // ms, and the handler only runs when the looper is idled.
            for (int step = 0; step < 40 && received == null; step++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            System.out.println("handler received: " + received);
            System.out.println("result code: " + sender.getResultCode());
        }
    }
}
