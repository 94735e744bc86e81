/*
 * Empty marker type that ItemHealthRecordBlankDelegate matches by instanceof for blank rows.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.bean;

public class HealthRecordBlankItem extends HealthRecordItem {
}
