/*
 * Runs the user-center network calls through UserCenterService with RxJava: each request runs on
 * the io scheduler, delivers on the main thread and is bound to the fragment's lifecycle.
 * getUserInfo fills the avatar, score and name, and logout ends in the view's logoutSuccess on
 * both success and failure. uploadHeadImg sends the chosen image as a multipart file. When the
 * server returns at least one picture, changeHeadImg links the first picture's id to the stored
 * user id and shows its URL. getView() is cast to BaseFragment throughout, so the view must be
 * one.
 */
package cn.ac.ia.iot.sportshealth.usercenter;

import android.content.Intent;
import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.CheckLoginStateUtils;
import cn.ac.ia.iot.healthlibrary.util.ChoosePictureFormAlbumUtils;
import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.usercenter.bean.UploadPicture;
import cn.ac.ia.iot.sportshealth.usercenter.bean.UserBaseInfo;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragmentPresenter extends BasePresenter<IUserFragmentView> {


    /**
     * 获取头像、用户名称、积分
     */
    public void getUserInfo() {
        // bindToLifecycle ties the request to the fragment so the stream ends with its lifecycle
        // events.
        RetrofitCreator.create(UserCenterService.class)
                .getUserInfo()
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<UserBaseInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps BaseNetObserver's own subscribe handling, then records the
                        // subscription in the presenter's disposables.
                        super.onSubscribe(d);
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(UserBaseInfo userBaseInfo) {
                        Log.e("DEBUG_TAG", "img url : " + userBaseInfo.getHeadImg());
                        getView().initUserHeadImg(userBaseInfo.getHeadImg());
                        // The numeric score becomes text, for example 42 becomes "42", which the
                        // view then prefixes with its label.
                        getView().initUserScore(String.valueOf(userBaseInfo.getScore()));
                        getView().initUserName(userBaseInfo.getUserName());
                    }
                });
    }

    public void refreshData() {
        getUserInfo();
    }

    public void logout() {
        RetrofitCreator.create(UserCenterService.class)
                .logout()
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<String>() {
                    @Override
                    protected void onSuccess(String result) {
                        getView().logoutSuccess("退出成功");
                    }

                    @Override
                    protected void onFail(NetException e) {
                        // A failed logout still shows the error and calls logoutSuccess with it,
                        // so the client drops its session anyway.
                        super.onFail(e);
                        getView().showToast(e.getMsg());
                        getView().logoutSuccess(e.getMsg());
                    }
                });

    }

    public void uploadHeadImg(Intent data) {
        // Turns the picked-image Intent into a file path; null means it could not be resolved, and
        // the method stops with a toast.
        String imgPath = ChoosePictureFormAlbumUtils.getPicPath(((BaseFragment) getView()).getContext(), data);

        if (imgPath == null) {
            getView().showToast("获取图片路径失败");
            return;
        }

        Map<String, RequestBody> params = new HashMap<>();
        // 图片文件名称
        File file = new File(imgPath);

        // The part is labelled image/jpg whatever the file's actual format.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        // The key embeds quotes, so for a file named a.jpg it reads files"; filename="a.jpg.
        // Written into a part header as name="<key>", it closes the name and adds a filename,
        // which makes the part a file named a.jpg.
        params.put("files\"; filename=\"" + file.getName(), fileBody);

        RetrofitCreator.create(UserCenterService.class)
                .uploadHeadImg(params)
                .compose(((BaseFragment) getView()).<ResponseBody>bindToLifecycle())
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
                            // The body can be read only once, so the string is kept for both
                            // parsing and logging.
                            String resultString = responseBody.string();
                            JSONObject jsonObject = new JSONObject(resultString);
                            Log.e("DEBUG_TAG", resultString);

                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);

                            // Here result is read as an int and 0 means failure, with the server's
                            // msg shown; changeHeadImg instead compares the text "0".
                            if (jsonObject.getInt("result") == 0) {
                                getView().showToast(jsonObject.getString("msg"));
                                return;
                            }

                            // Each element of data is re-serialized and parsed into an
                            // UploadPicture.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            List<UploadPicture> uploadPictureList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                UploadPicture uploadPicture = JsonUtils.getInstance().parseObject(String.valueOf(jsonArray.get(i)), UploadPicture.class);
                                uploadPictureList.add(uploadPicture);
                            }

                            // An empty data array stops the flow silently, with no toast.
                            if (uploadPictureList.size() == 0) return;

                            // Only the first uploaded picture is used for the avatar.
                            changeHeadImg(uploadPictureList);

                        } catch (JSONException e) {
                            // Parse and read errors are only printed, so the user gets no message.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors show the throwable's message as a toast.
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void changeHeadImg(final List<UploadPicture> uploadPictureList) {
        // Pairs the stored user id with the first uploaded picture's id.
        RetrofitCreator.create(UserCenterService.class)
                .changeHeadImg(SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).getUserId(), uploadPictureList.get(0).getImgId())
                .compose(((BaseFragment) getView()).<ResponseBody>bindToLifecycle())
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
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);

                            // getString returns "0" for a numeric 0 as well, so this catches
                            // failure whether result arrives as a number or as text.
                            if ("0".equals(jsonObject.getString("result"))) {
                                getView().showToast("修改头像失败");
                                return;
                            }
                            // The new avatar URL is displayed only after the server confirms the
                            // change.
                            getView().uploadHeadImgSuccess(uploadPictureList.get(0).getImgUrl());
                            getView().showToast("修改头像成功");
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
}
