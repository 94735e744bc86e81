/*
 * Retrofit declarations for the record list and record detail endpoints, both returning the raw
 * ResponseBody so callers parse the JSON themselves.
 */
package cn.ac.ia.iot.sportshealth.healthrecord;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HealthRecordService {
    /**
     * 获取健身记录
     */
    @GET("equipment-service/equipment/scientific-fitness/getEquipmentUseRecordList")
    Observable<ResponseBody> getHealthRecord(
            @Query("userId") String userId,
            @Query("page") int page,
            @Query("pageCount") int pageCount
    );

    /**
     * 获取健身记录 健身详情
     */
    @GET("equipment-service/equipment/scientific-fitness/getEquipmentUseRecord")
    Observable<ResponseBody> getHealthRecordDetail(
            @Query("useId") String useId
    );

}
