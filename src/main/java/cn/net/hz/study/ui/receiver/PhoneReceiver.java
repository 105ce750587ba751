/*
 * Turns phone broadcasts into a yes/no call signal for a single listener, which must be set before
 * any broadcast arrives.
 */
package cn.net.hz.study.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Tells its listener when a call starts (outgoing, ringing, off-hook) and when the phone is idle again. */
public class PhoneReceiver extends BroadcastReceiver {
    private PausePhoneListener pausePhoneListener;

    public void setPausePhoneListener(PausePhoneListener pausePhoneListener) {
        this.pausePhoneListener = pausePhoneListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An outgoing-call broadcast counts by its action alone; a state other than ringing,
        // off-hook or idle reports nothing.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())
                || TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            pausePhoneListener.isCallState(true);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            pausePhoneListener.isCallState(false);
        }
    }

    /**
     * Gets true when a call begins and false once the phone is idle again.
     */
    public interface PausePhoneListener {
        void isCallState(boolean isCall);
    }
}
