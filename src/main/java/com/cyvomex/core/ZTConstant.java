/*
 * Shared codes: a translation result flag, two HTTP language values and two negative error codes.
 */
package com.cyvomex.core;

public class ZTConstant {
	public final static int TRANS_RESULT = 1;
	
	public final static String HTTP_LANGUAGE_CHEN = "chen"; 
	public final static String HTTP_LANGUAGE_ENCH = "ench";
	
    // 出错返回的错误码
 	public static final int CONNECT_ERROR = -3;  		//连接出错
 	public static final int OTHER_ERROR = -4;			// 其他错误
}
