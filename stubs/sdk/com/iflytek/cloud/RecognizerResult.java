// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.RecognizerResult (called members only): the
// dictation result JSON {"ws":[{"cw":[{"w":...}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
