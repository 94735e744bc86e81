/*
 * Empty common base for the blank and header marker row types.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.bean;

public class HealthRecordItem {
}
