// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.InitListener (called members only).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
