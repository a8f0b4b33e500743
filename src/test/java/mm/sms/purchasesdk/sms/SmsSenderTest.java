/*
 * Drives SmsSender against Robolectric's shadow SMS manager, with a main-looper handler stored in
 * Global. It checks that the SMS goes to the Global address with the given text, and that the
 * caller's message reaches the handler only after the sent intent fires. It also checks that an
 * empty address sends and hands on nothing, and that getResultCode depends on whether the marker
 * file exists.
 */
package mm.sms.purchasesdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import java.io.File;
import java.io.IOException;

import mm.sms.purchasesdk.util.Global;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The handler sets this, and it stays null until a message arrives, which waitForHandler polls
     * for.
     */
    private Message received;

    @Before
    public void setUp() {
        // Cleared so that a null read means this test sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        Global.setContext(RuntimeEnvironment.getApplication());
        Global.setSmsHandler(new Handler(Looper.getMainLooper(), msg -> {
            received = msg;
            return true;
        }));
    }

    /** Gives the waiting thread time to hand on its message, running the main looper meanwhile. */
    private void waitForHandler() throws InterruptedException {
        // Allows at most 80 rounds of 25 ms, about two seconds, and stops early once a message
        // arrives.
        for (int i = 0; i < 80 && received == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendsTheSmsAndHandsOnTheMessageOnceSent() throws Exception {
        Global.setSmsAddress("10658424");
        Message message = Message.obtain(null, 7);
        new SmsSender().sendMessage("buy 001", message);

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658424", sent.getDestinationAddress());
        assertEquals("buy 001", sent.getText());
        // No sent report has fired yet, so the waiting thread keeps looping and nothing reaches
        // the handler.
        waitForHandler();
        assertNull(received);

        // Firing the sent intent and idling the looper lets the waiting thread finish and post the
        // message.
        sent.getSentIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        waitForHandler();
        assertSame(message, received);
    }

    @Test
    public void emptyAddressIsRefusedAndNothingIsHandedOn() throws InterruptedException {
        Global.setSmsAddress("");
        new SmsSender().sendMessage("buy 001", Message.obtain(null, 7));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Releases any waiting thread, so a queued message would show up in received.
        SmsSendThread.setCompleted(true);
        waitForHandler();
        assertNull(received);
    }

    @Test
    public void resultCodeFollowsTheMarkerFile() throws IOException {
        // The file is not created yet, so the first assertion runs without it.
        File marker = new File(folder.getRoot(), "paid");
        Global.setMarkerFilePath(marker.getPath());
        // A fresh sender is used each time, so each result reflects the file at that moment.
        assertEquals(1104, new SmsSender().getResultCode());
        marker.createNewFile();
        assertEquals(1000, new SmsSender().getResultCode());
    }
}
