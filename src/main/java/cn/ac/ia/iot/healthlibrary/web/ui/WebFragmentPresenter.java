/*
 * Runs the web fragment's collection and user-info requests through Retrofit services, doing the
 * network work on the io scheduler and delivering results on the Android main thread. Every chain
 * is bound to the fragment lifecycle through bindToLifecycle, so getView() must be a BaseFragment.
 * Collection replies are raw JSON parsed here: a result of "0" means failure and shows a toast,
 * and any other value calls the view's success method. The user-info request ends in
 * initUserHeadImg, with an empty string whenever no image is available.
 */
package cn.ac.ia.iot.healthlibrary.web.ui;

import android.text.TextUtils;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.healthlibrary.web.WebArticleService;
import cn.ac.ia.iot.healthlibrary.web.bean.UserBaseInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFragmentPresenter extends BasePresenter<IWebFragmentView> {

    /**
     * 删除我的收藏
     *
     * @param saveid
     */
    void deleteCollection(String saveid) {
        // The saveId comes from the article info the fragment holds; bindToLifecycle ends the
        // stream when the fragment's lifecycle reaches the matching end event.
        RetrofitCreator.create(WebArticleService.class)
                .deleteCollection(saveid)
                .compose(((BaseFragment) getView()).bindToLifecycle())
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
                            // The body can be read only once; an IOException while reading or a
                            // JSONException from a malformed body or a missing key is only
                            // printed, and the view gets no callback.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            // This toast shows for every parsed reply, before result is checked.
                            getView().showToast(jsonObject.getString("msg"));
                            String result = jsonObject.getString("result");
                            // result is compared as text: {"result":"1","msg":"ok"} toasts ok and
                            // calls deleteCollectionSuccess, while "0" leaves the view's collect
                            // state unchanged.
                            if ("0".equals(result)) {
                                getView().showToast(jsonObject.getString("msg"));
                            } else {
                                getView().deleteCollectionSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and HTTP failures reach here and only toast the throwable's
                        // message.
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 添加我的收藏
     *
     * @param documentId
     */
    void addCollection(String documentId) {
        //这里现在所有用户均收藏为0,若有其他说明再加
        RetrofitCreator.create(WebArticleService.class)
                .addCollection(SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).getUserId(), documentId, "0")
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    // The request above sends the user id read from SharedPreferences at call
                    // time, the document id and a tag of "0".
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDispose(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            getView().showToast(jsonObject.getString("msg"));
                            String result = jsonObject.getString("result");
                            if ("0".equals(result)) {
                                // The failure toast joins msg and msgCode, e.g. msg "fail" and
                                // msgCode "E1" give "fail err : E1"; a missing msgCode throws
                                // JSONException and skips this toast.
                                getView().showToast(jsonObject.getString("msg") + " err : " + jsonObject.getString("msgCode"));
                            } else {
                                // data is re-parsed from its string form to reach saveId; a reply
                                // without data or saveId ends in the JSONException branch.
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                String saveId = dataObject.getString("saveId");//saveId在删除收藏时会用到
                                getView().addCollectionSuccess(saveId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requested only for the special share page type; both onNext and onError end in
     * initUserHeadImg, so the share panel can open even without an image.
     */
    public void getUserInfo() {
        RetrofitCreator.create(WebArticleService.class)
                .getUserInfo()
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UserBaseInfo>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UserBaseInfo> userInfoBaseResponse) {
                        // A result of "0" means no data was found.
                        if ("0".equals(userInfoBaseResponse.getResult())) {//未取到数据，空头像
                            getView().initUserHeadImg("");
                        } else {
                            // TextUtils.isEmpty treats null and "" alike, so both become an empty
                            // head image.
                            if (TextUtils.isEmpty(userInfoBaseResponse.getData().getHeadImg())) {
                                getView().initUserHeadImg("");
                            } else {
                                getView().initUserHeadImg(userInfoBaseResponse.getData().getHeadImg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request also falls back to an empty image instead of showing a
                        // toast.
                        getView().initUserHeadImg("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
