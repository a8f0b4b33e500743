package mm.sms.purchasesdk.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mm.sms.purchasesdk.util.Logger;

/** Receives the sent and delivered reports of the purchase SMS. */
public class SMSReceiver extends BroadcastReceiver {
    public static final String ACTION_SENT = "mm.sms.purchasesdk.sms.SENT";
    public static final String ACTION_DELIVERED = "mm.sms.purchasesdk.sms.DELIVERED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("SMSReceiver", "action:" + intent.getAction() + " result:" + getResultCode());
        // Only the sent report releases SmsSendThread. Delivered reports and the result code are
        // only logged.
        if (ACTION_SENT.equals(intent.getAction())) {
            // The send has completed, whatever its result.
            SmsSendThread.setCompleted(true);
        }
    }
}
