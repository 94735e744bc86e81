package cn.ac.ia.iot.healthlibrary.util;

import cn.ac.ia.iot.healthlibrary.R;

/**
 * Constant copies of the R ids, for annotation values.
 */
public final class R2 {
    public static final class id {
        public static final int toastText = R.id.toastText;
        public static final int toastIcon = R.id.toastIcon;
        public static final int toastRoot = R.id.toastRoot;
    }
}
