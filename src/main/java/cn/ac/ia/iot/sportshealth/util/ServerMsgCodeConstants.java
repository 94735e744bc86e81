/*
 * Defines the string codes that the server returns in its messages, grouped by leading digit: 1xxx
 * for login state and server faults, 2xxx for data checks and success or failure, and 6xxx for
 * verification codes and device records.
 */
package cn.ac.ia.iot.sportshealth.util;

/**
 * The codes are String constants, so a reply must be compared with equals, and a numeric reply
 * field has to be turned into text first. There are two distinct success codes, 2005 and 2007, and
 * a check against one does not match the other.
 */
public class ServerMsgCodeConstants {
    /*非法的登录状态，需要重新登录*/
    public static final String ILLEGAL_LOGIN_STATE = "1001";
    /*用户已经登录于其他设备，该设备上的登录状态失效*/
    public static final String LOGIN_ON_OTHER_DEVICE = "1002";
    /*服务器内部错误*/
    public static final String SERVICE_INNER_ERROR = "1003";
    /*用户名或密码错误*/
    public static final String USER_NAME_OR_PASSWORD_ERROR = "1004";
    /*数据不存在，找不到对应的数据，即具体数据信息*/
    public static final String SOMETHING_NOT_EXIST = "2001";
    /*数据已存在*/
    public static final String SOMETHING_EXIST = "2002";
    /*数据格式错误，不合法（包括数据格式不符合要求，例如字段为String类型的数据（手机号、邮箱等），不符合输入的规范）*/
    public static final String FORMATTING_ERROR = "2003";
    /*数据不能为空*/
    public static final String SOMETHING_MUST_NOT_BE_EMPTY = "2004";
    /*成功*/
    public static final String SOMETHING_SUCCESS = "2005";
    /*失败*/
    public static final String SOMETHING_FAIL = "2006";
    /*返回成功*/
    public static final String SUCCESS = "2007";
    /*验证码（授权码）失效*/
    public static final String VERIFICATION_CODE_LOSE_EFFICACY = "6001";
    /*验证码（授权码）错误*/
    public static final String VERIFICATION_CODE_FAIL = "6002";
    /*编辑前需要清空各项数据（重新连接设备的情形）*/
    public static final String SHOULD_CLEAR_BEFORE_EDIT = "6003";
    /*设备信息表仅能由运维人员创建，用户对设备信息无创建操作且需要运维人员导入设备信息*/
    public static final String CONTACT_ADMIN_TO_CREATE_EQUIPMENT_INFO = "6005";
    /*上报设备信息（设备激活、配对、解绑、使用信息等）出现错误（包括日志记录）*/
    public static final String UPLOAD_EQUIPMENT_DATA_ERROR = "6004";

}
