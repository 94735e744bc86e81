// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.SpeechUtility (called members only): keeps the
// parameters it is created with; no cloud service is used.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
