/*
 * Receives equipment add and remove broadcasts and passes each to a Callback. Instances come only
 * from register, which sets the callback, registers for both actions on the given context and
 * returns the receiver. Because it registers straight on the context and not through
 * BroadcastManager, onApplicationExit does not unregister it.
 */
package cn.ac.ia.iot.sportshealth.server.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class EquipmentChangeBroadcastReceiver extends BroadcastReceiver{

    public final static String ACTION_EQUIPMENT_ADD = "cn.ac.ia.iot.sportshealth.ACTION_EQUIPMENT_ADD";
    public final static String ACTION_EQUIPMENT_REMOVED = "cn.ac.ia.iot.sportshealth.ACTION_EQUIPMENT_REMOVED";

    /**
     * Must be non-null: onReceive calls it with no check.
     */
    public Callback mCallback = null;

    private EquipmentChangeBroadcastReceiver() {
    }

    public static EquipmentChangeBroadcastReceiver register(Context context, Callback callback) {
        EquipmentChangeBroadcastReceiver receiver = new EquipmentChangeBroadcastReceiver();
        receiver.mCallback = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EQUIPMENT_ADD);
        filter.addAction(ACTION_EQUIPMENT_REMOVED);
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than the two constants is ignored.
        if (intent.getAction().equals(ACTION_EQUIPMENT_ADD)) {
            mCallback.onAdd(context, intent);
        } else if (intent.getAction().equals(ACTION_EQUIPMENT_REMOVED)) {
            mCallback.onRemove(context, intent);
        }
    }

    public interface Callback {
        void onAdd(Context context, Intent intent);

        void onRemove(Context context, Intent intent);
    }
}
