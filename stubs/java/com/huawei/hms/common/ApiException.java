package com.huawei.hms.common;

/** Stand-in for the Huawei services' failure of a call. */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
