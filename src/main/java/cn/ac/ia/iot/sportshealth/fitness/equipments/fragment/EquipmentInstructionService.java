/*
 * Retrofit interface that fetches the published instruction for one equipment type, sending the
 * given string as the equipmentType query parameter and wrapping the result as an
 * InstructionDataBean.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EquipmentInstructionService {
    @GET("courseware-service/courseware/course/getPublishInstructionsByEquipmentType")
    Observable<BaseResponse<InstructionDataBean>> getInstruction(@Query("equipmentType") String type);
}
