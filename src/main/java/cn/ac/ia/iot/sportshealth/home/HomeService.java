/*
 * Declares the Retrofit endpoints the home screen uses; each method returns an RxJava Observable
 * that issues the request when subscribed. Three responses are wrapped in BaseResponse and
 * converted into beans, while getNewApp and addEquipmentFeedback return the raw ResponseBody for
 * the caller to read.
 */
package cn.ac.ia.iot.sportshealth.home;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.EquipmentFeedbackLevel;
import cn.ac.ia.iot.sportshealth.home.bean.CommonSense;
import cn.ac.ia.iot.sportshealth.home.bean.PersonalCount;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HomeService {
    /**
     * Returns one page of published documents from folderId; pageCount sets the page size, and the
     * presenter starts page at 1.
     */
    @GET("courseware-service/courseware/course/getPublishDocumentByFolderId")
    Observable<BaseResponse<List<CommonSense>>> getCommonSense(@Query("flag") int flag
            , @Query("folderId") String folderId
            , @Query("page") int page
            , @Query("pageCount") int pageCount
            , @Query("userId") String account);

    /**
     * Sends its arguments as URL-encoded form fields in the POST body.
     */
    @FormUrlEncoded
    @POST("equipment-service/equipment/scientific-fitness/saveEquipmentUseData")
    Observable<ResponseBody> addEquipmentFeedback(@Field("body") String body
            , @Field("dataArray") String dataArray
            , @Field("equipmentType") String equipmentType
            , @Field("level") int level
            , @Field("usePosture") String usePosture);

    @GET("equipment-service/equipment/scientific-fitness/getAllUseLevel")
    Observable<BaseResponse<List<EquipmentFeedbackLevel>>> getEquipmentFeedbackLevel();

    @GET("courseware-service/courseware/management/getNewApp")
    Observable<ResponseBody> getNewApp(@Query("appType") int appType
            , @Query("userAgent") String userAgent);

    /**
     * Although this is a POST, userId travels in the query string, since it is annotated with
     * Query rather than Field.
     */
    @POST("equipment-service/weekReportController/getPersonalCount")
    Observable<BaseResponse<PersonalCount>> getPersonalCount(@Query("userId") String userId);
}
