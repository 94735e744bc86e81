package cn.ac.ia.iot.healthlibrary.util;

import android.support.design.widget.AppBarLayout;

/**
 * Description: 视图元素相关的工具类
 */
public class ViewUtils {

    /**
     * 判断AppBarLayout是否开启
     *
     * @param offset       偏移量
     * @return AppBarLayout是否开启
     */
    public static boolean isAppBarLayoutOpen(int offset) {
        return offset >= -50;
    }

    /**
     * 判断AppBarLayout是否关闭
     *
     * @param appBarLayout 外层的appBarLayout
     * @param offset       偏移量
     * @return AppBarLayout是否关闭
     */
    public static boolean isAppBarLayoutClose(AppBarLayout appBarLayout, int offset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int offsetValue = Math.abs(offset);
        return totalScrollRange <= offsetValue + 10;
    }
}
