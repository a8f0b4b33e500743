/*
 * Sends a purchase text message to the address held in Global, with broadcast intents for
 * SMSReceiver's sent and delivered actions. It then hands the caller's Message and Global's SMS
 * handler to a new SmsSendThread. getResultCode reports the outcome only by whether the marker
 * file exists.
 */
package mm.sms.purchasesdk.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import java.io.File;

import mm.sms.purchasesdk.util.Global;
import mm.sms.purchasesdk.util.Logger;

public class SmsSender {
    private String TAG = "SMSManager";

    public void sendMessage(String smsMessage, Message message) {
        String address = Global.getSmsAddress();
        Logger.debug(TAG, "send message address:" + address);
        Logger.debug(TAG, "send message:" + smsMessage);
        SmsManager smsManager = SmsManager.getDefault();
        try {
            smsManager.sendTextMessage(address, null, smsMessage, PendingIntent.getBroadcast(Global.getContext().getApplicationContext(), 0, new Intent(SMSReceiver.ACTION_SENT), 0), PendingIntent.getBroadcast(Global.getContext().getApplicationContext(), 0, new Intent(SMSReceiver.ACTION_DELIVERED), 0));
            SmsSendThread sendThread = new SmsSendThread(Global.getSmsHandler(), message);
            // The shared completion flag is cleared before the thread starts so it begins not
            // completed; if sending throws, the error is printed and no thread is started.
            SmsSendThread.setCompleted(false);
            sendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getResultCode() {
        // Returns 1000 when the marker file exists at Global's path and 1104 otherwise; no other
        // value is possible.
        if (new File(Global.getMarkerFilePath()).exists()) {
            return 1000;
        } else {
            return 1104;
        }
    }
}
