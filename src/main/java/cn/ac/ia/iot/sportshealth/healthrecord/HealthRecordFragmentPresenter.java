/*
 * Loads fitness records page by page from the record service and turns the JSON into list items
 * for the fragment. The no-argument getHealthRecordInfo resets paging and starts the list with a
 * header, then hands the whole list to initHealthRecord. loadMoreHealthRecord requests the next
 * page and passes only that page to addHealthRecord. Both go through the paged
 * getHealthRecordInfo, which runs the request off the main thread and reports back through a
 * SuccessCallback. mPage, mLength and mHealthRecordItemList are shared between these paths.
 */
package cn.ac.ia.iot.sportshealth.healthrecord;

import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.CheckLoginStateUtils;
import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecord;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordBlankItem;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordContentItem;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordHeaderItem;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordItem;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordTitleItem;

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

public class HealthRecordFragmentPresenter extends BasePresenter<IHealthRecordFragmentView> {
    // 默认每页显示 20 条数据
    private int mLimit = 20;
    /**
     * One-based number of the last page requested.
     */
    private int mPage = 1;
    // 总共记录数
    private int mLength = -1;

    /**
     * Accumulated items in display order, always starting with the header after an initial load or
     * refresh.
     */
    private List<HealthRecordItem> mHealthRecordItemList = new ArrayList<>();
    /**
     * 该方法用于加载更多的健身记录
     *
     */
    public void loadMoreHealthRecord() {
        // With mLength 45 and mLimit 20, page 1 gives 20 and page 2 gives 40, so pages 2 and 3 are
        // fetched; on page 3, 60 > 45 stops further loading. While mLength is -1, loading is never
        // blocked here.
        if (mPage * mLimit > mLength && mLength!= -1){
            if (getView() == null) {
                return;
            }
            getView().onNoMoreData();
            return;
        }

        // mPage is incremented before the request and rolled back on failure, so the next call
        // asks for the same page again.
        getHealthRecordInfo(++mPage, mLimit, new SuccessCallback() {
            @Override
            public void onSuccess(List<HealthRecordItem> list) {
                // Kept in the presenter's list as well as sent to the view, so the stored list
                // mirrors what is displayed.
                mHealthRecordItemList.addAll(list);
                if (getView() == null) {
                    return;
                }
                getView().addHealthRecord(list);
            }

            @Override
            public void onFail(String msg) {
                mPage--;
                if (getView() == null) {
                    return;
                }
                getView().onInitHealRecordError(msg);
            }
        });
    }


    /**
     * Requires the attached view to be a BaseFragment: its context supplies the stored user id and
     * its lifecycle binding ties the request to the fragment. The network call runs on the io
     * scheduler and the callbacks run on the Android main thread, so they can touch views
     * directly.
     */
    public void getHealthRecordInfo(int page, int limit, SuccessCallback callback) {
        HealthRecordService service = RetrofitCreator.create(HealthRecordService.class);

        String userId = SharedPreferencesUtils.getInstance(((BaseFragment)getView()).getContext()).getUserId();
        service.getHealthRecord(userId, page, limit)
                .compose(((BaseFragment)getView()).<ResponseBody>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the presenter base so it can be disposed
                        // together with the presenter.
                        addDispose(d);
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            List<HealthRecordItem> list = new ArrayList<>();
                            String resultJson = value.string();
                            JSONObject jsonObject = new JSONObject(resultJson);

                            // 检测用户登录Cookie是否过期
                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);

                            // A result of 0 reports msg as a failure and 1 means success. Any
                            // other value, or a JSON or read error, is reported as a failure too.
                            if (jsonObject.getInt("result") == 0) {
                                callback.onFail(jsonObject.getString("msg"));
                            } else if (jsonObject.getInt("result") == 1) {
                                mLength = jsonObject.getInt("length");
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<HealthRecord> healthRecords = new ArrayList<>();
                                HealthRecord record;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is turned back into a string and parsed
                                    // into a HealthRecord on its own.
                                    record = JsonUtils.getInstance()
                                            .parseObject(String.valueOf(jsonArray.get(i)), HealthRecord.class);
                                    healthRecords.add(record);
                                }
                                // An empty data array still counts as success and yields a single
                                // blank item, so the view gets a placeholder row rather than
                                // nothing.
                                if (healthRecords.size() == 0) {
                                    list.add(new HealthRecordBlankItem());
                                    callback.onSuccess(list);
                                    return;
                                }else{
                                    setHealthRecordItemList(list, healthRecords);
                                    callback.onSuccess(list);
                                }
                            } else {
                                callback.onFail(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail(e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or stream errors are passed on as a failure;
                        // Throwable.getMessage may be null.
                        callback.onFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Refresh is identical to the initial load: page 1, new header, full list to
        // initHealthRecord.
        getHealthRecordInfo();
    }
    /**
     * 初始化健身记录
     */

    public void getHealthRecordInfo() {
        // Clearing and re-adding the header before the request means the view receives the header
        // followed by page 1's items.
        mHealthRecordItemList.clear();
        mPage = 1;
        HealthRecordHeaderItem headerItem = new HealthRecordHeaderItem();
        mHealthRecordItemList.add(headerItem);

        getHealthRecordInfo(mPage, mLimit, new SuccessCallback() {
            @Override
            public void onSuccess(List<HealthRecordItem> list) {
                mHealthRecordItemList.addAll(list);
                if (getView() == null) {
                    return;
                }
                getView().initHealthRecord(mHealthRecordItemList);
            }

            @Override
            public void onFail(String msg) {
                if (getView() == null) {
                    return;
                }
                getView().onInitHealRecordError(msg);
            }
        });
    }

    /**
     * Flattens day groups into rows: each day adds a title row with its date, followed by one
     * content row per record. For example, two days with 2 and 1 records give title, content,
     * content, title, content.
     */
    private void setHealthRecordItemList(List<HealthRecordItem> list, List<HealthRecord> healthRecords) {
        HealthRecord healthRecord;
        HealthRecord.Record record;
        for (int i = 0; i < healthRecords.size(); i++){
            healthRecord = healthRecords.get(i);
            list.add(new HealthRecordTitleItem( healthRecord.getDate()));
            for (int j = 0; j < healthRecord.getRecord().size(); j++){
                record = healthRecord.getRecord().get(j);
                list.add(new HealthRecordContentItem(record.getRecordId(), record.getEquipmentName(),
                        record.getEquipmentType(),record.getBeginTime()));
            }
        }
    }


    /**
     * Lets the two loading paths share one request and parser while handling the result
     * differently; onFail receives the server msg or an exception message.
     */
    private interface SuccessCallback {
        /**
         * 数据获取成功不为空
         *
         * @param list 数据
         */
        void onSuccess(List<HealthRecordItem> list);

        void onFail(String msg);
    }
}
