/*
 * Carries a failure's msgCode and msg; msg also becomes the exception message, so getMessage and
 * getMsg return the same text.
 */
package cn.ac.ia.iot.healthlibrary.network.retrofit;

/**
 * 网络请求失败：服务器的msgCode和msg，或传输错误的描述
 */
public class NetException extends Exception {
    private final String msgCode;
    private final String msg;

    public NetException(String msgCode, String msg) {
        super(msg);
        this.msgCode = msgCode;
        this.msg = msg;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public String getMsg() {
        return msg;
    }
}
