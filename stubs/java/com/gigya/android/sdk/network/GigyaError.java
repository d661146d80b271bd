// Stand-in for the sign-in SDK's error object (not served): a numeric code and a message.
package com.gigya.android.sdk.network;

public class GigyaError {
    public static final int UNAUTHORIZED = 403005;
    public static final int INVALID_LOGIN = 403042;
    public static final int VALIDATION = 400009;
    public static final int LOGIN_ID_EXISTS = 400003;
    public static final int NOT_SUPPORTED = 400096;

    private final int errorCode;
    private final String localizedMessage;

    public GigyaError(int errorCode, String localizedMessage) {
        this.errorCode = errorCode;
        this.localizedMessage = localizedMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
