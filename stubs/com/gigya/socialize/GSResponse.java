// Stand-in for the sign-in SDK's (Gigya) response: the error code, message and details, and the data.
package com.gigya.socialize;

public class GSResponse {
    private final int errorCode;
    private final String errorMessage;
    private final String errorDetails;
    private final GSObject data;

    GSResponse(int errorCode, String errorMessage, String errorDetails, GSObject data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
        this.data = data;
    }

    public static GSResponse of(GSObject data) {
        return new GSResponse(0, "OK", null, data);
    }

    public static GSResponse error(int errorCode, String errorMessage, String errorDetails) {
        return new GSResponse(errorCode, errorMessage, errorDetails, new GSObject());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public GSObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "errorCode=" + errorCode + (errorCode != 0 ? " " + errorMessage + ": " + errorDetails : "") + " data=" + data;
    }
}
