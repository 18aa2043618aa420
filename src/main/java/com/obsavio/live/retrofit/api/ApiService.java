/*
 * Retrofit description of each endpoint the app calls, all returning RxJava Observables. A
 * HostType header picks which configured host BaseUrlManagerInterceptor sends the call to, and
 * methods without it go to the base URL. The two report methods take a full URL, so neither the
 * base URL nor a host switch applies to them.
 */
package com.obsavio.live.retrofit.api;

import com.obsavio.live.mvp.model.entity.EPGIndexEntity;
import com.obsavio.live.mvp.model.entity.LiveAAAEntity;
import com.obsavio.live.mvp.model.entity.PlayAddressEntity;
import com.obsavio.live.mvp.model.entity.StartAAAEntity;
import com.obsavio.live.retrofit.BaseAAAResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Channel calls return a raw ResponseBody that the caller must parse and close. The report calls
 * return Response<Void>, so only the HTTP status and headers are kept. The interceptor leaves the
 * HostType header on the request, so the server receives it too. FieldMap values are form-encoded,
 * while QueryMap values go into the query string.
 */
public interface ApiService {

    /**
     * App启动接口--获取App授权
     */
    @FormUrlEncoded
    @Headers({"HostType: AAA"})
    @POST("dalsaria/v1/terminal/license")
    Observable<BaseAAAResponse<StartAAAEntity>> getAppAuth(@FieldMap Map<String, Object> map);

    /**
     * App启动接口--epg启动信息获取接口
     */
    @FormUrlEncoded
    @POST("IPTV_EPG/StartUp/EPGIndex")
    Observable<EPGIndexEntity> getEPGIndex(@FieldMap Map<String, Object> map);

    /**
     * 直播接口--直播播放信息接口
     */
    @FormUrlEncoded
    @Headers({"HostType: AAA"})
    @POST("dangbei/v1/terminal/liveDetailAuth")
    Observable<BaseAAAResponse<LiveAAAEntity>> getLiveAuth(@FieldMap Map<String, Object> map);

    /**
     * 媒资接口--根据资源id获取资源播放地址接口
     */
    @FormUrlEncoded
    @Headers({"HostType: MediaAssets"})
    @POST("GetPlayAddressByIdV2")
    Observable<PlayAddressEntity> getPlayAddress(@FieldMap Map<String, Object> map);

    /**
     * 根据id获取分类
     */
    @FormUrlEncoded
    @Headers({"HostType: Channel"})
    @POST("GetCategorysById")
    Observable<ResponseBody> getCategorysById(@FieldMap Map<String, Object> map);


    /**
     * 直播列表
     */
    @FormUrlEncoded
    @Headers({"HostType: Channel"})
    @POST("GetChannelsList")
    Observable<ResponseBody> getChannelsList(@FieldMap Map<String, Object> map);

    /**
     * 节目单
     */
    @FormUrlEncoded
    @Headers({"HostType: Channel"})
    @POST("GetPlaybillsByChannelId")
    Observable<ResponseBody> getPlaybillsByChannelId(@FieldMap Map<String, Object> map);


    /**
     * 接口数据上报
     */
    @GET
    Observable<Response<Void>> apiReported(@Url String url, @QueryMap Map<String, Object> map);

    /**
     * 播放过程数据上报接口
     */
    @GET
    Observable<Response<Void>> playerReported(@Url String url, @QueryMap Map<String, Object> map);
}
