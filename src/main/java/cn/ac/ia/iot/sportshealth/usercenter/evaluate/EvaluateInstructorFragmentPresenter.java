/*
 * Runs the three network calls behind the evaluation screen and turns their JSON answers into view
 * callbacks. Each request is built from the Retrofit service, bound to the fragment lifecycle, run
 * on an IO thread and observed on the main thread, with its Disposable handed to addDispose.
 * getInstructorInfo stores the first instructor in instructorInfo, and addEvaluateInstructor reads
 * that field, so a submission works only after a successful instructor fetch. The view is cast to
 * BaseFragment for its Context and lifecycle, so the view must be a BaseFragment.
 */
package cn.ac.ia.iot.sportshealth.usercenter.evaluate;

import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.CheckLoginStateUtils;
import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.EvaluateLevel;
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.InstructorInfo;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateInstructorFragmentPresenter extends BasePresenter<IEvaluateInstructorFragmentView> {
    /**
     * Set only by a successful getInstructorInfo; its user id is the target of the evaluation.
     */
    private InstructorInfo instructorInfo;
    private static final String TAG = "EvaluateInstructorFragm";

    /**
     * 获取指导员信息
     */
    void getInstructorInfo() {
        RetrofitCreator.create(UserCenterService.class).getInstructorInfo(
                SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).getUserId(),
                1,
                100
        )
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
                            // string() reads the whole body and can throw IOException, which is
                            // handled below.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            //判断cookie是否有效
                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);
                            //判断请求结果
                            if (jsonObject.getInt("result") == 0) {
                                getView().showToast(jsonObject.getString("msg"));
                                Log.e("ssdd", "onNext: " + jsonObject.getString("msg"));
                                return;
                            }
                            //获取data
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data != null) {
                                //把data的值转 InstructorInfo对象
                                instructorInfo = JsonUtils.getInstance().parseObject(String.valueOf(data.get(0)), InstructorInfo.class);
                                //把信息值 显示
                                getView().initInstructorInfo(instructorInfo);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 没有指导员抛出异常
                            getView().initEmptyInstructorInfo("您尚未有指导员");

                        } catch (IOException e) {
                            // Read failures are only logged, and the view is left unchanged.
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
     * 获取评价指导员的等级列表，用于显示spinner
     */
    void getEvaluateLevel() {
        // The arguments are passed through as given; BaseNetObserver hands the decoded list to
        // onSuccess or a NetException to onFail.
        RetrofitCreator.create(UserCenterService.class).getEvaluateLevel("dict038", "0", 0, 0)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<List<EvaluateLevel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The base observer's onSubscribe runs before the disposable is registered
                        // with the presenter.
                        super.onSubscribe(d);
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(List<EvaluateLevel> evaluateLevels) {
                        // The view may already be detached when the answer arrives.
                        if (getView() == null) {
                            return;
                        }
                        getView().initSpinnerEvaluateLevel(evaluateLevels);

                    }

                    @Override
                    protected void onFail(NetException exception) {
                        Log.e(TAG, "getPersonalData err : ");
                        super.onFail(exception);
                        if (getView() != null) {
                            // A mutable ArrayList is required because initSpinnerEvaluateLevel
                            // inserts the prompt with add(0, …); the spinner then shows only that
                            // prompt.
                            getView().initSpinnerEvaluateLevel(new ArrayList<EvaluateLevel>());
                            getView().showToast(exception.getMsg());
                        }

                    }

                });


    }

    /**
     * Needs a prior successful getInstructorInfo; without a loaded instructor it only shows a toast.
     */
    void addEvaluateInstructor(String evaluateContent, String evaluateLevel) {
        if (instructorInfo == null) {
            getView().showToast("未获取到指导员信息");
            return;
        }
        // Sends the current user id, the instructor's user id, the level key and the content, in
        // that order.
        RetrofitCreator.create(UserCenterService.class).addEvaluateInstructor(
                SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).getUserId(),
                instructorInfo.getUserId(),
                evaluateLevel,
                evaluateContent
        )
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
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            //判断cookie是否有效
                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);
                            // The cookie check runs before the view check, so it happens even
                            // after the view is gone.
                            if (getView() == null) {
                                return;
                            }
                            // A result of 0 shows the server's msg; any other value opens the
                            // success dialog.
                            if (jsonObject.getInt("result") == 0) {
                                getView().showToast(jsonObject.getString("msg"));
                                return;
                            }
                            getView().addEvaluateInstructorSuccess();


                        } catch (JSONException e) {
                            // Parse and read failures are only logged, so the user gets no
                            // feedback.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() == null) {
                            return;
                        }
                        getView().showToast(e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
