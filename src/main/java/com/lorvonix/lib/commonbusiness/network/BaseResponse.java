package com.lorvonix.lib.commonbusiness.network;

/**
 * A server's answer: result 1 is success, otherwise errorMsg tells why.
 */
public class BaseResponse {

    protected int result;
    protected String errorMsg;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
