// Stand-in for the JMessage SDK's BasicCallback: the result of an asynchronous IM call, delivered on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
