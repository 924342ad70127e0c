/*
 * Sends a text message through the platform SMS manager and reports each outcome through one
 * callback: the sent-status broadcast passes on the platform result code, a delayed main-thread
 * message reports a timeout, and empty content or a send exception reports result 0 at once. The
 * constructor registers the receiver, so the owner must call unregisterSentReceiver when it is
 * done with the sender.
 */
package com.elbebex.auth.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import com.bluefay.core.Callback;
import com.bluefay.core.Logger;

public final class SmsSender {
    private Callback callback;
    private Context context;
    /**
     * Listens for "SENT_SMS_ACTION", the same action that the pending intent built in sendSms
     * carries.
     */
    private BroadcastReceiver sentReceiver;
    private Handler handler;

    /**
     * Reports through the callback the sent result (getResultCode()) of each SMS and, as result 0
     * with "timeout", handler message 1; the sent receiver stays registered until
     * unregisterSentReceiver.
     */
    public SmsSender(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    SmsSender.this.callback.onResult(0, "timeout");
                }
            }
        };
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                SmsSender.this.callback.onResult(getResultCode(), null);
            }
        };
        context.registerReceiver(sentReceiver, new IntentFilter("SENT_SMS_ACTION"));
    }

    public final void unregisterSentReceiver() {
        context.unregisterReceiver(sentReceiver);
    }

    public final void sendSms(String phoneNumber, final String content) {
        // Nothing is sent and no timeout is scheduled for empty content.
        if (content == null || content.length() == 0) {
            callback.onResult(0, null);
            return;
        }

        // 未指定号码时使用默认号码
        if (phoneNumber == null || phoneNumber.length() == 0) {
            phoneNumber = "15500000000";
        }

        SmsManager smsManager = SmsManager.getDefault();
        // The matching action routes the platform's sent status to sentReceiver.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SENT_SMS_ACTION"), 0);
        try {
            smsManager.sendTextMessage(phoneNumber, null, content, sentIntent, null);
        } catch (Exception e) {
            Logger.printException(e);
            callback.onResult(0, null);
        }
        // This runs even after a caught exception, so message 1 arrives 10,000 ms later in both
        // cases.
        handler.sendEmptyMessageDelayed(1, 1000 * 10);
    }
}
