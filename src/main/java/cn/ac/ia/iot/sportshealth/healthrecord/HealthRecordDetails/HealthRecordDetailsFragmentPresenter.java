/*
 * Loads the detail of one health record from the server and turns it into title, value and unit
 * rows for the view. getDetailsInfo requests the detail by record id, bound to the fragment's
 * lifecycle, with the call on an IO thread and the results delivered on the main thread. onNext
 * parses the body as JSON and checks the login cookie. On a zero result it shows the server
 * message instead. Otherwise it reads the record type, picks one of three bean classes, builds
 * that bean's fixed set of rows, and passes the rows and a description to initDetails.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails;

import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.CheckLoginStateUtils;
import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.sportshealth.bean.Equipments;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean.EquipmentRecord;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean.EquipmentRecordTypeThree;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean.EquipmentRecordTypeTwo;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean.HealthRecordDetailsItem;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean.SN0001RecordDetailBean;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordService;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordContentItem;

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

/**
 * getView() returns the details view, and getDetailsInfo also casts it to BaseFragment to bind the
 * request to its lifecycle. The view must therefore be a BaseFragment.
 */
public class HealthRecordDetailsFragmentPresenter extends BasePresenter<IHealthRecordDetailsFragmentView> {

    /**
     * 根据传入的记录ID,得到详情信息。
     * 将获得的详情信息中的 设备ID 与Equipments中的设备ID匹配, 判断使用的是何种设备，对不同的设备使用不同的Bean类。
     * 之后将不同Bean类中的信息添加到 HealthRecordDetailsItem中
     **/

    private List<HealthRecordDetailsItem> healthRecordDetailsItemList = new ArrayList<>();
    /**
     * Unlike the other two beans, this one is kept in a field because the final initDetails call
     * reads it after the branches.
     */
    private SN0001RecordDetailBean typeOne;

    /**
     * The fragment calls this at the end of initView, passing the record it received in its
     * arguments.
     */
    void getDetailsInfo(HealthRecordContentItem item) {
        // bindToLifecycle ties the request to the fragment's lifecycle. subscribeOn runs the call
        // on the IO scheduler, and observeOn delivers onNext and onError on the main thread, where
        // view updates must happen.
        RetrofitCreator.create(HealthRecordService.class).getHealthRecordDetail(item.getRecordId())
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
                            // responseBody.string() reads the whole body and can throw
                            // IOException, which the second catch handles.
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            // The login check runs on every response, before the result code is
                            // looked at.
                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);
                            // A result of 0 stops here. The server message is logged and toasted,
                            // and no rows are built.
                            if (jsonObject.getInt("result") == 0) {
                                Log.d("getDetailsInfo", "onNext: " + jsonObject.getString("msg"));
                                getView().showToast(jsonObject.getString("msg"));
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // 判断是哪种类型的Bean
                            EquipmentRecord equipmentRecord;
                            // Only the first element of data is read. An empty array throws
                            // JSONException, which is caught below and shown as a toast. The
                            // element is parsed as EquipmentRecord only to read its type, then
                            // parsed again as the matching bean.
                            equipmentRecord = JsonUtils.getInstance().parseObject(String.valueOf(jsonArray.get(0)), EquipmentRecord.class);

                            // The type is compared as a string: first against the multi-function
                            // equipment id from Equipments, then against the literals 2 and 3. Any
                            // other type adds no rows but still reaches initDetails.
                            if (Equipments.MULTI_FIT_EQUIPMENT.getEquipmentId().equals(equipmentRecord.getType())) {
                                typeOne = JsonUtils.getInstance().parseObject(String.valueOf(jsonArray.get(0)), SN0001RecordDetailBean.class);
                                // Seven rows in a fixed order: the posture, the four numbered data
                                // entries each with its own name, value and unit, the feedback
                                // level, and a last row with an empty value.
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem("运动姿势", typeOne.getUSE_POSTURE(), ""));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeOne.get_$101103().getData_name(), typeOne.get_$101103().getValue(), typeOne.get_$101103().getData_unit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeOne.get_$101104().getData_name(), typeOne.get_$101104().getValue(), typeOne.get_$101104().getData_unit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeOne.get_$101101().getData_name(), typeOne.get_$101101().getValue(), typeOne.get_$101101().getData_unit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeOne.get_$101102().getData_name(), typeOne.get_$101102().getValue(), typeOne.get_$101102().getData_unit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem("反馈评价", typeOne.getFeedBack().getLevelStr(), ""));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem("反馈信息", "", ""));
                            } else if ("2".equals(equipmentRecord.getType())) {
                                // Four rows, each with its bean's own title, info and unit: use
                                // duration, burned calories, gradient and speed.
                                EquipmentRecordTypeTwo typeTwo = JsonUtils.getInstance().parseObject(String.valueOf(jsonArray.get(0)), EquipmentRecordTypeTwo.class);
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeTwo.getUseDuration().getTitle(), typeTwo.getUseDuration().getInfo(), typeTwo.getUseDuration().getUnit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeTwo.getBurnCalories().getTitle(), typeTwo.getBurnCalories().getInfo(), typeTwo.getBurnCalories().getUnit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeTwo.getGradient().getTitle(), typeTwo.getGradient().getInfo(), typeTwo.getGradient().getUnit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeTwo.getSpeed().getTitle(), typeTwo.getSpeed().getInfo(), typeTwo.getSpeed().getUnit()));
                            } else if ("3".equals(equipmentRecord.getType())) {
                                // Three rows: use duration, burned calories and training times.
                                EquipmentRecordTypeThree typeThree = JsonUtils.getInstance().parseObject(String.valueOf(jsonArray.get(0)), EquipmentRecordTypeThree.class);
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeThree.getUseDuration().getTitle(), typeThree.getUseDuration().getInfo(), typeThree.getUseDuration().getUnit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeThree.getBurnCalories().getTitle(), typeThree.getBurnCalories().getInfo(), typeThree.getBurnCalories().getUnit()));
                                healthRecordDetailsItemList.add(new HealthRecordDetailsItem(typeThree.getTrainingTimes().getTitle(), typeThree.getTrainingTimes().getInfo(), typeThree.getTrainingTimes().getUnit()));
                            }
                            // 只有多功能设备的记录带有反馈描述
                            getView().initDetails(healthRecordDetailsItemList, typeOne != null ? typeOne.getFeedBack().getBody() : "");
                        } catch (JSONException e) {
                            // Parse and read failures reach the user as a toast, as network
                            // errors do.
                            e.printStackTrace();
                            getView().showToast(e.getMessage());
                        } catch (IOException e) {
                            // Failures while reading the body take the same toast path as parse
                            // errors.
                            e.printStackTrace();
                            getView().showToast(e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and stream errors end the request with a toast, and the rows
                        // list is left unchanged.
                        getView().showToast(e.getMessage());
                    }

                    // Nothing is done on completion, because the single response is handled in
                    // full in onNext.
                    @Override
                    public void onComplete() {

                    }
                });
    }
}
