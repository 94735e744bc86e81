/*
 * Formats a duration in seconds as a clock string: HH:MM:SS from one hour upward, and MM:SS below
 * that. The public method writes the hour part itself. A private helper appends the minutes and
 * seconds to the same buffer.
 */
package cn.ac.ia.iot.sportshealth.util;

public class TimeParse {

    /***
     * 输入单位秒，解析成带“：”格式的时间
     */
    public static String formatTimeS(long sTime) {

        StringBuffer sb = new StringBuffer();
        if (sTime >= 3600) {   //>=1小时

            // 时
            long h = sTime / 3600;

            // Hours are not capped at 24 and are only padded to a minimum of two digits, so 36000
            // s gives "10:00:00" and 360000 s gives "100:00:00".
            int hTime = (int) h;
            if (h < 10) {
                sb.append("0" + hTime + ":");
            } else {
                sb.append(hTime + ":");
            }

            // 分
            int mTime = (int) ((sTime % 3600) / 60);
            changeSeconds(sTime, mTime, sb);
        } else { //< 1小时

            // 分
            int mTime = (int) ((sTime % 3600) / 60);
            changeSeconds(sTime, mTime, sb);
        }
        return sb.toString();
    }

    /***
     * 处理分钟和秒
     * @param sTime
     * @param mTime
     * @param sb
     */
    private static void changeSeconds(long sTime, int mTime, StringBuffer sb){
        // Both parts come from the full total, so 3725 s gives minutes (125/60)=2 and seconds
        // 125%60=5, and the final output is "01:02:05".
        if (mTime < 10) {
            sb.append("0" + mTime + ":");
        } else {
            sb.append(mTime + ":");
        }

        //秒
        int se = (int)((sTime % 3600) % 60);   //total - hour*hours - minutes*60

        if (se < 10) {
            sb.append("0" + se);
        } else {
            sb.append("" + se);
        }
    }

}
