/*
 * Declares a static helper that takes duration, weight and met and returns an int.
 */
package cn.ac.ia.iot.sportshealth.util;

public class Kcal {

    public static int CountKcal (int duration, int weight, double met){
        int kcal = 0;

        return kcal;
    }

}
