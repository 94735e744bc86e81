/*
 * Drives the update flow for the about screen. checkUpdateApp fetches the latest app record from
 * HomeService on an IO thread, parses it on the main thread, and then shows the download prompt or
 * a toast saying the app is current or the check failed. downloadApp runs
 * SimpleDownLoadFromUriSyncServer with a listener that reports whole percentages, then saves the
 * body as an APK. It then signals completion to the view with -1, or failure with 404.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.about;

import cn.ac.ia.iot.healthlibrary.network.ProgressResponseBody;
import cn.ac.ia.iot.healthlibrary.network.Response;
import cn.ac.ia.iot.healthlibrary.network.SyncMonitor;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.network.server.SimpleDownLoadFromUriSyncServer;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.home.HomeService;
import cn.ac.ia.iot.sportshealth.util.UpdateApkUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragmentPresenter extends BasePresenter<IAboutFragmentView> {

    /**
     * Both constants are sent unchanged as the arguments to getNewApp.
     */
    private static final String USER_AGENT = "1";
    private static final int APP_TYPE = 2;
    // 请求服务器更新APP的请求的结果Key
    private static final String KEY_REQUEST_APP_DATA_RESULT = "data";
    private static final String KEY_REQUEST_VERSION_CODE_RESULT = "versionCode";
    private static final String KEY_REQUEST_APP_SYSFILE_RESULT = "sysFile";
    private static final String KEY_REQUEST_APP_URI_RESULT = "path";
    private static final String KEY_REQUEST_IS_INSTALL_RESULT = "isInstall";

    public void checkUpdateApp() {
        RetrofitCreator.create(HomeService.class)
                .getNewApp(APP_TYPE, USER_AGENT)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to addDispose together with the presenter's
                        // other subscriptions.
                        addDispose(d);
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            // Expected body:
                            // {"data":{"versionCode":...,"isInstall":n,"sysFile":{"path":url}}}.
                            // Any missing key throws JSONException, which ends in the failure
                            // toast.
                            JSONObject jsonObject = new JSONObject(value.string()).getJSONObject(KEY_REQUEST_APP_DATA_RESULT);
                            String versionCode = jsonObject.getString(KEY_REQUEST_VERSION_CODE_RESULT);
                            // isInstall 0 makes the prompt cancelable; any other value leaves it
                            // without a cancel button.
                            boolean cancelable = jsonObject.getInt(KEY_REQUEST_IS_INSTALL_RESULT) == 0;
                            String url = jsonObject.getJSONObject(KEY_REQUEST_APP_SYSFILE_RESULT).getString(KEY_REQUEST_APP_URI_RESULT);
                            // compareVersion checks the server's versionCode against the installed
                            // app; a true result leads to the download prompt.
                            if (UpdateApkUtils.compareVersion(((BaseFragment) getView()).getContext(), versionCode)) {
                                getView().showDownloadDialog(cancelable, url);
                            } else {
                                getView().showToast("当前已是最新版本");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getView().showToast("获取APP更新失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                            getView().showToast("获取APP更新失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showToast("获取APP更新失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void downloadApp(final String downloadUrl) {
        try {
            ProgressResponseBody.ProgressListener listener = (bytesRead, contentLength, done) -> {
                // Long arithmetic keeps bytesRead * 100 from overflowing int. For example,
                // 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25. A length of 0
                // or less reports 0 instead of dividing by zero.
                int percentNumber = contentLength > 0 ? (int) (bytesRead * 100L / contentLength) : 0;
                getView().updateProgressDialog(percentNumber);
            };
            Map<String, Object> params = new HashMap<>();
            // The listener reaches the download server only through this params map under the
            // "LISTENER" key.
            params.put("LISTENER", listener);
            new SimpleDownLoadFromUriSyncServer().doSync(((BaseFragment) getView()).getContext(), downloadUrl, params, new SyncMonitor() {
                @Override
                public void onFailed(String errorMsg) {
                    // 404 is the marker the view treats as failure: it dismisses the progress
                    // dialog.
                    getView().updateProgressDialog(404);
                    getView().showToast("下载失败:" + errorMsg);
                }

                @Override
                public void onSuccess(Response result) {
                    // saveApkFile consumes the body stream; a false result goes through onFailed,
                    // so the dialog closes and a toast names the cause.
                    if (!UpdateApkUtils.saveApkFile(result.getBody().byteStream())) {
                        onFailed("保存安装包失败");
                        return;
                    }
                    // -1 tells the view the download finished and the file is saved, which
                    // triggers installation.
                    getView().updateProgressDialog(-1);
                }
            });
        } catch (IOException e) {
            // doSync declares IOException; here it is only printed, and the view is not notified.
            e.printStackTrace();
        }
    }
}
