// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.ui.RecognizerDialogListener (called members only).
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
