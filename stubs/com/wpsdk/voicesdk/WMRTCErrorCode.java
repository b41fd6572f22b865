// Stand-in for the voice SDK's WMRTCErrorCode: the answer of each SDK call, with its numeric code.
package com.wpsdk.voicesdk;

public enum WMRTCErrorCode {
    Success(0),
    InvalidParam(1001),
    NotInitialized(1002),
    InvalidState(1003),
    FileError(1004);

    private final int errorType;

    WMRTCErrorCode(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
