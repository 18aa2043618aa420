/*
 * Declares the app's HTTP API as a Retrofit interface in which each method maps to one endpoint.
 * The RxJava Observable each method returns performs the request when subscribed and emits the
 * parsed response. Most responses arrive wrapped in BaseHttpResponse with a typed payload, while
 * getWebSocketTimeStamp yields a bare TimeStampResponse. Query-map methods put every map entry
 * into the query string, and form-encoded methods put their fields in the request body.
 */
package com.dalsaria.standard.live.http.service;

import com.dalsaria.standard.live.bean.CpConfigInfo;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.IpShiftInfo;
import com.dalsaria.standard.live.bean.LiveSdkEnableBean;
import com.dalsaria.standard.live.bean.LoginCodeBean;
import com.dalsaria.standard.live.bean.PayCodeBean;
import com.dalsaria.standard.live.bean.QuitCodeBean;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;
import com.dalsaria.standard.live.bean.TimeStampBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.bean.UserToken;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.ChannelCatListResponse;
import com.dalsaria.standard.live.http.response.ChannelCollectResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.http.response.LocalChannelSubScribeListResponse;
import com.dalsaria.standard.live.http.response.OrderListResponse;
import com.dalsaria.standard.live.http.response.ShoppingChannelAdListResponse;
import com.dalsaria.standard.live.http.response.TimeStampResponse;
import com.dalsaria.standard.live.http.response.VipListResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HttpService {

    /**
     * Takes no arguments; the result comes back as a LiveSdkEnableBean inside the wrapper.
     */
    @GET("/publics/sdkenable")
    Observable<BaseHttpResponse<LiveSdkEnableBean>> getLiveSdkEnable();

    @GET("/publics/baseconfig")
    Observable<BaseHttpResponse<CommonConfigBean>> getChannelBaseConfig(@Query("timesTamp") String timesTamp);

    @GET("/user/qrcode")
    Observable<BaseHttpResponse<LoginCodeBean>> getLoginQrCode(@QueryMap Map<String, String> map);

    /**
     * Uses the same free-form query-map shape as getLoginQrCode but parses the reply as a
     * UserToken instead of a LoginCodeBean.
     */
    @GET("/user/polling")
    Observable<BaseHttpResponse<UserToken>> getLoginToken(@QueryMap Map<String, String> map);

    // 登录绑定接口
    @GET("/user/dblogin")
    Observable<BaseHttpResponse<UserToken>> getUserToken(@Query("dbtoken") String dbToken);

    // 获取频道收藏状态
    @GET("/user/channellist")
    Observable<BaseHttpResponse<ChannelCollectResponse>> requestChannelCollectState(@Query("channelId") String channelId);

    // 获取用户的收藏频道列表
    @GET("/user/channellist")
    Observable<BaseHttpResponse<ChannelCatListResponse>> getChannelCollectList();

    // 数据上报
    @POST
    Observable<BaseHttpResponse> OSDataReport(@Url String url, @QueryMap Map<String, String> map);

    // 提交反馈信息
    @FormUrlEncoded
    @POST("/user/feedback")
    Observable<BaseHttpResponse> requestFeedBack(@FieldMap Map<String, String> map);

    // 获取用户vip套餐列表
    @GET("/publics/viplist")
    Observable<BaseHttpResponse<VipListResponse>> getVipList();

    // 获取用户信息
    @GET("/user/info")
    Observable<BaseHttpResponse<UserInfoBean>> getUserInfo();

    // 操作用户收藏频道
    @GET("/user/channel")
    Observable<BaseHttpResponse> requestCollectChannel(@QueryMap Map<String, String> stringStringHashMap);

    // 获取用户订单列表
    @GET("/user/orderlist")
    Observable<BaseHttpResponse<OrderListResponse>> getUserOrderList(@QueryMap Map<String, String> stringStringHashMap);

    // 是否是湖南机顶盒
    @FormUrlEncoded
    @POST("/publics/hnip")
    Observable<BaseHttpResponse<HuNanLocalBean>> getIsHuNanLocal(@Field("mac") String mac);

    //通过Mac地址判断是哪个cp的机顶盒
    @GET("/publics/isBindMac")
    Observable<BaseHttpResponse<HuNanLocalBean>> isBindMac(@Query("mac") String mac);

    // 通过省份id查询运营商的cpId
    @GET("/publics/gethuashucp")
    Observable<BaseHttpResponse<HuNanLocalBean>> requestWaSuCp(@Query("provinceId") String provinceId);

    // 获取vip订单二维码
    @GET("/user/order")
    Observable<BaseHttpResponse<PayCodeBean>> getPlayQrCode(@QueryMap Map<String, String> stringStringHashMap);

    // 获取退出二维码
    @GET("user/quitqrcode")
    Observable<BaseHttpResponse<QuitCodeBean>> getQuitQrCode(@QueryMap Map<String, String> stringStringHashMap);

    // 订阅频道
    @GET("/user/sub")
    Observable<BaseHttpResponse<SubscribeChannelBean>> requestChannelSubscribe(@QueryMap Map<String, String> stringStringHashMap);

    // 获取频道订阅列表
    @GET("/user/sublist")
    Observable<BaseHttpResponse<LocalChannelSubScribeListResponse>> getLocalSubScribeListByChannelId(@QueryMap Map<String, String> stringStringHashMap);

    // 获取购物频道广告列表
    @GET("/publics/adlist")
    Observable<BaseHttpResponse<ShoppingChannelAdListResponse>> getShoppingChannelAdList();

    // 获取频道信息
    @GET("/publics/channel")
    Observable<BaseHttpResponse<ChannelDetailBean>> getChannelDetail(@QueryMap Map<String, String> stringStringHashMap);

    // 播放失败上报
    @GET("/statistics/export")
    Observable<BaseHttpResponse> reportPlayUrlFailed(@QueryMap Map<String, String> stringStringHashMap);

    // 获取时间戳
    @POST("/publics/timestamp")
    Observable<BaseHttpResponse<TimeStampBean>> getTimeStamp();

    // 获取cp列表
    @GET("/publics/cp")
    Observable<BaseHttpResponse<List<CpConfigInfo>>> requestCpList();

    // 获取WebSocket时间戳
    @POST
    Observable<TimeStampResponse> getWebSocketTimeStamp(@Url String url);

    // 上传ws数据
    @FormUrlEncoded
    @POST("/user/ws")
    Observable<BaseHttpResponse> uploadWsId(@FieldMap Map<String, String> stringStringHashMap);

    // 获取Mac绑定信息
    @GET("/publics/getBindMacInfo")
    Observable<BaseHttpResponse<IpShiftInfo>> requestIpShiftInfo();

}
