/*
 * Retrofit definition of the contact request: a GET with userId, page and limit query parameters,
 * returning an observable BaseResponse that wraps the contact list.
 */
package cn.ac.ia.iot.sportshealth.contract;

import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.sportshealth.contract.bean.Contact;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ContractService {
    @GET("systemsetting-service/status")
    Observable<BaseResponse<List<Contact>>> getContact(@Query("userId") String userId,
                                                       @Query("page") int page,
                                                       @Query("limit") int limit);

}
