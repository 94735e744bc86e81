package cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean;

/**
 * 每个 item 信息区域上边的分割块
 */
public class PersonalDataItemInfoDivide extends PersonalDataItem {}
