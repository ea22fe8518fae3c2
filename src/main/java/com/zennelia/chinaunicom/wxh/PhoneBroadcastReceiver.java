/*
 * On each broadcast, reads the current call state and marks the application's phone as idle when
 * no call is active.
 */
package com.zennelia.chinaunicom.wxh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook leave the flag unchanged. Only the idle state sets it, and this
        // receiver never sets it back to false.
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                WxhApplication app = (WxhApplication)context.getApplicationContext();
                app.setPhoneIdle(true);
                break;
        }
    }
}
