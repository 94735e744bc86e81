/*
 * Drives the home screen: it pages through a list of common-sense articles, fetches the user's
 * training counts, checks for a newer APK and downloads it, and reports each result to an
 * IHomeFragmentView. Network calls go through HomeService observables that run on the io scheduler
 * and deliver on the main thread; the three Retrofit calls are bound to the fragment's DESTROY
 * event and pass their Disposable to addDispose. Article paging shares mPage, mLimit, mLength and
 * mCommonSenseList: the userId overload of getCommonSenseInfo resets them to page one, and
 * loadMoreCommonSenseInfo appends later pages until the server's total is reached. Calls that bind
 * to the lifecycle or need a Context cast the view to BaseFragment.
 */
package cn.ac.ia.iot.sportshealth.home;

import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.ProgressResponseBody;
import cn.ac.ia.iot.healthlibrary.network.Response;
import cn.ac.ia.iot.healthlibrary.network.SyncMonitor;
import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.network.server.SimpleDownLoadFromUriSyncServer;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.home.bean.CommonSense;
import cn.ac.ia.iot.sportshealth.home.bean.PersonalCount;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;
import cn.ac.ia.iot.sportshealth.util.UpdateApkUtils;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentPresenter extends BasePresenter<IHomeFragmentView> {

    private static final String TAG = "HomeFragmentPresenter";
    /**
     * Every article loaded since the last reset, across all pages; each page goes through
     * checkCommonSenseList before it is added.
     */
    private List<CommonSense> mCommonSenseList = new ArrayList<>();
    /**
     * Folder whose published documents form the article list; sent as the folderId query
     * parameter.
     */
    private static final String folderId = "77b3e2eee9f44d7abec3b585e8b5cd41";
    /**
     * JSON keys read from the getNewApp response: data holds versionCode, isInstall and a sysFile
     * object whose path is the download address.
     */
    private static final String KEY_REQUEST_IS_INSTALL_RESULT = "isInstall";
    private static final String KEY_REQUEST_VERSION_CODE_RESULT = "versionCode";
    private static final String KEY_REQUEST_APP_SYSFILE_RESULT = "sysFile";
    private static final String KEY_REQUEST_APP_URI_RESULT = "path";
    private static final String KEY_REQUEST_APP_DATA_RESULT = "data";
    /**
     * Sent unchanged as appType and userAgent when asking the server for the newest app.
     */
    private static final int APP_TYPE = 2;
    private static final String USER_AGENT = "1";

    /**
     * Page state: mPage is the last requested page, counting from 1, mLimit the page size, and
     * mLength the total article count from the last response, -1 until a response has arrived.
     */
    private int mPage = 1;
    private int mLimit = 20;
    private int mLength = -1;

    /**
     * 从第一页重新加载常识列表
     *
     * @param userId 用户id
     */
    public void getCommonSenseInfo(String userId) {
        // Clearing and resetting here makes this a full reload, so the callback hands the view the
        // whole accumulated list rather than just the new page.
        mCommonSenseList.clear();
        mPage = 1;
        getCommonSenseInfo(mPage, mLimit, userId, new SuccessCallback() {
            @Override
            public void onSuccess(List<CommonSense> commonSenseList) {
                mCommonSenseList.addAll(checkCommonSenseList(commonSenseList));
                // The list is updated before the view check, so the loaded data is kept even if
                // the view has detached.
                if (getView() == null) {
                    return;
                }
                getView().initCommonSense(mCommonSenseList);
            }
        });
    }


    /**
     * 获取常见的
     *
     * @param page      页码，初始为1
     * @param pageCount 一页的数量
     * @param account   用户id
     */
    public void getCommonSenseInfo(int page, int pageCount, String account, SuccessCallback callback) {
        // The cast means the view must be a BaseFragment; binding to DESTROY stops delivery once
        // the fragment is destroyed, and observing on the main thread lets the callbacks touch
        // views.
        RetrofitCreator.create(HomeService.class)
                .getCommonSense(0, folderId, page, pageCount, account)
                .compose(((BaseFragment) getView()).bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<List<CommonSense>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<List<CommonSense>> response) {
                        // Records the server's total count, which loadMoreCommonSenseInfo compares
                        // against mPage * mLimit, then passes this page's items to the caller's
                        // callback.
                        mLength = Integer.valueOf(response.getLength());
                        callback.onSuccess(response.getData());
                    }

                    // Left empty because results are handled in the BaseResponse overload above.
                    @Override
                    protected void onSuccess(List<CommonSense> data) {
                    }

                    @Override
                    protected void onFail(NetException netException) {
                        Log.e(TAG, "getCommonSense err : ");
                        super.onFail(netException);
                        // The view may have detached while the request was running, so it is
                        // checked before use.
                        if (getView() != null) {
                            getView().onInitCommonSenseError(netException.getMsg());
                        }
                    }
                });
    }

    /**
     * page+1，获取更多常见的
     */
    public void loadMoreCommonSenseInfo(String account) {
        // Stops once the pages already requested cover the total: with mLength 45 and mLimit 20,
        // pages 2 and 3 are fetched, then at mPage 3 the check 60 > 45 reports no more data. While
        // mLength is still -1 the total is unknown and loading goes on.
        if (mPage * mLimit > mLength && mLength != -1) {
            if (getView() == null) {
                return;
            }
            getView().onNoMoreData();
            return;
        }
        mPage++;
        getCommonSenseInfo(mPage, mLimit, account, new SuccessCallback() {
            @Override
            public void onSuccess(List<CommonSense> commonSenseList) {
                mCommonSenseList.addAll(checkCommonSenseList(commonSenseList));
                if (getView() == null) {
                    return;
                }
                // The view receives only this page's items to append to what it already shows,
                // while mCommonSenseList keeps the running total.
                getView().addCommonSense(checkCommonSenseList(commonSenseList));
            }
        });
    }

    /**
     * Lets each caller decide what to do with a fetched page: the reload replaces the view's list,
     * while load-more appends to it.
     */
    private interface SuccessCallback {

        void onSuccess(List<CommonSense> commonSenseList);
    }

    /**
     * 复制列表，将为空的图片和收藏id替换为空值
     */
    public List<CommonSense> checkCommonSenseList(List<CommonSense> commonSenseList) {
        // Builds new CommonSense objects so the view never sees a null sysFile or saveId: a
        // missing SysFile becomes a fresh one with an empty image URL, and a missing saveId
        // becomes an empty string. A non-null SysFile is the same instance as in the input, not a
        // copy, and an empty input yields an empty list.
        List<CommonSense> list = new ArrayList<>();
        for (int i = 0; i < commonSenseList.size(); i++) {
            CommonSense commonSense = new CommonSense();
            commonSense.setArticleId(commonSenseList.get(i).getArticleId());
            commonSense.setTitle(commonSenseList.get(i).getTitle());
            commonSense.setSource(commonSenseList.get(i).getSource());
            commonSense.setPublishTime(commonSenseList.get(i).getPublishTime());
            commonSense.setDescription(commonSenseList.get(i).getDescription());
            if (commonSenseList.get(i).getSysFile() == null) {
                commonSense.setSysFile(commonSense.new SysFile());
                commonSense.getSysFile().setImgUrl("");
            } else {
                commonSense.setSysFile(commonSenseList.get(i).getSysFile());
                commonSense.getSysFile().setImgUrl(commonSenseList.get(i).getSysFile().getImgUrl());
            }
            commonSense.setIsCollected(commonSenseList.get(i).getIsCollected());
            if (commonSenseList.get(i).getSaveId() == null) {
                commonSense.setSaveId("");
            } else {
                commonSense.setSaveId(commonSenseList.get(i).getSaveId());
            }
            list.add(commonSense);
        }
        return list;
    }

    /**
     * Downloads the APK at uri and reports percentage progress to the view, then saves it with
     * UpdateApkUtils and reports the outcome through updateProgressDialog: -1 once saved, 404 on
     * failure.
     */
    public void downloadApp(String uri) {
        try {
            ProgressResponseBody.ProgressListener listener = (bytesRead, contentLength, done) -> {
                // Computed in long arithmetic, so 512 of 2048 bytes gives 25; an unknown or zero
                // length reports 0 instead of dividing by zero.
                int progress = contentLength > 0 ? (int) ((100L * bytesRead) / contentLength) : 0;
                getView().updateProgressDialog(progress);
            };
            Map<String, Object> params = new HashMap<>();
            // The listener reaches the downloader through this map under the LISTENER key.
            params.put("LISTENER", listener);
            new SimpleDownLoadFromUriSyncServer().doSync(((BaseFragment) getView()).getContext(), uri, params, new SyncMonitor() {
                @Override
                public void onFailed(String info) {
                    getView().updateProgressDialog(404);
                    getView().showToast("下载失败:" + info);
                }

                @Override
                public void onSuccess(Response response) {
                    InputStream inputStream = response.getBody().byteStream();
                    // A failed save is routed through onFailed, so it is reported like a failed
                    // download but with its own message.
                    if (!UpdateApkUtils.saveApkFile(inputStream)) {
                        onFailed("保存安装包失败");
                        return;
                    }
                    getView().updateProgressDialog(-1);
                }
            });
        } catch (IOException e) {
            // An IOException from starting the download is only printed; the view is not told.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the newest app and offers a download dialog when
     * UpdateApkUtils.compareVersion accepts the returned version for this Context.
     */
    public void checkUpdateApp() {
        RetrofitCreator.create(HomeService.class)
                .getNewApp(APP_TYPE, USER_AGENT)
                .compose(((BaseFragment) getView()).bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDispose(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The body is parsed by hand: versionCode, isInstall and sysFile.path
                            // are read from the data object, and a missing key throws
                            // JSONException, so no dialog appears.
                            JSONObject jsonObject = new JSONObject(responseBody.string()).getJSONObject(KEY_REQUEST_APP_DATA_RESULT);
                            String version = jsonObject.getString(KEY_REQUEST_VERSION_CODE_RESULT);
                            int isInstall = jsonObject.getInt(KEY_REQUEST_IS_INSTALL_RESULT);
                            JSONObject fileJSON = jsonObject.getJSONObject(KEY_REQUEST_APP_SYSFILE_RESULT);
                            String uri = fileJSON.getString(KEY_REQUEST_APP_URI_RESULT);
                            if (UpdateApkUtils.compareVersion(((BaseFragment) getView()).getContext(), version)) {
                                // isInstall 0 makes the dialog cancelable; any other value, such
                                // as 1, makes it non-cancelable.
                                getView().showDownloadDialog(isInstall == 0, uri);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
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

    /**
     * Fetches the user's training counts and hands them to the view, or shows the server's error
     * message as a toast.
     */
    public void getTrainInfo(String userId) {
        RetrofitCreator.create(HomeService.class)
                .getPersonalCount(userId)
                .compose(((BaseFragment) getView()).bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<PersonalCount>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(PersonalCount data) {
                        getView().onPersonalCountSuccess(data);
                    }

                    @Override
                    protected void onFail(NetException netException) {
                        super.onFail(netException);
                        if (getView() != null) {
                            getView().showToast(netException.getMsg());
                        }
                    }
                });
    }

    /**
     * 重新加载常识列表和训练统计
     */
    public void refreshData(String userId) {
        // getCommonSenseInfo clears the list as well; the two requests run independently and may
        // complete in either order.
        mCommonSenseList.clear();
        getCommonSenseInfo(userId);
        getTrainInfo(userId);
    }
}
