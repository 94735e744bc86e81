/*
 * Runs the two network calls of the feedback form through UserCenterService: loading the theme
 * list and posting a new feedback entry. Each request runs on the io scheduler, delivers on the
 * main thread, is bound to the fragment's lifecycle and hands its disposable to addDispose. Themes
 * go to initFeedbackSpinner; the post outcome goes to addFeedbackSuccess or a toast.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackTheme;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈Fragment的Presenter
 */
public class FeedbackFragmentPresenter extends BasePresenter<IFeedbackFragmentView> {

    void getFeedbackTheme() {
        RetrofitCreator.create(UserCenterService.class)
                .getFeedbackTheme("dict034","0",0,0)
                .compose(((BaseFragment)getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<List<FeedbackTheme>>() {
                    @Override
                    public void onSubscribe(Disposable disposable){
                        super.onSubscribe(disposable);
                        addDispose(disposable);
                    }

                    @Override
                    protected void onSuccess(List<FeedbackTheme> feedbackThemes) {
                        // The view may be detached by the time the reply arrives; then nothing is
                        // delivered.
                        if (getView() == null) {
                            return;
                        }
                        //每个ItemName对应一个type，将返回的数据初始化到Spinner
                        getView().initFeedbackSpinner(feedbackThemes);
                    }

                    @Override
                    protected void onFail(NetException e) {//有异常信息
                        super.onFail(e);
                        if (getView() == null) {
                            return;
                        }
                        // Shows the failure message before the fallback list below fills the
                        // spinner with just the placeholder.
                        getView().showToast(e.getMsg());

                        //请求失败时用空列表初始化Spinner，只显示默认的提示项
                        List<FeedbackTheme> feedbackThemes = new ArrayList<>();
                        getView().initFeedbackSpinner(feedbackThemes);
                    }
                });
    }


    /**
     * Reads the raw body and parses the JSON here instead of using BaseNetObserver. A result of 0
     * shows the server's msg, and any other value counts as success, so {"result":1} opens the
     * success dialog even without a msg. Malformed JSON or an unreadable body shows a generic
     * failure toast.
     */
    void addFeedback(String feedbackTheme, String feedbackContent) {
        RetrofitCreator.create(UserCenterService.class)
                .addFeedback(feedbackTheme,feedbackContent)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDispose(d);
                    }
                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            int result = jsonObject.getInt("result");
                            if(result == 0){
                                //失败，显示服务器返回的信息
                                getView().showToast(jsonObject.getString("msg"));
                            }else {
                                //成功，弹出成功对话框
                                getView().addFeedbackSuccess();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            getView().showToast("反馈失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                            getView().showToast("反馈失败");
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // Transport errors show the throwable's message unchanged.
                        getView().showToast(throwable.getMessage());
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }
}
