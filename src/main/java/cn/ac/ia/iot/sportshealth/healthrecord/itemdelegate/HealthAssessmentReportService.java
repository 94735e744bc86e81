/*
 * Declares one Retrofit POST call with no body. The report ID arrives as a BaseResponse<String>
 * through an RxJava Observable.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface HealthAssessmentReportService {

    /**
     * 健康评估报告，根据当前用户获取评估报告ID
     */
    @POST("equipment-service/weekReportController/getWeekReportByUser")
    Observable<BaseResponse<String>> getHealthRecord();
}
