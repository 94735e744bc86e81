/*
 * A generic envelope that Gson fills from each server reply; data holds the typed payload, while
 * result and length arrive as strings for callers to compare or parse.
 */
package cn.ac.ia.iot.healthlibrary.network.retrofit;

/**
 * 服务器返回的统一格式：result为"1"表示成功，length为分页数据的总数
 */
public class BaseResponse<T> {
    private String result;
    private String msg;
    private String msgCode;
    private T data;
    private String length;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public T getData() {
        return data;
    }

    public String getLength() {
        return length;
    }
}
