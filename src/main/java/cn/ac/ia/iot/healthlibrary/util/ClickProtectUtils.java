package cn.ac.ia.iot.healthlibrary.util;

/**
 * 防止连续点击
 */
public class ClickProtectUtils {
    private static long sLastClickTime = 0;

    /**
     * True when the last accepted click was less than minInterval ms ago; otherwise this click is
     * accepted and remembered.
     */
    public static boolean isContinuousClicks(long minInterval) {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < minInterval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
