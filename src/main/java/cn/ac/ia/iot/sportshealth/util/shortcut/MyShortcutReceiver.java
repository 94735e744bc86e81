/*
 * Receives the success callback broadcast for a pin-shortcut request made by ShortcutManager;
 * onReceive takes no action.
 */
package cn.ac.ia.iot.sportshealth.util.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Callback receiver for pinned shortcut requests.
 */

public class MyShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
