/*
 * Declares the Retrofit endpoints under /data for channels, programs, categories and play URLs.
 * Each returns an Observable of BaseHttpResponse wrapping its typed payload, and callers pass
 * request parameters as string maps.
 */
package com.dalsaria.standard.live.livemanager.epgapi.api;

import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.CateMenuListResponse;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.ChannelListResponse;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.PlayUrlBeanResponse;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.ProgramListResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface EgpService {

    /**
     * This is a form-encoded POST, so the map entries travel in the request body as fields rather
     * than in the URL.
     */
    @FormUrlEncoded
    @POST("/data/channel")
    Observable<BaseHttpResponse<ChannelListResponse>> getChannelList(@FieldMap Map<String, String> request);

    /**
     * A path that starts with a slash resolves from the host root and replaces any path in the
     * base URL.
     */
    @GET("/data/epg")
    Observable<BaseHttpResponse<ProgramListResponse>> getProgramList(@QueryMap Map<String, String> request);


    @GET("/data/category")
    Observable<BaseHttpResponse<CateMenuListResponse>> getCateMenuList();



    @GET("/data/playurl")
    Observable<BaseHttpResponse<PlayUrlBeanResponse>> getPlayUrl(@QueryMap Map<String, String> request);


}
