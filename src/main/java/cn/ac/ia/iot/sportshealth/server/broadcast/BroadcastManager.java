/*
 * Singleton that registers broadcast receivers for callers in its package, sends broadcasts, and
 * unregisters every receiver it registered when onApplicationExit runs. Each registration is kept
 * in a map from receiver to the context that registered it, so unregistering goes through that
 * same context. Outgoing data travels as one string extra, either the string as given or the
 * object turned into JSON.
 */
package cn.ac.ia.iot.sportshealth.server.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.healthlibrary.util.Logger;
import cn.ac.ia.iot.sportshealth.app.SportApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BroadcastManager {
    private Logger logger=new Logger(BroadcastManager.class.getSimpleName());

    private BroadcastManager() {
    }

    private static class BroadcastManagerHolder {
        /**
         * Created the first time getInstance touches the holder class.
         */
        private static final BroadcastManager instance = new BroadcastManager();
    }

    public static BroadcastManager getInstance() {
        return BroadcastManagerHolder.instance;
    }

    /**
     * One entry per receiver, with the context that registered it, so several receivers of one
     * context are all kept here.
     */
    private HashMap<BroadcastReceiver, Context> receiverMap = new HashMap<>();

    /**
     * Registers the receiver for every action in the list; registering the same receiver again
     * replaces its map entry with the newer context.
     */
    void registerReceiver(Context context, List<String> actions, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        context.registerReceiver(receiver, intentFilter);
        receiverMap.put(receiver, context);
    }

    void sendBroadcast(String action) {
        // Sends an empty string, so receivers still find the WHAT extra.
        sendBroadcast(action, "");
    }

    void sendBroadcast(String action, Object data) {
        StringBuffer result = new StringBuffer();
        // Strings pass through unchanged; any other object becomes JSON text, which receivers must
        // parse back.
        if (data instanceof String) {
            result.append(data);
        } else {
            result.append(JsonUtils.getInstance().objectToJsonString(data));
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("WHAT", result.toString());
        sendBroadcast(intent);
    }

    void sendBroadcast(Intent intent) {
        SportApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Unregisters each remembered receiver through its own context, then empties the map;
     * receivers registered without this class are left alone.
     */
    void onApplicationExit() {
        logger.e("remain "+receiverMap.size());
        Iterator<Map.Entry<BroadcastReceiver, Context>> it = receiverMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BroadcastReceiver, Context> entry = it.next();
            entry.getValue().unregisterReceiver(entry.getKey());
        }
        // Cleared after the loop, so a second call finds nothing to unregister.
        receiverMap.clear();
    }
}
