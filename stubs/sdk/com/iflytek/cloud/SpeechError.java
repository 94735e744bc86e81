// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.SpeechError (called members only).
package com.iflytek.cloud;

public class SpeechError {
    private final String description;

    public SpeechError(String description) {
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }
}
