/*
 * Declares the two halves of the full-screen play screen's MVP contract. The presenter interface
 * lists the requests the screen can make, and the view interface lists the callbacks through which
 * results come back. Many requests have a callback with a matching name, such as
 * requestChannelDetail with getChannelDetail and requestIsCollect with getIsCollect. That pairing
 * exists only in the names; nothing in the contract enforces it or any order of calls.
 */
package com.dalsaria.standard.live.activity.fullplay.mvp;

import com.dalsaria.standard.live.base.mvp.IBaseView;
import com.dalsaria.standard.live.bean.CpConfigInfo;
import com.dalsaria.standard.live.bean.LocalChannelSubScribeBean;
import com.dalsaria.standard.live.bean.ShoppingChannelBean;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.http.request.SubscribeChannelRequest;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;

import java.util.List;
import java.util.Map;

/**
 * Serves only as a namespace for the two nested interfaces. It has no members of its own, and
 * nothing in it needs an instance.
 */
public class FullPlayContract {

    /**
     * Extends IBaseView, so an implementation must also provide what that base declares. Some
     * callbacks carry the request key back, such as the channelId in getProgramListInfo and the
     * cateId in getChannelListByCateId. This lets the view ignore a result that no longer matches
     * the current selection.
     */
    public interface IFullPlayIView extends IBaseView {

        /**
         * 获取节目列表信息成功
         */
        void getProgramListInfo(String channelId, List<CommonChannelProgramBean> list);

        /**
         * 获取按分区查询的频道列表成功
         */
        void getChannelListByCateId(String cateId, List<ChannelDetailBean> datas);

        /**
         * 获取频道菜单成功
         */
        void getChannelMenu(List<CommonChannelSortBean> list);

        /**
         * 获取频道详情
         */
        void getChannelDetail(ChannelDetailBean datas);

        /**
         * 获取播放地址信息
         */
        void getPlayUrl(CommonChannelPlayBean commonChannelPlayBean);

        /**
         * 获取播放地址失败
         */
        void getPlayFail();

        /**
         * 请求是否收藏此频道
         *
         * @param isCollect true/false 收藏/未收藏
         */
        void getIsCollect(boolean isCollect);

        /**
         * 请求收藏或取消成功
         */
        void getRequestCollectChannelSuccess(String channelId, String isCollect, boolean isShowToast);

        /**
         * 需要登录操作
         */
        void onAuthSuccess();

        /**
         * 判断登录失败
         */
        void onAuthFail();

        /**
         * 判断ip登录成功
         */
        void isIPShift(String username);

        /**
         * 获取通用登录token
         */
        void getOsLoginToken(String token);

        /**
         * 获取用户信息
         */
        void getUserInfo(UserInfoBean userInfoBean);

        /**
         * 上传wsId成功回调
         */
        void uploadWsIdSuccess();

        /**
         * 上传wsId失败回调
         */
        void uploadWsIdFail();


        /**
         * 收看电视反馈成功
         */
        void feedBackSuccess();

        /**
         * 设备反馈成功
         */
        void feedBackDeviceSuccess();

        /**
         * 日志反馈成功
         */
        void feedBackLogSuccess();

        /**
         * 获取本地频道订阅信息成功
         */
        void getLocalSubScribeListInfo(List<LocalChannelSubScribeBean> list);

        /**
         * 获取基础配置信息
         */
        void getRequestBaseConfig(CommonConfigBean commonConfigBean);

        /**
         * 请求频道订阅成功或取消成功
         */
        void getSubscribeChannelInfo(BaseHttpResponse<SubscribeChannelBean> response, SubscribeChannelRequest request);

        /**
         * 获取游户离开二维码图片
         */
        void getQuitCode();

        /**
         * 获取购物频道或者苏宁频道
         */
        void getShoppingChannelAd(List<ShoppingChannelBean> shoppingChannelBeans);


        /**
         * 读取收藏列表
         */
        void getChannelCollectList(List<ChannelDetailBean> channelDetailBeans);

        /**
         * 当前选中频道的前一个或后一个频道的播放信息
         */
        void getLastNextProgramList(String action, List<CommonChannelProgramBean> commonChannelProgramBeans);

        /**
         * 获取cp列表
         */
        void getCpInfoListSuccess(List<CpConfigInfo> list);

    }

    /**
     * Every method returns void, so results come back only through the view callbacks above, never
     * from the call itself. requestCollectChannel passes isCollect as a String and carries
     * showToastOnComplete, which lines up with the isShowToast argument of
     * getRequestCollectChannelSuccess.
     */
    public interface IFullPlayPresenter {


        /**
         * 请求节目列表信息
         */
        void requestProgramListInfo(String channelId, long startTime, long endTime);

        /**
         * 获取按分区查询的频道列表
         */
        void requestChannelListByCateId(String cateId);

        /**
         * 请求频道菜单
         */
        void requestChannelMenu();

        /**
         * 获取频道详情
         */
        void requestChannelDetail(String channelId, String cateId);

        /**
         * 获取播放地址信息
         */
        void requestPlayUrl(String cateId, String channelId, String epgId, String playType, long beginTime, long endTime);

        /**
         * 请求是否收藏此频道
         */
        void requestIsCollect(String channelId);

        /**
         * 取消或请求收藏此频道
         */
        void requestCollectChannel(boolean showToastOnComplete, String cateId, String channelId, String isCollect);

        /**
         * 同步通用登录状态
         */
        void synchronizeOSLoginState(String userId, String userName, String avatar);

        /**
         * 上传wsId
         */
        void uploadWsId(String deviceId, String wsId);

        /**
         * 获取用户信息
         */
        void requestUserInfo();

        /**
         * 意见反馈
         */
        void requestFeedBack(String content, String deviceId);

        /**
         * 设备反馈
         */
        void requestFeedBackDevice(String content, String mac, String unitType, String brand, String channelId, String userId, String networkState, String city, String packageName);


        /**
         * 获取当前频道前一个或后一个频道的节目信息
         */
        void requestLastNextProgramList(String channelId, long startTime, long endTime);

        /**
         * 请求获取基础配置
         */
        void requestBaseConfig();

        /**
         * Takes no arguments, and the view callback getQuitCode carries no data either.
         */
        void requestQuitCode();

        /**
         * Takes a raw Map, so key and value types are not checked at compile time.
         * FulPlayModel.reportGetPlayUrlFailed, by contrast, takes a Map<String, String>.
         */
        void reportPlayUrlFailed(Map map);

        /**
         * The view's getSubscribeChannelInfo receives both the response and this same request
         * type. From the request, the view can tell which channel and programme the answer belongs
         * to, and whether it was a subscribe or a cancel.
         */
        void requestChannelSubscribe(SubscribeChannelRequest params);

        /**
         * Its name differs from the matching view callback, getCpInfoListSuccess, which delivers a
         * List<CpConfigInfo>.
         */
        void requestCpConfigInfo();

        /**
         * 获取购物频道地址和apkUrl
         */
        void requestShoppingAdUrl();

        /**
         * 获取收藏列表
         */
        void requestChannelCollectList(boolean isOnlyChannelIdList);

        /**
         * 初始化SDK
         */
        void initSdk();
    }

}
