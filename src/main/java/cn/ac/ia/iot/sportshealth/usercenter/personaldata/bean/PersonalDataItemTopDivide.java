package cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean;

/**
 * 每组信息块最上边 item 的分割块
 */
public class PersonalDataItemTopDivide extends PersonalDataItem {}
