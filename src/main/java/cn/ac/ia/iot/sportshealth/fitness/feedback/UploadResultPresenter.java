/*
 * Presenter behind the upload screen; it talks to HomeService over Retrofit and to a speech
 * recognizer. Both network calls subscribe on the io scheduler, deliver on the main thread, and
 * bind to the view's lifecycle, which requires the view to be a BaseActivity.
 * getEquipmentFeedbackLevel feeds the level spinner. addEquipmentFeedback posts the feedback and
 * maps the server's result field to success or failure. startSpeechRecognition forwards recognized
 * text or errors to the view.
 */
package cn.ac.ia.iot.sportshealth.fitness.feedback;

import android.content.Context;
import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseActivity;
import cn.ac.ia.iot.healthlibrary.voice.xfyun.SpeachRecognitionDome;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.EquipmentFeedbackLevel;
import cn.ac.ia.iot.sportshealth.home.HomeService;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResultPresenter extends BasePresenter<IUploadResultView> {

    private static final String TAG = "UploadResultPresenter";

    /**
     * Loads the feedback levels available for the equipment.
     */
    void getEquipmentFeedbackLevel() {
        HomeService homeService = RetrofitCreator.create(HomeService.class);
        // The cast to BaseActivity lets bindToLifecycle end the stream with the activity; the
        // disposable is also passed to addDispose.
        homeService
                .getEquipmentFeedbackLevel()
                .compose(((BaseActivity) getView()).bindToLifecycle())                 //bind to lifecycle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<List<EquipmentFeedbackLevel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(List<EquipmentFeedbackLevel> equipmentFeedbackLevels) {
                        // The view may have detached while the request was in flight; in that case
                        // nothing is updated.
                        if (getView() == null) {
                            return;
                        }
                        // A null payload only shows a toast, and the spinner is left without an
                        // adapter.
                        if (equipmentFeedbackLevels == null) {
                            getView().showToast("\u83b7\u53d6\u6548\u679c\u8bc4\u4ef7\u5931\u8d25");
                            return;
                        }
                        getView().initSpinnerEquipmentFeedbackLevel(equipmentFeedbackLevels);
                    }

                    @Override
                    protected void onFail(NetException e) {
                        Log.e(TAG, "getEquipmentFeedbackLevel err : ");
                        super.onFail(e);
                        if (getView() == null) {
                            return;
                        }
                        // Passing an empty list still builds the spinner, so it shows just the
                        // placeholder row.
                        getView().showToast(e.getMsg());
                        getView().initSpinnerEquipmentFeedbackLevel(new ArrayList<>());
                    }
                });
    }

    /**
     * Uploads the user's feedback on the exercise effect of the equipment.
     */
    void addEquipmentFeedback(String description, String exerciseResult, String equipType, int level, String usePosture) {
        Log.e(TAG, "" + description + exerciseResult + equipType + level + usePosture);
        // Uses the same threading and lifecycle binding as the level request. The raw ResponseBody
        // is parsed by hand here rather than through BaseNetObserver.
        RetrofitCreator.create(HomeService.class).addEquipmentFeedback(description, exerciseResult, equipType, level, usePosture)
                .compose(((BaseActivity) getView()).bindToLifecycle())                 //bind to lifecycle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {

                        try {
                            // The body is read once as a string. A result of 0 is a failure and
                            // the server's msg is passed on verbatim; any other value is a
                            // success. For example, {"result":0,"msg":"x"} shows x and keeps the
                            // screen open.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            int result = jsonObject.getInt("result");
                            if (result == 0) {
                                getView().onUploadFailed(jsonObject.getString("msg"));
                                return;
                            }
                            getView().onUploadSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getView().onUploadFailed("\u4e0a\u4f20\u5931\u8d25");
                        } catch (IOException e) {
                            e.printStackTrace();
                            getView().onUploadFailed("\u4e0a\u4f20\u5931\u8d25");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onUploadFailed("\u4e0a\u4f20\u5931\u8d25");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The activity calls this only once the record-audio permission is held. Each call initializes
     * the recognizer again with a new listener.
     */
    public void startSpeechRecognition(Context context) {
        SpeachRecognitionDome.getInstance().initSpeech(context, new SpeachRecognitionDome.MyRecognizerListener() {
            @Override
            public void result(String text) {
                getView().onVoiceResult(text);
            }

            @Override
            public void recError(String err) {
                // Errors go through onVoiceResult, so their text is appended to the description
                // just like recognized words.
                getView().onVoiceResult(err);
            }
        });
    }
}
