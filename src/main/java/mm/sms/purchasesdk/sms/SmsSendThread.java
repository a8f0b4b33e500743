package mm.sms.purchasesdk.sms;

import android.os.Handler;
import android.os.Message;

/** Waits for the sent report of the purchase SMS, then hands the caller's message to its handler. */
public class SmsSendThread extends Thread {
    /**
     * Static, so one flag serves every thread: a single sent report releases all threads waiting
     * at that moment.
     */
    private static volatile boolean completed = false;
    private final Handler handler;
    private final Message message;

    public SmsSendThread(Handler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    public static void setCompleted(boolean value) {
        completed = value;
    }

    @Override
    public void run() {
        try {
            // Polls every 50 ms. An interrupt ends the thread without handing the message to the
            // handler.
            while (!completed) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            return;
        }
        handler.sendMessage(message);
    }
}
