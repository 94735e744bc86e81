/*
 * Uploads the cropped head image in two requests and reports the outcome to the crop view.
 * saveHead compresses the bitmap to JPEG and posts it as one multipart part. When the server
 * returns at least one picture, changeHeadImg sends the first picture's imgId with the user id.
 * Both requests run on an IO thread, are handled on the main thread, are bound to the activity's
 * lifecycle and register their Disposable with the presenter. Only the second request's success
 * ends in onUploadSuccess; refusals and request errors call onUploadFailure before any toast.
 */
package cn.ac.ia.iot.sportshealth.usercenter.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseActivity;
import cn.ac.ia.iot.healthlibrary.util.CheckLoginStateUtils;
import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.usercenter.bean.UploadPicture;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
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

public class CropImgFragmentPresenter extends BasePresenter<ICropImgView> {

    /**
     * Passes the Uri straight back to the view, which draws it with Glide.
     */
    void loadImg(Uri uri) {
        getView().loadImg(uri);
    }

    /**
     * The view must be a BaseActivity, because the lifecycle binding below casts it to one.
     */
    void saveHead(Bitmap croppedImage) {
        // The dialog goes up before compression, so it covers the compression and both requests.
        getView().showLoading();
        Map<String, RequestBody> params = new HashMap<>();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 out of 100 makes the upload smaller at the cost of detail, and the whole JPEG
        // is held in memory.
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        RequestBody photo = RequestBody.create(MediaType.parse("image/jpg"), baos.toByteArray());
        String path = "USER_HEAD.jpg";
        // The part name carries the file name of the multipart form field
        String imgRoute = "files\"; filename=\"" + path;
        params.put(imgRoute, photo);

        RetrofitCreator.create(UserCenterService.class)
                .uploadHeadImg(params)
                .compose(((BaseActivity) getView()).<ResponseBody>bindToLifecycle())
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
                            // A response body can be read only once, so it is kept as a string for
                            // both logging and parsing.
                            String jsonStr = responseBody.string();
                            Log.e("DEBUG_TAG", jsonStr);
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);
                            // A result of 0 dismisses the dialog, shows the server's msg and stops,
                            // leaving the head image unchanged.
                            if (jsonObject.getInt("result") == 0) {
                                getView().onUploadFailure();
                                getView().showToast(jsonObject.getString("msg"));
                                return;
                            }

                            // Each element of data is parsed into an UploadPicture, and only the
                            // first one is used later.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            List<UploadPicture> uploadPictures = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UploadPicture uploadPicture = JsonUtils.getInstance().parseObject(
                                        String.valueOf(jsonArray.get(i)), UploadPicture.class);
                                uploadPictures.add(uploadPicture);
                            }
                            // If no picture comes back, only the dialog is dismissed.
                            if (uploadPictures.size() == 0) {
                                getView().onUploadFailure();
                                return;
                            }
                            // The second request starts inside this callback, so linking always
                            // follows a finished upload.
                            changeHeadImg(uploadPictures);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onUploadFailure();
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Links the uploaded picture to the user by sending the user id from shared preferences and
     * the first picture's imgId; the caller has already checked that the list is not empty.
     */
    private void changeHeadImg(List<UploadPicture> uploadPictures) {
        RetrofitCreator
                .create(UserCenterService.class)
                .changeHeadImg(
                        SharedPreferencesUtils.getInstance((BaseActivity) getView()).getUserId(),
                        uploadPictures.get(0).getImgId()
                )
                .compose(((BaseActivity) getView()).<ResponseBody>bindToLifecycle())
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
                            // Reads result as a string; org.json coerces numbers, so a numeric 0
                            // also equals "0" and counts as a refusal.
                            if ("0".equals(jsonObject.getString("result"))) {
                                getView().onUploadFailure();
                                getView().showToast("修改头像失败");
                                return;
                            }
                            // Only this call leads to RESULT_OK and the closing of the crop
                            // screen.
                            getView().onUploadSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in the upload step, the dialog is dismissed before the message is shown.
                        getView().onUploadFailure();
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
