/*
 * Retrofit declarations for adding and deleting an article collection and for reading the member's
 * base info, each returned as an RxJava Observable.
 */
package cn.ac.ia.iot.healthlibrary.web;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.healthlibrary.web.bean.UserBaseInfo;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * retrofit网络请求接口
 */
public interface WebArticleService {
    /**
     * 添加收藏
     */
    @FormUrlEncoded
    @POST("courseware-service/courseware/course/saveStudy")
    Observable<ResponseBody> addCollection(@Field("userId") String userid, @Field("documentId") String articlId, @Field("tag") String tag);

    /**
     * 删除收藏
     */
    @FormUrlEncoded
    @POST("systemsetting-service/userSave/deleteUserSaveBySaveId")
    Observable<ResponseBody> deleteCollection(@Field("saveId") String saveid);

    /**
     * The collection calls return a raw ResponseBody for the caller to parse, while this reply is
     * decoded into BaseResponse.
     */
    @POST("member/getBaseInfo")
    Observable<BaseResponse<UserBaseInfo>> getUserInfo();


}
