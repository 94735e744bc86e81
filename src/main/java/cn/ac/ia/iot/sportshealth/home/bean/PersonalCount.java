/*
 * Holds two cumulative totals as strings with getters, setters and a toString that prints both;
 * values are stored as given and never parsed or checked as numbers.
 */
package cn.ac.ia.iot.sportshealth.home.bean;

public class PersonalCount {


    /**
     * timesTotal : 累计打卡次数
     * dayTotal : 累计天数
     */

    private String timesTotal;
    private String dayTotal;

    public String getTimesTotal() {
        return timesTotal;
    }

    public void setTimesTotal(String timesTotal) {
        this.timesTotal = timesTotal;
    }

    public String getDayTotal() {
        return dayTotal;
    }

    public void setDayTotal(String dayTotal) {
        this.dayTotal = dayTotal;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an unset total prints as
        // timesTotal='null'.
        return "PersonalCount{" +
                "timesTotal='" + timesTotal + '\'' +
                ", dayTotal='" + dayTotal + '\'' +
                '}';
    }
}
