// Stand-in for JCore's JCoreInterface: the real one reports activity resume/pause for push statistics,
// which the replacement IM server does not collect, so these are no-ops.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
