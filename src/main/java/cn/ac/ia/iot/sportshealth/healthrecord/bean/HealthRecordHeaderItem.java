/*
 * Empty marker type that ItemHealthRecordHeaderDelegate matches by instanceof for the header row.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.bean;

public class HealthRecordHeaderItem extends HealthRecordItem {
}
