/*
 * Stand-in for the QQ sign-in SDK's UiError: sign-in services are not rebuilt; an error code and message
 * handed to IUiListener.onError.
 */
package com.tencent.tauth;

/**
 * QQ接口返回的错误
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
