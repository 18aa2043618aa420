/*
 * Connects the full-screen live playback view to two data sources and passes their results to the
 * attached view. The first is a live-data object built in init, which handles SDK auth, category
 * menus, channel lists, program guides and play URLs. The second is FulPlayModel, which carries
 * the app's own HTTP calls for favourites, subscriptions, feedback, config, quit codes and login.
 * init must run before the other methods, because most of them use the live-data object and the
 * activity-scoped ViewModel that it sets up. Menus and channel lists are read from the database
 * cache first and refetched only when the cache is stale or incomplete, and fresh rows are written
 * back. detachView releases the live-data object.
 */
package com.dalsaria.standard.live.activity.fullplay.mvp;

import android.arch.lifecycle.ViewModelProviders;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.base.mvp.BasePresenter;
import com.dalsaria.standard.live.bean.CpConfigInfo;
import com.dalsaria.standard.live.bean.QuitCodeBean;
import com.dalsaria.standard.live.bean.ShoppingChannelBean;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.bean.UserToken;
import com.dalsaria.standard.live.db.dao.ChannelListBeanDao;
import com.dalsaria.standard.live.db.dao.ChannelSortBeanDao;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.http.request.SubscribeChannelRequest;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.ChannelCatListResponse;
import com.dalsaria.standard.live.http.response.ChannelCollectResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.http.response.LocalChannelSubScribeListResponse;
import com.dalsaria.standard.live.http.response.ShoppingChannelAdListResponse;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.livemanager.BuildLiveRequestManager;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.ChannelDBCacheUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.SendGetLiveDataUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.util.live.LivePlayUtil;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播播放
 */
public class FullPlayPresenter extends BasePresenter<FullPlayContract.IFullPlayIView> implements FullPlayContract.IFullPlayPresenter {
    /**
     * Log tag shared by every XLog call in this presenter.
     */
    static final String TAG = FullPlayPresenter.class.getSimpleName();
    /**
     * Every HTTP call that does not go through the live-data object is made through this model,
     * which binds its requests to the activity passed in.
     */
    private final FulPlayModel mModel;
    /**
     * Live-data object created in init. It stays null until init has run, and several methods
     * dereference it without checking.
     */
    private BaseLiveCallBack baseLiveRequest;

    /**
     * Shared cache helper. The menu and channel-list queries read from it before any network
     * request is made.
     */
    final ChannelDBCacheUtil dbCacheUtil = ChannelDBCacheUtil.getInstance();
    /**
     * Activity-scoped ViewModel fetched in init. requestChannelCollectList publishes the favourite
     * channel ids into it.
     */
    private FullPlayViewModel playViewModel;

    public FullPlayPresenter() {
        // The model is built eagerly, so the model-based requests work before init. The live-data
        // requests do not.
        mModel = new FulPlayModel();
    }

    @Override
    public void init() {
        //1获取实例
        baseLiveRequest = BuildLiveRequestManager.buildLiveRequestObject(context);
        //2赋值
        LiveDataInstance.getInstance().setPassApiGetEpgInfo(baseLiveRequest.isPassApiGetEpgInfo());
        // getAreaName reads from baseLiveRequest, so this line relies on the assignment above.
        CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_NAME, getAreaName());
        // The context is cast to the activity so the ViewModel is scoped to it. Other components
        // of the same activity get the same instance, and the cast fails if the context is not an
        // RxAppCompatActivity.
        playViewModel = ViewModelProviders.of((RxAppCompatActivity) context).get(FullPlayViewModel.class);
    }

    /**
     * 请求sdk
     */
    @Override
    public void initSdk() {
        // The base request carries the common identity fields that SendGetLiveDataUtil builds from
        // the context.
        BaseRequest baseRequest = SendGetLiveDataUtil.getBaseRequest(context);
        // If init has not run, no auth is attempted and the view gets no callback.
        if (baseLiveRequest != null) {
            baseLiveRequest.initSdk(baseRequest, new LiveDataCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    // Only a successful auth reaches onAuthSuccess, and the returned string is
                    // ignored.
                    mView.onAuthSuccess();
                }

                @Override
                public void onFail(CommonLiveExceptionEvent exception) {
                    // Only error code "0202" goes to the IP-change path, together with the server
                    // message. An empty or different code, including null, counts as a plain auth
                    // failure.
                    if (!TextUtils.isEmpty(exception.getErrorCode()) && exception.getErrorCode().equals("0202")) {//鉴权时IP地址错误
                        mView.isIPShift(exception.getErrorMessage());
                    } else {
                        mView.onAuthFail();
                    }
                }
            });
        }
    }

    /**
     * 获取菜单列表
     */
    @Override
    public void requestChannelMenu() {
        XLog.i(TAG, "开始请求菜单列表 ");
        // The cached menu list arrives asynchronously in this callback. Everything below runs
        // inside it, so the network request waits for the cache query.
        dbCacheUtil.getCateMenuList((RxAppCompatActivity) context, list -> {
            //判断request时间是否超出设定时间  超出则去请求服务器否则不请求
            if (!CollectionUtil.isEmpty(list)) {
                long requestTime = TimeUtil.getCurrentTimeMill();
                // Only the first row's timestamp is checked. The refresh below stamps every stored
                // row with the same time, so one row stands for the whole table.
                long time = list.get(0).getRequestTime();
                // Elapsed milliseconds are divided by 1000 with integer truncation and compared in
                // whole seconds. For example, a row stored 700500 ms ago counts as 700 s, and with
                // a duration of 600 that is stale, so the method falls through to the network
                // request.
                if ((requestTime - time) / 1000 > ConfigUtil.getCacheDuration()) {
                    // The stale cache is still shown at once, so the view has a menu while the
                    // refresh is in flight. The server result then calls getChannelMenu a second
                    // time.
                    mView.getChannelMenu(list);
                } else {
                    XLog.i(TAG, "菜单列表未超时 读取缓存" + list.size());
                    mView.getChannelMenu(list);
                    // A fresh cache ends the method here and no request is sent. An empty or
                    // missing cache skips this block and always goes to the network.
                    return;
                }
            }
            BaseRequest request = SendGetLiveDataUtil.getBaseRequest(context);
            if (baseLiveRequest != null) {
                baseLiveRequest.getCateMenuList(request, new LiveDataCallBack<List<CommonChannelSortBean>>() {

                    @Override
                    public void onSuccess(List<CommonChannelSortBean> data) {
                        if (mView != null) {
                            mView.getChannelMenu(data);
                        }

                        // The server list is wrapped in a stream bound to the activity lifecycle,
                        // so the database rewrite is dropped once the binding ends. observeOn the
                        // main thread means the DAO calls run there.
                        Observable.just((data))
                                .compose(((RxAppCompatActivity) context).bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new HttpOnResultObserver<List<CommonChannelSortBean>>() {
                                    @Override
                                    protected void onResult(List<CommonChannelSortBean> data) {
                                        ChannelSortBeanDao channelSortBeanDao = DalsaRiaLive.getInstance().getAppDatabase().getChannelMenuDao();
                                        // The whole menu table is cleared before inserting, so the
                                        // table ends up holding only the latest server list, not a
                                        // merge.
                                        channelSortBeanDao.deleteChannelMenu();
                                        for (CommonChannelSortBean commonChannelSortBean : data) {
                                            // Each row is stamped with the current time, which is
                                            // the timestamp the staleness check above reads on the
                                            // next call.
                                            commonChannelSortBean.setRequestTime(TimeUtil.getCurrentTimeMill());
                                        }
                                        if (!CollectionUtil.isEmpty(data)) {
                                            XLog.i(TAG, "onResult: 数据库请求 插入到数据库的个数" + data.size());
                                        }
                                        if (context != null) {
                                            // The favourites category is not cached. Rows whose
                                            // cate id equals this resource string are skipped, so
                                            // the favourites entry comes only from the server each
                                            // time.
                                            String collect_cat_id = context.getResources().getString(R.string.channel_collect_cat_id);

                                            for (CommonChannelSortBean channelSortBean : data) {
                                                if (!collect_cat_id.equals(channelSortBean.getCateId())) {
                                                    channelSortBeanDao.insertChannelMenu(channelSortBean);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    protected void onError(RxCompatException e) {

                                    }
                                });
                    }

                    @Override
                    public void onFail(CommonLiveExceptionEvent exception) {
                    }
                });
            }
        });
    }

    /**
     * 每个分类下的频道
     */
    @Override
    public void requestChannelListByCateId(String cateId) {
        XLog.i(TAG, "开始请求频道列表 " + cateId);
        // A null or empty category id returns before any cache query or request.
        if (TextUtils.isEmpty(cateId)) {
            return;
        }
        //先判断sql是否有
        dbCacheUtil.getChannelListByCateId((RxAppCompatActivity) context, cateId, list -> {
            if (!CollectionUtil.isEmpty(list) && mView != null) {
                // Cached rows are used on their own only when LivePlayUtil finds no missing
                // channel info. Incomplete rows are still shown, but a server refetch follows.
                if (!LivePlayUtil.isChannelInfoLost(list)) {
                    XLog.i(TAG, "读取缓存");
                    mView.getChannelListByCateId(cateId, list);
                    return;
                } else {
                    mView.getChannelListByCateId(cateId, list);
                }
            } else {
                XLog.i(TAG, "查询结果: " + cateId+"  为空");
            }

            // Reached when the cache is empty or incomplete. It asks the live-data object for this
            // category's channels for the current user.
            LiveChannelListRequest request = new LiveChannelListRequest();
            request.setUserId(SendGetLiveDataUtil.getUserId(context));
            request.setCateId(cateId);
            baseLiveRequest.getChannelList(request, new LiveDataCallBack<CommonChannelListResponse>() {

                @Override
                public void onSuccess(CommonChannelListResponse response) {
                    List<ChannelDetailBean> channelDetailBeans = response.getChannelDetailBeans();
                    if (mView != null) {
                        // The response's own category id is passed back, not cateId, so the view
                        // can match a late reply to its category.
                        mView.getChannelListByCateId(response.getCateId(), channelDetailBeans);
                    }
                    // The database update goes through a lifecycle-bound stream observed on the IO
                    // scheduler, so the delete and insert run off the main thread.
                    Observable.just((response))
                            .compose(((RxAppCompatActivity) context).bindToLifecycle())
                            .observeOn(Schedulers.io())
                            .subscribe(new HttpOnResultObserver<CommonChannelListResponse>() {
                                @Override
                                protected void onResult(CommonChannelListResponse data) {
                                    XLog.i(TAG, "onResult: 插入数据");
                                    //先删除  再添加
                                    ChannelListBeanDao channelListBeanDao = DalsaRiaLive.getInstance().getAppDatabase().getChannelListBeanDao();
                                    if (response != null) {
                                        // The rows removed are the cached ones read at the start,
                                        // captured by the lambda. New rows are then saved under
                                        // the response's category id, which replaces the old cache
                                        // entry for that category.
                                        channelListBeanDao.deleteChannel(list);
                                        dbCacheUtil.saveChannelListToDB(channelListBeanDao, response.getCateId(), response.getChannelDetailBeans());
                                    }

                                }

                                @Override
                                protected void onError(RxCompatException e) {

                                }
                            });
                }

                @Override
                public void onFail(CommonLiveExceptionEvent exception) {
                }
            });
        });
    }

    @Override
    public void requestChannelCollectList(boolean isOnlyChannelIdList) {
        // The favourites list comes from the model. The flag decides whether full channel details
        // are fetched as well, or only the id list is published.
        mModel.getChannelCollectList((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<ChannelCatListResponse>>() {

            @Override
            protected void onResult(BaseHttpResponse<ChannelCatListResponse> data) {
                // The id list is always built and published below, whatever the flag is. It is
                // empty when the server returned nothing.
                List<String> list = new ArrayList<>();
                if (!isOnlyChannelIdList) {
                    if (data != null && data.getData() != null && !CollectionUtil.isEmpty(data.getData().getList())) {
                        // The ids are joined with a trailing pipe after each one. Two favourites
                        // with channels A and B in categories 1 and 2 give "A|B|" and "1|2|", and
                        // the two strings stay aligned by position.
                        StringBuilder channelIds = new StringBuilder();
                        StringBuilder cateIds = new StringBuilder();
                        for (ChannelDetailBean bean : data.getData().getList()) {
                            channelIds.append(bean.getChannelId() + "|");
                            cateIds.append(bean.getCategoryId() + "|");
                        }

                        LiveChannelListRequest request = new LiveChannelListRequest();
                        request.setUserId(SendGetLiveDataUtil.getUserId(context));
                        // The favourites pseudo-category id from resources is sent as the cate id,
                        // together with the pipe-joined real ids.
                        request.setCateId(context.getResources().getString(R.string.channel_collect_cat_id));
                        request.setChannelIdList(channelIds.toString());
                        request.setCateIdList(cateIds.toString());

                        if (baseLiveRequest != null) {
                            baseLiveRequest.getCollectChannelList(request, new LiveDataCallBack<CommonChannelListResponse>() {

                                @Override
                                public void onSuccess(CommonChannelListResponse response) {
                                    mView.getChannelCollectList(response.getChannelDetailBeans());
                                }

                                @Override
                                public void onFail(CommonLiveExceptionEvent exception) {
                                }
                            });
                        }
                    } else {
                        // An empty or missing favourites payload is reported to the view as null,
                        // not as an empty list, and no live-data request is made.
                        mView.getChannelCollectList(null);
                    }
                }


                if (data != null && data.getData() != null && !CollectionUtil.isEmpty(data.getData().getList())) {
                    for (ChannelDetailBean bean : data.getData().getList()) {
                        list.add(bean.getChannelId());
                    }
                }
                // The ViewModel gets the favourite channel ids in server order. An empty list
                // clears the previous ids.
                playViewModel.setLiveDataCollectChannelIdList(list);
            }

            @Override
            protected void onError(RxCompatException e) {
                showToastError(e);
            }
        });
    }

    /**
     * 获取节目单
     */
    @Override
    public void requestProgramListInfo(String channelId, long startTime, long endTime) {
        // The start and end times are passed through unchanged as the program-guide window for
        // this channel and user.
        LiveProgramListRequest request = new LiveProgramListRequest();
        request.setUserId(SendGetLiveDataUtil.getUserId(context));
        request.setChannelId(channelId);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        XLog.i(TAG, "requestProgramListInfo: " + startTime + " " + endTime);
        baseLiveRequest.getProgramListByChannelId(request, new LiveDataCallBack<List<CommonChannelProgramBean>>() {

            @Override
            public void onSuccess(List<CommonChannelProgramBean> data) {
                if (mView != null) {
                    if (!CollectionUtil.isEmpty(data)) {
                        // The channel id is taken from the first returned program, not from the
                        // argument. The reply is then cached in LiveDataInstance and reported
                        // under the channel the server answered for.
                        String cId = data.get(0).getChannelId();
                        LiveDataInstance.getInstance().setLiveDataChannelProgramBean(cId, data);
                        mView.getProgramListInfo(cId, data);
                        XLog.i(TAG, "requestProgramListInfo: " + CollectionUtil.getSize(data));
                    } else {
                        // An empty or null guide is still reported, under the requested channel
                        // id, so the view can clear or mark that channel. Nothing is cached in
                        // this case.
                        mView.getProgramListInfo(channelId,data);
                    }
                }

            }

            @Override
            public void onFail(CommonLiveExceptionEvent exception) {

            }
        });
    }

    /**
     * 获取上一个节目以及下一个节目
     */
    @Override
    public void requestLastNextProgramList(String channelId, long startTime, long endTime) {
        LiveProgramListRequest request = new LiveProgramListRequest();
        request.setUserId(SendGetLiveDataUtil.getUserId(context));
        request.setChannelId(channelId);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        XLog.i(TAG, "requestLastNextProgramList: preLoad");
        // This uses the same endpoint as requestProgramListInfo, but for the neighbouring-program
        // preload.
        baseLiveRequest.getProgramListByChannelId(request, new LiveDataCallBack<List<CommonChannelProgramBean>>() {

            @Override
            public void onSuccess(List<CommonChannelProgramBean> data) {
                if (mView != null) {
                    // Unlike requestProgramListInfo, an empty preload result is ignored and the
                    // view is not called.
                    if (!CollectionUtil.isEmpty(data)) {
                        String cId = data.get(0).getChannelId();
                        LiveDataInstance.getInstance().setLiveDataChannelProgramBean(cId, data);
                        mView.getLastNextProgramList(cId, data);
                        XLog.i(TAG, "requestLastNextProgramList: preLoad" + CollectionUtil.getSize(data));
                    }
                }

            }

            @Override
            public void onFail(CommonLiveExceptionEvent exception) {

            }
        });

    }

    /**
     * 获取本地预约列表
     */
    public void requestLocalSubScribeList(String channelId) {
        Map<String, String> map = new HashMap<>();
        map.put("channelId", channelId);
        mModel.getLocalSubScribeList(map, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<LocalChannelSubScribeListResponse>>() {

            @Override
            protected void onResult(BaseHttpResponse<LocalChannelSubScribeListResponse> data) {
                // The loading dialog is closed before the payload is checked, so it is dismissed
                // on any non-error reply.
                mView.cancelLoadingDialog();
                // The list reaches the view only when there is a payload and the response code is
                // 0.
                if (data != null && data.getData() != null && data.getCode() == 0) {
                    XLog.i(TAG, "requestLocalSubScribeList" + CollectionUtil.getSize(data.getData().getList()));
                    mView.getLocalSubScribeListInfo(data.getData().getList());
                }
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }

    @Override
    public void requestChannelDetail(String channelIds, String cateId) {
        LiveChannelListRequest request = new LiveChannelListRequest();
        request.setUserId(SendGetLiveDataUtil.getUserId(context));
        request.setCateId(cateId);
        request.setChannelIdList(channelIds);
        // The channel ids and cate id travel in the same request type used for channel lists, and
        // the view receives only the first returned channel.
        baseLiveRequest.getSingleChannelById(request, new LiveDataCallBack<List<ChannelDetailBean>>() {
            @Override
            public void onSuccess(List<ChannelDetailBean> data) {
                // An empty reply or a detached view drops the result silently.
                if (mView != null && !CollectionUtil.isEmpty(data)) {
                    mView.getChannelDetail(data.get(0));
                }
            }

            @Override
            public void onFail(CommonLiveExceptionEvent exception) {

            }
        });
    }


    /**
     * 获取播放地址
     */
    @Override
    public void requestPlayUrl(String cateId, String channelId, String epgId, String cType, long beginTime, long endTime) {
        // The play type, EPG id and begin and end times are forwarded as they are. Which stream is
        // returned depends on the live-data object.
        LivePlayUrlRequest request = new LivePlayUrlRequest();
        request.setUserId(SendGetLiveDataUtil.getUserId(context));
        request.setChannelId(channelId);
        request.setPlayType(cType);
        request.setEpgId(epgId);
        request.setBtime(beginTime);
        request.setEtime(endTime);
        request.setCateId(cateId);
        XLog.i(TAG, "cateId" + cateId + "  " + channelId);
        baseLiveRequest.getPlayUrl(request, new LiveDataCallBack<CommonChannelPlayBean>() {

            @Override
            public void onSuccess(CommonChannelPlayBean bean) {
                if (mView != null) {
                    mView.getPlayUrl(bean);
                }
            }

            @Override
            public void onFail(CommonLiveExceptionEvent exception) {
                // The view hears of the failure first. The same failure is then reported to the
                // server through reportPlayUrlFailed.
                mView.getPlayFail();
                // fastjson's JSONObject is a Map, so it can be passed to reportPlayUrlFailed. The
                // error code and message are added only when present, so a null never appears as a
                // value.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channelId", channelId);
                jsonObject.put("epgId", epgId);
                jsonObject.put("ctype", cType);
                jsonObject.put("cateId", cateId);
                if (exception.getErrorCode() != null) {
                    jsonObject.put("errCode", exception.getErrorCode());
                }
                if (exception.getErrorMessage() != null) {
                    jsonObject.put("errMsg", exception.getErrorMessage());
                }

                reportPlayUrlFailed(jsonObject);
            }
        });
    }


    /**
     * 执行收藏或取消收藏
     */
    @Override
    public void requestCollectChannel(boolean showToastOnComplete, String cateId, String channelId, String isCollect) {
        Map<String, String> collectParams = new HashMap<>();
        collectParams.put("cateId", cateId);
        collectParams.put("channelId", channelId);
        // The action value is the isCollect string as given, so the server decides between collect
        // and uncollect from it.
        collectParams.put("action", isCollect);

        mModel.requestCollectChannel(collectParams, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse>() {

            @Override
            protected void onResult(BaseHttpResponse data) {
                // The loading dialog is closed on any non-error reply, even when the success
                // callback below is skipped.
                mView.cancelLoadingDialog();
                if (data != null && data.getData() != null) {
                    // The original arguments are echoed back, so the view can update the right
                    // channel and decide whether to show a toast.
                    mView.getRequestCollectChannelSuccess(channelId, isCollect, showToastOnComplete);
                }
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }

    /**
     * 意见反馈
     */
    @Override
    public void requestFeedBack(String content, String deviceId) {
        Map<String, String> map = new HashMap<>();
        // The MAC address is read from the device here, and only the text content goes with it.
        map.put("mac", DeviceUtils.getMac(context));
        map.put("content", content);

        mModel.requestFeedBack(map, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse>() {

            @Override
            protected void onResult(BaseHttpResponse data) {
                // Any non-null reply counts as success. The response code is not inspected.
                if (data != null) {
                    mView.feedBackDeviceSuccess();
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                showToastError(e);
            }
        });
    }

    /**
     * 错误日志反馈
     */
    public void requestCrashLogFeedBack(String mac, String unitType, String brand, String channelId, String userId,
                                        String networkState, String city, String packageName, String logPath) {
        // The crash-log variant uses the same feedback endpoint as the other two methods. It sends
        // the user id under the key "userID" and a log path in place of text content.
        Map<String, String> map = new HashMap<>();
        map.put("mac", mac);
        map.put("unitType", unitType);
        map.put("brand", brand);
        map.put("channelId", channelId);
        map.put("userID", userId);
        map.put("networkState", networkState);
        map.put("city", city);
        map.put("packageName", packageName);
        map.put("errLogPath", logPath);

        mModel.requestFeedBack(map, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse>() {

            @Override
            protected void onResult(BaseHttpResponse data) {
                if (data != null) {
                    // Each of the three feedback methods ends in its own view callback, so the
                    // view can tell which report completed.
                    mView.feedBackLogSuccess();
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                showToastError(e);
            }
        });
    }

    @Override
    public void requestFeedBackDevice(String content, String mac, String unitType, String brand, String channelId, String userId, String networkState, String city, String packageName) {
        // The device feedback sends content plus device details, with the user id under the key
        // "id".
        Map<String, String> map = new HashMap<>();
        map.put("mac", mac);
        map.put("content", content);
        map.put("unitType", unitType);
        map.put("brand", brand);
        map.put("channelId", channelId);
        map.put("id", userId);
        map.put("networkState", networkState);
        map.put("city", city);
        map.put("packageName", packageName);

        mModel.requestFeedBack(map, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse>() {

            @Override
            protected void onResult(BaseHttpResponse data) {
                if (data != null) {
                    mView.feedBackSuccess();
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                showToastError(e);
            }
        });
    }

    /**
     * 频道预约
     */
    @Override
    public void requestChannelSubscribe(SubscribeChannelRequest params) {
        mModel.requestChannelSubscribe(params, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<SubscribeChannelBean>>() {

            @Override
            protected void onResult(BaseHttpResponse<SubscribeChannelBean> data) {
                // Both the whole response and the original request are handed to the view, so it
                // can match the reply to the program it asked for.
                if (data != null && data.getData() != null) {
                    mView.getSubscribeChannelInfo(data, params);
                }
            }

            @Override
            protected void onError(RxCompatException e) {
            }
        });
    }

    /**
     * 判断频道是否收藏过
     */
    @Override
    public void requestIsCollect(String channelId) {
        mModel.requestChannelCollectState(channelId, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<ChannelCollectResponse>>() {

            @Override
            protected void onResult(BaseHttpResponse<ChannelCollectResponse> data) {
                if (data != null && data.getData() != null) {
                    // A channel counts as collected when the server returns at least one entry for
                    // it. A null or empty list means not collected.
                    boolean isCollect = (data.getData().getList() != null && data.getData().getList().size() > 0) ? true : false;
                    mView.getIsCollect(isCollect);
                }
            }

            @Override
            protected void onError(RxCompatException e) {
            }
        });
    }

    /**
     * 请求基本配置
     */
    @Override
    public void requestBaseConfig() {
        mModel.getBaseConfig((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<CommonConfigBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<CommonConfigBean> data) {
                if (data != null && data.getData() != null) {
                    // The server timestamp is multiplied by 1000, so it is stored in milliseconds.
                    // The long literal keeps the product in long arithmetic, so 2000000 becomes
                    // 2000000000 without int overflow.
                    data.getData().setTimesTamp(data.getTimeStamp() * 1000L);
                    // The config is kept in shared preferences as JSON before the view is told, so
                    // later reads of BASE_CONFIG_DATA see the new config.
                    CommonSpUtil.putString(CommonSpUtil.SpKey.BASE_CONFIG_DATA, FastJsonUtil.getInstance().toJson(data.getData()));
                    mView.getRequestBaseConfig(data.getData());
                }
            }

            @Override
            protected void onError(RxCompatException e) {
            }
        });
    }

    @Override
    public void requestShoppingAdUrl() {
        mModel.getShoppingAd((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<ShoppingChannelAdListResponse>>() {
            @Override
            protected void onResult(BaseHttpResponse<ShoppingChannelAdListResponse> data) {
                if (data != null && data.getData() != null && !CollectionUtil.isEmpty(data.getData().getList())) {
                    // Only the first ad entry gets a request time. The whole payload, including
                    // that stamped entry, is then saved as JSON under SHOPPING_CHANNEL_AD.
                    ShoppingChannelBean shoppingChannelBean = data.getData().getList().get(0);
                    shoppingChannelBean.setShoppingAdRequestTime(TimeUtil.getCurrentTimeMill());
                    CommonSpUtil.putString(CommonSpUtil.SpKey.SHOPPING_CHANNEL_AD, FastJsonUtil.getInstance().toJson(data.getData()));
                    mView.getShoppingChannelAd(data.getData().getList());
                }
            }

            @Override
            protected void onError(RxCompatException e) {
            }
        });
    }

    @Override
    public void requestQuitCode() {
        HashMap<String, String> params = new HashMap<>();
        // The extra parameter is always sent. The user id is added only when logged in with a
        // non-empty id.
        params.put("extra", DalsaRiaLive.getInstance().getExtraParam());
        if (CommonSpUtil.isLogin() && CommonSpUtil.getUserInfo() != null) {
            UserInfoBean userInfoBean = CommonSpUtil.getUserInfo();
            if (!TextUtils.isEmpty(userInfoBean.getUserId())) {
                params.put("userId", userInfoBean.getUserId());
            }
        }
        // A ticket and code saved by an earlier call are sent back when present, so repeated calls
        // carry the last values the server issued.
        if (!TextUtils.isEmpty(CommonSpUtil.getString(CommonSpUtil.SpKey.QUIT_TICKET, ""))) {
            params.put("ticket", CommonSpUtil.getString(CommonSpUtil.SpKey.QUIT_TICKET, ""));
        }
        if (!TextUtils.isEmpty(CommonSpUtil.getString(CommonSpUtil.SpKey.QUIT_CODE, ""))) {
            params.put("code", CommonSpUtil.getString(CommonSpUtil.SpKey.QUIT_CODE, ""));
        }
        mModel.requestQuitQrCode(params, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<QuitCodeBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<QuitCodeBean> data) {
                if (data != null && data.getData() != null) {
                    QuitCodeBean quitCodeBean = data.getData();
                    // The flag is true only when the returned ticket is non-empty.
                    CommonSpUtil.putBoolean(CommonSpUtil.SpKey.QUIT_URL_NOT_NULL, !TextUtils.isEmpty(quitCodeBean.getTicket()) && !TextUtils.isEmpty(quitCodeBean.getTicket()) && !TextUtils.isEmpty(quitCodeBean.getTicket()));
                    // Each field is stored only when non-empty, so an empty field in the reply
                    // keeps the previously stored value.
                    if (!TextUtils.isEmpty(quitCodeBean.getTicket())) {
                        CommonSpUtil.putString(CommonSpUtil.SpKey.QUIT_TICKET, quitCodeBean.getTicket());
                    }
                    if (!TextUtils.isEmpty(quitCodeBean.getCode())) {
                        CommonSpUtil.putString(CommonSpUtil.SpKey.QUIT_CODE, quitCodeBean.getCode());
                    }
                    if (!TextUtils.isEmpty(quitCodeBean.getUrl())) {
                        CommonSpUtil.putString(CommonSpUtil.SpKey.QUIT_URL, quitCodeBean.getUrl());
                    }
                } else {
                    // A reply with no payload clears the flag but leaves any stored ticket, code
                    // and URL in place.
                    CommonSpUtil.putBoolean(CommonSpUtil.SpKey.QUIT_URL_NOT_NULL, false);
                }
                // The view is told in both branches and reads the results from preferences. On a
                // network error it is not called.
                mView.getQuitCode();
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }

    /**
     * 获取播放地址失败时上报
     */
    @Override
    public void reportPlayUrlFailed(Map params) {
        // The failure report goes through the model without an observer, so its result never
        // reaches this presenter.
        mModel.reportGetPlayUrlFailed(params);
    }


    @Override
    public void requestCpConfigInfo() {
        mModel.requestCpListInfo((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<List<CpConfigInfo>>>() {
            @Override
            protected void onResult(BaseHttpResponse<List<CpConfigInfo>> data) {
                // An empty or missing provider list is dropped and the view is not called.
                if (data != null && data.getData() != null && data.getData().size() != 0) {
                    mView.getCpInfoListSuccess(data.getData());
                }
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }

    @Override
    public void uploadWsId(String deviceId, String wsId) {
        // The raw map holds the websocket id and device id under lowercase keys.
        Map params = new HashMap();
        params.put("wsid", wsId);
        params.put("deviceid", deviceId);
        mModel.uploadWsId(params, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse>() {
            @Override
            protected void onResult(BaseHttpResponse data) {
                // Success requires response code 0. Any other code, a null reply or a network
                // error all go to uploadWsIdFail.
                if (data != null && data.getCode() == 0) {
                    mView.uploadWsIdSuccess();
                } else {
                    mView.uploadWsIdFail();
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                mView.uploadWsIdFail();
            }
        });
    }


    @Override
    public void synchronizeOSLoginState(String userId, String userName, String avatar) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("nickname", userName);
        // The avatar URL is sent only when BranchAreaManager reports the OS live branch. Otherwise
        // only the id and nickname go out.
        if (BranchAreaManager.isOSLive()) {
            params.put("headImgUrl", avatar);
        }
        mModel.getOsLoginToken(params, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<UserToken>>() {
            @Override
            protected void onResult(BaseHttpResponse<UserToken> data) {
                if (data != null && data.getData() != null) {
                    // Only the token string from the payload is passed on. A missing payload drops
                    // the reply.
                    mView.getOsLoginToken(data.getData().getToken());
                }
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }


    @Override
    public void requestUserInfo() {
        mModel.getUserInfo((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<UserInfoBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<UserInfoBean> data) {
                // Code 0 hands the user to the view. Any other non-null reply shows the server
                // message as a toast, and a network error shows the exception text.
                if (data != null && data.getCode() == 0) {
                    mView.getUserInfo(data.getData());
                } else if (data != null) {
                    ToastUtils.show(data.getMsg());
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                ToastUtils.show(e.getLocalizedMessage());
            }
        });
    }


    public String getAreaName() {
        // This reads from the live-data object, so it only works after init has assigned it.
        return baseLiveRequest.getAreaName();
    }


    public void showToastError(RxCompatException e) {
        // A null exception shows nothing. Otherwise its message is toasted as it is.
        if (e != null) {
            ToastUtils.show(e.getMessage());
        }
    }

    public void pauseVideo(boolean pause) {
        // Pausing is delegated to the live-data object, which must already exist through init.
        baseLiveRequest.pauseVideo(pause);
    }

    @Override
    public void detachView() {
        // The base detach runs first, and the live-data object is released only if init ever
        // created it.
        super.detachView();
        if (baseLiveRequest != null) {
            baseLiveRequest.release();
        }
    }
}
