/*
 * Declares the user-center Retrofit endpoints, each returning an RxJava Observable, so a request
 * is sent only when a caller subscribes. Typed calls are wrapped in BaseResponse and converted by
 * Retrofit, while calls returning ResponseBody leave parsing to the caller. Paths are relative and
 * resolve against the base URL of the Retrofit instance that creates this interface. The profile
 * edits all post to one create-or-update endpoint, each sending the user id plus one changed
 * field.
 */
package cn.ac.ia.iot.sportshealth.usercenter;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.sportshealth.usercenter.bean.UserBaseInfo;
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.EvaluateLevel;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.UserData;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata.bean.ItemSelected;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackHistory;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackTheme;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface UserCenterService {


    /**
     * Sends a POST with no parameters; nothing naming the user is passed here.
     */
    @POST("member/getBaseInfo")
    Observable<BaseResponse<UserBaseInfo>> getUserInfo();

    /**
     * userId, page and limit go into the URL query string; the ints are written as decimal text.
     */
    @GET("systemsetting-service/status")
    Observable<ResponseBody> getInstructorInfo(@Query("userId") String userId, @Query("page") int page, @Query("limit") int limit);

    @GET("systemsetting-service/userSave/listUserSavesByUserId")
    Observable<ResponseBody> getCollection(@Query("userId") String userId);

    @FormUrlEncoded
    @POST("getUserHeadPic")
    Observable<ResponseBody> getUserHeadPic(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("modifyUserHeadPic")
    Observable<ResponseBody> changeHeadImg(@Field("userId") String userId, @Field("fileId") String fileId);

    /**
     * Each map entry becomes one multipart part named by its key, with the RequestBody supplying
     * the content and media type.
     */
    @Multipart
    @POST("zuul/systemsetting-service/file/upload")
    Observable<ResponseBody> uploadHeadImg(@PartMap Map<String, RequestBody> params);

    /**
     * Same dictionary endpoint as getSelectItem and getFeedbackTheme; only the converted list type
     * differs, and here page and pageCount are ints.
     */
    @GET("systemsetting-service/dictionaryDatas/getAllDicationaryDatasByDictId")
    Observable<BaseResponse<List<EvaluateLevel>>> getEvaluateLevel(@Query("dictId") String dictId, @Query("type") String type
            , @Query("page") int page, @Query("pageCount") int pageCount);

    @FormUrlEncoded
    @POST("systemsetting-service/memberEval/insertMemberEval")
    Observable<ResponseBody> addEvaluateInstructor(@Field("userId") String userId, @Field("insId") String insId
            , @Field("level") String level, @Field("content") String content);

    @FormUrlEncoded
    @POST("systemsetting-service/feedback/createFeedback")
    Observable<ResponseBody> addFeedback(@Field("theme") String theme, @Field("content") String content);

    /**
     * Here page and pageCount are Strings passed into the query as given, unlike the int
     * parameters of the other dictionary lookups.
     */
    @GET("systemsetting-service/dictionaryDatas/getAllDicationaryDatasByDictId")
    Observable<BaseResponse<List<ItemSelected>>> getSelectItem(@Query("dictId") String dictId, @Query("type") String type
            , @Query("page") String page, @Query("pageCount") String pageCount);

    @GET("systemsetting-service/dictionaryDatas/getAllDicationaryDatasByDictId")
    Observable<BaseResponse<List<FeedbackTheme>>> getFeedbackTheme(@Query("dictId") String dictId, @Query("type") String type
            , @Query("page") int page, @Query("pageCount") int pageCount);

    @FormUrlEncoded
    @POST("member/getMemberByUserId")
    Observable<BaseResponse<UserData>> getPersonalData(@Field("userId") String userId);


    /**
     * Paging and ordering go as form fields in the POST body rather than as query parameters; a
     * true flag is sent as the text "true".
     */
    @FormUrlEncoded
    @POST("systemsetting-service/feedback/listFeedbacksByUser")
    Observable<BaseResponse<List<FeedbackHistory>>> getFeedbackHistory(@Field("pageNum") int pageNum
            , @Field("pageSize") int pageSize, @Field("orderByCreateTimeDesc") boolean orderByCreateTimeDesc);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateHeight(@Field("userId") String userId, @Field("height") int height);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateWeight(@Field("userId") String userId, @Field("weight") int weight);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateNickName(@Field("userId") String userId, @Field("nickName") String nickName);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateDisabilityType(@Field("userId") String userId, @Field("disabilityType") int disabilityType);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateDisabilityLevel(@Field("userId") String userId, @Field("disabilityLevel") int disabilityLevel);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateTrueName(@Field("userId") String userId, @Field("trueName") String trueName);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateIdNumber(@Field("userId") String userId, @Field("cardNum") String cardNum);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateSex(@Field("userId") String userId, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateMedicalHistory(@Field("userId") String userId, @Field("medicalHistory") String medicalHistory);

    @FormUrlEncoded
    @POST("member/createOrUpdateMember")
    Observable<BaseResponse<String>> updateBirthday(@Field("userId") String userId, @Field("birthday") String birthday);

    /**
     * Only the two passwords are sent; no user id is passed.
     */
    @FormUrlEncoded
    @POST("user/updatePassward")
    Observable<BaseResponse<String>> changePassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    /**
     * Adds the header APPCUSTOMCACHECONTROL: NOCACHE to this request only; no other method here
     * declares static headers.
     */
    @Headers("APPCUSTOMCACHECONTROL:NOCACHE")
    @POST("out")
    Observable<BaseResponse<String>> logout();
}
