/*
 * Declares the HTTP endpoints used for signing in and registering: area lookup, SMS code request,
 * login, member registration and password reset. Each is a form-encoded POST that carries the same
 * custom cache header and returns an RxJava Observable. getArea, register and resetPassword yield
 * the raw ResponseBody, while getSMS and login are parsed into BaseResponse wrappers.
 * SignInFragmentPresenter builds an implementation through RetrofitCreator.create and calls login.
 */
package cn.ac.ia.iot.sportshealth.sign;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.sportshealth.sign.signin.bean.UserLogin;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 登录和注册服务
 */


public interface SignService {
    @FormUrlEncoded
    @Headers("APPCUSTOMCACHECONTROL:NOCACHE")
    @POST("register/getArea")
    Observable<ResponseBody> getArea(@Field("parentId") int parentId);

    @FormUrlEncoded
    @Headers("APPCUSTOMCACHECONTROL:NOCACHE")
    @POST("register/sms")
    Observable<BaseResponse<String>> getSMS(@Field("tel") String tel);

    @FormUrlEncoded
    @Headers("APPCUSTOMCACHECONTROL:NOCACHE")
    @POST("login")
    Observable<BaseResponse<UserLogin>> login(@Field("username") String username, @Field("password") String password, @Field("type") String type, @Field("remember-me") String rememberMe);

    /**
     * Registration posts the name under the form field userName, unlike login's username field.
     */
    @FormUrlEncoded
    @Headers("APPCUSTOMCACHECONTROL:NOCACHE")
    @POST("register/member")
    Observable<ResponseBody> register(@Field("userName") String username, @Field("password") String password, @Field("tel") String tel, @Field("orgId") String orgId, @Field("smsCode") String smsCode);

    @FormUrlEncoded
    @Headers("APPCUSTOMCACHECONTROL:NOCACHE")
    @POST("resetPassword")
    Observable<ResponseBody> resetPassword(@Field("newPassword") String newPassword, @Field("smsCode") String smsCode, @Field("tel") String tel, @Field("roleType") String roleType);
}
